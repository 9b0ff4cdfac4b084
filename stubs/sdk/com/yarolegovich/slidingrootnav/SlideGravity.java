package com.yarolegovich.slidingrootnav;

/**
 * Stand-in for com.yarolegovich.slidingrootnav.SlideGravity (SlidingRootNav): the side the menu
 * is on.
 */
public enum SlideGravity {
    LEFT, RIGHT
}
