package com.mm.dogidentifier.feed.main.base;

import android.content.Context;
import android.content.Intent;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.enums.ProfileStatus;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.feed.views.LoginUserActivity;
import com.mm.dogidentifier.utils.NetworkUtil;

/**
 * Base of the presenters: holds the screen's view while it is attached, and the checks every
 * action starts with (network, signed in).
 */
public class BasePresenter<V extends BaseView> {

    protected Context context;
    private V view;

    public BasePresenter(Context context) {
        this.context = context;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /**
     * Runs the action only while a view is attached; replies that come after the screen closed
     * are dropped.
     */
    public void ifViewAttached(ViewAction<V> action) {
        if (view != null) {
            action.run(view);
        }
    }

    /**
     * Returns the real state even when no view is attached and the message is dropped.
     */
    public boolean checkInternetConnection() {
        boolean hasInternetConnection = NetworkUtil.isNetWorkAvailable(context);
        if (!hasInternetConnection) {
            ifViewAttached(view -> view.showSnackBar(R.string.internet_connection_failed));
        }
        return hasInternetConnection;
    }

    /**
     * True for a signed-in user with a profile; otherwise the login screen opens.
     */
    public boolean checkAuthorization() {
        if (ProfileManager.getInstance(context).checkProfile() == ProfileStatus.PROFILE_CREATED) {
            return true;
        }
        // Opened from the presenter's context; callers get false and just stop, with no result
        // coming back.
        context.startActivity(new Intent(context, LoginUserActivity.class));
        return false;
    }

    /**
     * Gets the view only while one is attached.
     */
    public interface ViewAction<V> {
        void run(V view);
    }
}
