package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.google.ads.consent.ConsentForm (consent-library): a dialog asking for ad
 * consent with the options the builder enabled (personalized, non-personalized) and a link to
 * the privacy policy. The choice is stored in ConsentInformation and reported through
 * onConsentFormClosed. Members: Builder(Context, URL).withPersonalizedAdsOption()
 * .withNonPersonalizedAdsOption().withListener().build(), load(), show().
 */
public class ConsentForm {

    private final Context context;
    private final URL privacyUrl;
    private final boolean personalized;
    private final boolean nonPersonalized;
    private final ConsentFormListener listener;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        personalized = builder.personalized;
        nonPersonalized = builder.nonPersonalized;
        listener = builder.listener;
    }

    /** Nothing to fetch: the form is ready at once (reported on the main looper). */
    public void load() {
        // Only posts the result to the main looper. The consent library instead loads its form
        // into a WebView before reporting that it is loaded.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (privacyUrl == null) {
                if (listener != null) listener.onConsentFormError("No privacy policy URL");
                return;
            }
            loaded = true;
            if (listener != null) listener.onConsentFormLoaded();
        });
    }

    public void show() {
        if (!loaded) {
            if (listener != null) listener.onConsentFormError("Consent form is not ready to be displayed.");
            return;
        }
        List<String> labels = new ArrayList<>();
        List<ConsentStatus> choices = new ArrayList<>();
        if (personalized) {
            labels.add("Yes, continue to see relevant ads");
            choices.add(ConsentStatus.PERSONALIZED);
        }
        if (nonPersonalized) {
            labels.add("No, see ads that are less relevant");
            choices.add(ConsentStatus.NON_PERSONALIZED);
        }
        // Builds a plain AlertDialog from the enabled options, not the library's WebView form.
        // There is no ad-free choice here.
        new AlertDialog.Builder(context)
                .setTitle("Can we continue to use your data to tailor ads for you?")
                .setItems(labels.toArray(new String[0]), (dialog, which) -> close(choices.get(which)))
                .setNeutralButton("Privacy policy", (dialog, which) -> context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl.toString()))))
                .setOnCancelListener(dialog -> close(ConsentStatus.UNKNOWN))
                .show();
        if (listener != null) listener.onConsentFormOpened();
    }

    private void close(ConsentStatus status) {
        if (status != ConsentStatus.UNKNOWN) {
            ConsentInformation.getInstance(context).setConsentStatus(status);
        }
        // The ad-free flag is always false here. In the library it is true when the user picks the
        // ad-free option.
        if (listener != null) listener.onConsentFormClosed(status, false);
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private boolean personalized;
        private boolean nonPersonalized;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
