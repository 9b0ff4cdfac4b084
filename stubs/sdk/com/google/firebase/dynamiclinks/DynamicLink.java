package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for com.google.firebase.dynamiclinks.DynamicLink (firebase-dynamic-links). The long
 * link is the domain prefix with the parts as query parameters: link, apn (package), amv
 * (minimum version), st / sd / si (preview title, description, image). The short link is the
 * prefix and a 12-character code taken from the SHA-256 of the long link, so the same long link
 * always gives the same short one; its preview link adds d=1. Made here, no server is asked.
 */
public final class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private String domainUriPrefix;
        private Uri link;
        private AndroidParameters androidParameters;
        private SocialMetaTagParameters socialMetaTagParameters;

        Builder() {
        }

        public Builder setDomainUriPrefix(String prefix) {
            domainUriPrefix = prefix;
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            androidParameters = parameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            socialMetaTagParameters = parameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null || link == null) {
                throw new IllegalArgumentException("A dynamic link needs a domain URI prefix and a link");
            }
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName)
                        .appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            if (socialMetaTagParameters != null) {
                SocialMetaTagParameters p = socialMetaTagParameters;
                if (p.title != null) uri.appendQueryParameter("st", p.title);
                if (p.description != null) uri.appendQueryParameter("sd", p.description);
                if (p.imageUrl != null) uri.appendQueryParameter("si", p.imageUrl.toString());
            }
            return new DynamicLink(uri.build());
        }

        /**
         * The returned task has already finished, whether it succeeded or failed, whereas the
         * library's task completes only once the Dynamic Links service replies.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            try {
                String longLink = buildDynamicLink().getUri().toString();
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
                String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 12; i++) code.append(alphabet.charAt((hash[i] & 0xff) % alphabet.length()));
                Uri shortLink = Uri.parse(domainUriPrefix.replaceAll("/+$", "") + "/" + code);
                Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
                return Tasks.forResult(new ShortDynamicLink(shortLink, previewLink));
            } catch (IllegalArgumentException | NoSuchAlgorithmException e) {
                return Tasks.forException(e);
            }
        }
    }

    /** The app that opens the link: this app unless a package is named. */
    public static final class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        private AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private final String packageName;
            private int minimumVersion;

            public Builder() {
                this(currentPackage());
            }

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int version) {
                minimumVersion = version;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }

            private static String currentPackage() {
                try {
                    return (String) Class.forName("android.app.ActivityThread")
                            .getMethod("currentPackageName").invoke(null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("No running app to name", e);
                }
            }
        }
    }

    /** The title, description and image a link preview shows. */
    public static final class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        private SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static final class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }
}
