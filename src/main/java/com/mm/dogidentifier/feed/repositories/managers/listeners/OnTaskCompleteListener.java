package com.mm.dogidentifier.feed.repositories.managers.listeners;

/**
 * Told whether a task succeeded.
 */
public interface OnTaskCompleteListener {
    /**
     * success is false when the task failed; no error text is given.
     */
    void onTaskComplete(boolean success);
}
