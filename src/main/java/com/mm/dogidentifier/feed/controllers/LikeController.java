/*
 * Handles the like button of one post. It checks the network and the login flag, runs a bounce or
 * color animation on the icon, updates the like text at once, and asks PostInteractor to create or
 * remove the like. isLiked and updatingLikeCounter are shared by every path. initLike sets the
 * starting icon and state. updatingLikeCounter must be false before a click is acted on, and each
 * add or remove sets it back to true. In list rows the controller also adjusts the Post object's
 * own like count.
 */
package com.mm.dogidentifier.feed.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.SharedPreferencesManager;
import com.mm.dogidentifier.feed.views.LoginUserActivity;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.repositories.interactors.PostInteractor;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnPostChangedListener;
import com.mm.dogidentifier.utils.AppConstants;
import com.mm.dogidentifier.utils.NetworkUtil;

public class LikeController {

    /**
     * Duration in milliseconds, shared by the bounce and color animations.
     */
    private static final int ANIMATION_DURATION = 300;

    private Context context;

    private TextView likeCounterTextView;
    private ImageView likesImageView;
    /**
     * Selects which animation startAnimateLikeButton runs; changeAnimationType flips it between
     * the two values.
     */
    private AnimationType likeAnimationType = AnimationType.BOUNCE_ANIM;

    private String postId;
    private String postAuthorId;
    private boolean isListView = false;
    /**
     * Whether the current user likes the post. initLike sets it from known state, and addLike and
     * removeLike flip it.
     */
    private boolean isLiked = false;
    /**
     * Gate for likeClickAction. It starts true, so clicks are ignored until
     * setUpdatingLikeCounter(false) is called, and every add or remove sets it back to true.
     */
    private boolean updatingLikeCounter = true;

    public LikeController(Context context,
                          Post post,
                          TextView likeCounterTextView,
                          ImageView likesImageView,
                          boolean isListView) {
        super();
        this.context = context;
        this.postId = post.getId();
        this.postAuthorId = post.getAuthorId();
        this.likeCounterTextView = likeCounterTextView;
        this.likesImageView = likesImageView;
        this.isListView = isListView;
    }

    /**
     * currentLike is the count before this click. The animation starts before the toggle, so
     * colorAnimateImageView reads isLiked as it was before the click.
     */
    public void likeClickAction(long currentLike) {
        if (!updatingLikeCounter) {

            startAnimateLikeButton(likeAnimationType);

            if (!isLiked) {
                addLike(currentLike);
            } else {
                removeLike(currentLike);
            }
        }

    }

    /**
     * Toggles the like and also updates the like counter of the given post object.
     */
    public void likeClickActionLocal(Post post) {
        // Opens the gate so the click below is not dropped; the list path does this on every call.
        setUpdatingLikeCounter(false);
        likeClickAction(post.getLikesCount());
        // Runs after the toggle, so it sees the new isLiked. For example, a post with count 5 and
        // no like shows "6 likes" and its count becomes 6.
        updateLocalPostLikeCounter(post);
    }

    /**
     *  Like manager
     */

    private void addLike(long currentLike) {
        // Closes the gate until something resets it. The text then shows currentLike + 1 (5
        // becomes "6 likes") before the interactor is called.
        updatingLikeCounter = true;
        isLiked = true;
        likeCounterTextView.setText(String.valueOf(currentLike + 1) + " " + context.getString(R.string.likes));
        PostInteractor.getInstance(context).createOrUpdateLike(postId, postAuthorId);
    }

    /**
     * Mirror of addLike: closes the gate, clears isLiked and shows currentLike - 1, so 6 becomes
     * "5 likes".
     */
    private void removeLike(long currentLike) {
        updatingLikeCounter = true;
        isLiked = false;
        likeCounterTextView.setText(String.valueOf(currentLike - 1) + " " + context.getString(R.string.likes));
        PostInteractor.getInstance(context).removeLike(postId, postAuthorId);
    }


    /**
     * Animation
     **/

    public enum AnimationType {
        COLOR_ANIM,
        BOUNCE_ANIM
    }

    private void startAnimateLikeButton(AnimationType animType) {
        switch (animType) {
            case BOUNCE_ANIM:
                bounceAnimateImageView();
                break;
            case COLOR_ANIM:
                colorAnimateImageView();
                break;
        }
    }

    private void bounceAnimateImageView() {
        AnimatorSet bouncer = new AnimatorSet();

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(likesImageView, "scaleX", 0.2f, 1f);
        scaleXAnimator.setDuration(ANIMATION_DURATION);
        scaleXAnimator.setInterpolator(new BounceInterpolator());

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(likesImageView, "scaleY", 0.2f, 1f);
        scaleYAnimator.setDuration(ANIMATION_DURATION);
        scaleYAnimator.setInterpolator(new BounceInterpolator());
        scaleYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Reads isLiked when the Y animator starts. The active icon is set while isLiked
                // is false, and the plain icon otherwise.
                likesImageView.setImageResource(!isLiked ? R.drawable.ic_like_active : R.drawable.ic_like);
            }
        });

        bouncer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //if needed
            }
        });

        // X and Y scale run together from 0.2 to full size over the same duration, both
        // bounce-eased.
        bouncer.play(scaleXAnimator).with(scaleYAnimator);
        bouncer.start();
    }

    private void colorAnimateImageView() {
        final int activatedColor = context.getResources().getColor(R.color.like_icon_activated);

        ValueAnimator colorAnim;
        // Not yet liked: the tint fades in from 0 to 1. Already liked: it fades out from 1 to 0.
        if (!isLiked) {
            colorAnim = ObjectAnimator.ofFloat(0f, 1f);
        } else {
            colorAnim = ObjectAnimator.ofFloat(1f, 0f);
        }

        colorAnim.setDuration(ANIMATION_DURATION);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float mul = (Float) animation.getAnimatedValue();
                int alpha = adjustAlpha(activatedColor, mul);
                likesImageView.setColorFilter(alpha, PorterDuff.Mode.SRC_ATOP);
                // When the multiplier reaches exactly 0, the filter is removed rather than left as
                // a fully transparent tint.
                if (mul == 0.0) {
                    likesImageView.setColorFilter(null);
                }
            }
        });

        colorAnim.start();
    }

    private int adjustAlpha(int color, float factor) {
        // Scales only the alpha channel. Alpha 255 with factor 0.5 gives round(127.5) = 128, and
        // RGB stays unchanged.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Getters and setters
     */

    public AnimationType getLikeAnimationType() {
        return likeAnimationType;
    }

    public void setLikeAnimationType(AnimationType likeAnimationType) {
        this.likeAnimationType = likeAnimationType;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public boolean isUpdatingLikeCounter() {
        return updatingLikeCounter;
    }

    public void setUpdatingLikeCounter(boolean updatingLikeCounter) {
        this.updatingLikeCounter = updatingLikeCounter;
    }

    /**
     * Initialization
     */

    public void initLike(boolean isUserLikePost) {
        // Sets the icon and state with no animation and no interactor call.
        likesImageView.setImageResource(isUserLikePost ? R.drawable.ic_like_active : R.drawable.ic_like);
        this.isLiked = isUserLikePost;
    }

    private void updateLocalPostLikeCounter(Post post) {
        // Called after the toggle, so isLiked already holds the new state.
        if (isLiked) {
            post.setLikesCount(post.getLikesCount() + 1);
        } else {
            post.setLikesCount(post.getLikesCount() - 1);
        }
    }

    public void handleLikeClickAction(Post post) {
        Log.d("_post", "========================================");
        Log.d("_post", "Post Id: " + post.getId());
        Log.d("_post", "Post Title: " + post.getTitle());

        // The connectivity check runs before the login check and the toggle. When offline, only a
        // short toast is shown.
        if (NetworkUtil.isNetWorkAvailable(App.getInstance())) {
            doHandleLikeClickAction(post);
        } else {
            showWarningMessage(R.string.internet_connection_failed);
        }
    }

    public void handleLikeClickAction(Activity activity, String postId) {
        // Loads the post by id first, so the toggle uses the fetched like count. The network check
        // and toggle run inside the listener callback.
        PostManager.getInstance(activity.getApplicationContext()).getSinglePostValue(postId, new OnPostChangedListener() {
            @Override
            public void onObjectChanged(Post obj) {
                if (NetworkUtil.isNetWorkAvailable(context)) {
                    doHandleLikeClickAction(obj);
                } else {
                    showWarningMessage(R.string.internet_connection_failed);
                }
            }

            @Override
            public void onError(String errorText) {
            }
        });
    }

    private void showWarningMessage(int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }

    private void doHandleLikeClickAction(Post post) {
        // Without a login flag the like is skipped and LoginUserActivity opens instead.
        if (checkAuthorization()) {
            // List rows open the gate and update the Post object's count themselves. Otherwise the
            // click goes through only if the gate was already opened elsewhere.
            if (isListView) {
                likeClickActionLocal(post);
            } else {
                likeClickAction(post.getLikesCount());
            }
        }
    }

    public void changeAnimationType() {
        if (getLikeAnimationType() == AnimationType.BOUNCE_ANIM) {
            setLikeAnimationType(AnimationType.COLOR_ANIM);
        } else {
            setLikeAnimationType(AnimationType.BOUNCE_ANIM);
        }
        // Confirms the switch with a long snackbar anchored on the like icon.
        Snackbar.make(likesImageView, "Animation was changed", Snackbar.LENGTH_LONG).show();
    }


    public boolean checkAuthorization() {
        // When the flag is set, returns true with no side effect.
        if (SharedPreferencesManager.getInstance().getBoolean(AppConstants.IS_USER_LOGGED_IN)){
            return true;
        }else {
            context.startActivity(new Intent(context, LoginUserActivity.class));
            return false;
        }
    }

}
