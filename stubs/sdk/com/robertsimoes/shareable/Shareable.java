package com.robertsimoes.shareable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for com.robertsimoes.shareable.Shareable (Shareable): shares a message, a link and an
 * image through the system share sheet. The social channel is kept but every channel goes
 * through the share sheet, where the user picks the app.
 * Members: Builder(Context).message().image().url().socialChannel().build(), share().
 */
public class Shareable {

    private final Builder builder;

    private Shareable(Builder builder) {
        this.builder = builder;
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        String text = builder.message == null ? "" : builder.message;
        if (builder.url != null && !builder.url.isEmpty()) text = text.isEmpty() ? builder.url : text + " " + builder.url;
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (builder.image != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, builder.image);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, "Share via");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.context.startActivity(chooser);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private Uri image;
        private String url;
        private int socialChannel;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder socialChannel(int socialChannel) {
            this.socialChannel = socialChannel;
            return this;
        }

        public Shareable build() {
            return new Shareable(this);
        }
    }
}
