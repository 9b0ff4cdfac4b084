package com.mm.dogidentifier.feed.enums;

/**
 * What happened to a post on its details screen, returned to the list.
 */
public enum PostStatus {
    /**
     * The list drops the row or reloads it.
     */
    REMOVED, UPDATED
}
