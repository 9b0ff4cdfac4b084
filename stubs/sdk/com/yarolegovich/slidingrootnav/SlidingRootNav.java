package com.yarolegovich.slidingrootnav;

/**
 * Stand-in for com.yarolegovich.slidingrootnav.SlidingRootNav (SlidingRootNav): a menu under the
 * activity's content, shown by sliding the content aside.
 */
public interface SlidingRootNav {
    boolean isMenuClosed();

    boolean isMenuOpened();

    void openMenu();

    void closeMenu();

    void setMenuLocked(boolean locked);

    boolean isMenuLocked();

    SlidingRootNavLayout getLayout();
}
