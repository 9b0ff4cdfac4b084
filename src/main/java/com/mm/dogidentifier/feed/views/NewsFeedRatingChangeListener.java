/*
 * Holds the rate dialog's views in final fields, so that each rating event can hand them to
 * NewsFeedFragment together with the event's own arguments.
 */
package com.mm.dogidentifier.feed.views;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

// Forwards rating changes of the rate dialog to NewsFeedFragment together with the dialog's views.
public final class NewsFeedRatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final NewsFeedFragment fragment;
    public final Dialog dialog;
    public final TextView firstTextView;
    public final RatingBar dialogRatingBar;
    public final LinearLayout firstLayout;
    public final ImageView imageView;
    public final TextView secondTextView;
    public final LinearLayout secondLayout;
    public final EditText editText;

    /**
     * Keeps the references as given; the views must belong to the dialog whose rating bar this
     * listener is attached to.
     */
    public NewsFeedRatingChangeListener(NewsFeedFragment fragment, Dialog dialog, TextView firstTextView,
            RatingBar dialogRatingBar, LinearLayout firstLayout, ImageView imageView, TextView secondTextView,
            LinearLayout secondLayout, EditText editText) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.firstTextView = firstTextView;
        this.dialogRatingBar = dialogRatingBar;
        this.firstLayout = firstLayout;
        this.imageView = imageView;
        this.secondTextView = secondTextView;
        this.secondLayout = secondLayout;
        this.editText = editText;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Passes the eight dialog references in constructor order, then the rating bar that fired,
        // the new rating and whether the user changed it. The fragment is the target and is not
        // passed as an argument.
        this.fragment.onRateDialogRatingChanged(this.dialog, this.firstTextView, this.dialogRatingBar, this.firstLayout, this.imageView, this.secondTextView, this.secondLayout, this.editText, ratingBar, rating, fromUser);
    }
}
