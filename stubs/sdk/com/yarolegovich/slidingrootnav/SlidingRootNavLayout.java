package com.yarolegovich.slidingrootnav;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for com.yarolegovich.slidingrootnav.SlidingRootNavLayout (SlidingRootNav): holds the
 * menu view and, above it, the activity's content, which slides by 65% of the width (to the
 * right for a LEFT menu) while the menu is open; tapping the slid content closes the menu
 * unless it is locked. The menu's views are found through findViewById.
 */
public class SlidingRootNavLayout extends FrameLayout implements SlidingRootNav {

    private final View menu;
    private final View content;
    private final SlideGravity gravity;
    private boolean opened;
    private boolean locked;

    SlidingRootNavLayout(Context context, View menu, View content, SlideGravity gravity) {
        super(context);
        this.menu = menu;
        this.content = content;
        this.gravity = gravity;
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent event) {
        if (opened && !locked && event.getAction() == android.view.MotionEvent.ACTION_UP
                && event.getX() >= content.getX() && event.getX() <= content.getX() + content.getWidth()) {
            closeMenu();
            return true;
        }
        return opened || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean isMenuClosed() {
        return !opened;
    }

    @Override
    public boolean isMenuOpened() {
        return opened;
    }

    @Override
    public void openMenu() {
        setOpened(true);
    }

    @Override
    public void closeMenu() {
        setOpened(false);
    }

    void setOpened(boolean opened) {
        this.opened = opened;
        menu.setVisibility(opened ? VISIBLE : INVISIBLE);
        float shift = getWidth() * 0.65f * (gravity == SlideGravity.LEFT ? 1 : -1);
        // Jumps at once, unlike SlidingRootNav, which animates the slide and scales the content.
        content.setTranslationX(opened ? shift : 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setOpened(opened);
    }

    @Override
    public void setMenuLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean isMenuLocked() {
        return locked;
    }

    @Override
    public SlidingRootNavLayout getLayout() {
        return this;
    }
}
