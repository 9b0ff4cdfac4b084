package com.mm.dogidentifier.feed.main.base;

/**
 * What every presenter-driven screen can show: a progress and short messages.
 */
public interface BaseView {
    /**
     * Calling hideProgress without showProgress must do nothing.
     */
    void showProgress();

    void hideProgress();

    void showSnackBar(int messageId);
}
