package com.mopub.nativeads;

/**
 * Stand-in for com.mopub.nativeads.MediaViewBinder (MoPub's AdMob mediation adapter): which views
 * of an ad layout take which part of a mediated ad.
 */
public class MediaViewBinder {

    final int layoutId;

    private MediaViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static final class Builder {
        private final int layoutId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        /**
         * Unlike MoPub's binder, these setters ignore the id; only the layout id is kept.
         */
        public Builder titleId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder mediaLayoutId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public MediaViewBinder build() {
            return new MediaViewBinder(layoutId);
        }
    }
}
