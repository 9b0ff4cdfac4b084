package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for com.yarolegovich.slidingrootnav.SlidingRootNavBuilder (SlidingRootNav): inject()
 * moves the activity's content view into a SlidingRootNavLayout over the inflated menu layout.
 * A toolbar given to withToolbarMenuToggle gets a menu icon that opens and closes the menu.
 * The menu starts as withMenuOpened says; withSavedState carries nothing over.
 */
public class SlidingRootNavBuilder {

    private final Activity activity;
    private int menuLayoutRes;
    private Toolbar toolbar;
    private boolean menuOpened;
    private SlideGravity gravity = SlideGravity.LEFT;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withMenuLayout(int layoutResource) {
        menuLayoutRes = layoutResource;
        return this;
    }

    public SlidingRootNavBuilder withToolbarMenuToggle(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        menuOpened = opened;
        return this;
    }

    public SlidingRootNavBuilder withSavedState(Bundle state) {
        return this;
    }

    public SlidingRootNavBuilder withGravity(SlideGravity gravity) {
        this.gravity = gravity;
        return this;
    }

    public SlidingRootNav inject() {
        ViewGroup contentFrame = activity.findViewById(android.R.id.content);
        View content = contentFrame.getChildAt(0);
        contentFrame.removeView(content);
        View menu = LayoutInflater.from(activity).inflate(menuLayoutRes, contentFrame, false);
        SlidingRootNavLayout layout = new SlidingRootNavLayout(activity, menu, content, gravity);
        contentFrame.addView(layout);
        // Unlike SlidingRootNav, no swipe opens the menu here. Only the toolbar toggle or
        // openMenu() moves it.
        layout.setOpened(menuOpened);
        if (toolbar != null) {
            toolbar.setNavigationIcon(new DrawerArrowDrawable(activity));
            toolbar.setNavigationOnClickListener(v -> {
                if (layout.isMenuOpened()) layout.closeMenu(); else layout.openMenu();
            });
        }
        return layout;
    }
}
