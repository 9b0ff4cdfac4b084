package com.mm.dogidentifier.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.utils.BitmapHelper;
import com.mm.dogidentifier.utils.FileUtil;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user crop the photo ScanFragment left in BitmapHelper. The crop replaces that bitmap,
 * is written to a file that IMAGE_PATH and IMAGE_URI then name, and ResultActivity classifies it.
 */
public class CroppingActivity extends AppCompatActivity {

    private static final String TAG = "CroppingActivity";

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropping);

        cropImageView = findViewById(R.id.cropImageView);
        // The bitmap has to be in BitmapHelper before this activity starts.
        cropImageView.setImageBitmap(BitmapHelper.getInstance().getBitmap());
        findViewById(R.id.button_cropping_crop).setOnClickListener(v -> cropImage());
    }

    private void cropImage() {
        Bitmap croppedBitmap = cropImageView.getCroppedImage();
        // A null crop sends the user back with a message to retake the photo.
        if (croppedBitmap == null) {
            Toast.makeText(this, getString(R.string.retake_image), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The crop replaces the bitmap before the file is written, so ResultActivity gets it even
        // if writing fails.
        BitmapHelper.getInstance().setBitmap(croppedBitmap);

        // History and community posts read the photo from these preferences, so they must name
        // the crop too.
        try {
            File file = FileUtil.getInstance(this).createImageFile();
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                // PNG is lossless and ignores the quality value, so the file keeps the crop's
                // exact pixels.
                croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
            PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
            preferenceManager.put(PreferenceManager.Key.IMAGE_PATH, file.getAbsolutePath());
            preferenceManager.put(PreferenceManager.Key.IMAGE_URI, String.valueOf(Uri.fromFile(file)));
        } catch (IOException e) {
            // On failure IMAGE_PATH and IMAGE_URI keep their earlier values, while ResultActivity
            // still gets the cropped bitmap.
            Log.e(TAG, "cropImage: " + e.getMessage());
        }

        startActivity(new Intent(this, ResultActivity.class));
        // Finished so that Back from ResultActivity does not return to the cropper.
        finish();
    }
}
