package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.google.firebase.storage.StorageReference (firebase-storage): a file (or a
 * folder) under the local storage folder. Members: child, getName, getPath, putFile (a file: or
 * content: Uri), listAll (files directly in this folder), getMetadata (name, content type),
 * getDownloadUrl (a file: Uri of the stored copy), getBytes. Tasks come back already completed.
 */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(storage, joined);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return "/" + path;
    }

    File file() {
        return new File(storage.root, path);
    }

    /**
     * The copy is done before this returns, so the task has already finished, while the library
     * uploads in the background.
     */
    public UploadTask putFile(Uri uri) {
        try (InputStream in = open(uri)) {
            File file = file();
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException | RuntimeException e) {
            return new UploadTask(Tasks.forException(new StorageException(e.getMessage(), e)));
        }
    }

    private static InputStream open(Uri uri) throws IOException {
        if (uri == null) throw new FileNotFoundException("No file to upload");
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return Files.newInputStream(new File(uri.getPath()).toPath());
        }
        Application app = currentApplication();
        InputStream in = app.getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException(uri.toString());
        return in;
    }

    /** The running application, as the real library gets it from its own initialisation. */
    private static Application currentApplication() throws IOException {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IOException("No application to read the Uri with", e);
        }
    }

    /**
     * Subfolders are skipped and not reported as prefixes, which the library's ListResult also
     * returns.
     */
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        File[] files = file().listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File f : files) if (!f.isDirectory()) items.add(child(f.getName()));
        }
        return Tasks.forResult(new ListResult(items));
    }

    public Task<StorageMetadata> getMetadata() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(notFound());
        return Tasks.forResult(new StorageMetadata(this, file));
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(notFound());
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = file();
        try {
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException("The file is larger than " + maxDownloadSizeBytes + " bytes");
            }
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(file.isFile() ? new StorageException(e.getMessage(), e) : notFound());
        }
    }

    private StorageException notFound() {
        return new StorageException("Object does not exist at location " + getPath(), null);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && path.equals(((StorageReference) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        // The bucket part is always local here, where the library names the project's bucket.
        return "gs://local/" + path;
    }
}
