package com.mm.dogidentifier.ui.menu;

import android.view.View;
import android.view.ViewGroup;

/**
 * One row of the left drawer menu. DrawerAdapter marks the row the user picked as checked.
 */
public abstract class DrawerItem {

    /**
     * DrawerAdapter.setSelected sets this, and subclasses read it in bindView to choose their
     * checked look.
     */
    protected boolean isChecked;

    /**
     * Creates the row's view.
     */
    public abstract View createView(ViewGroup parent);

    /**
     * Shows this item, checked or not, in a view made by createView.
     */
    public abstract void bindView(View view);

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }
}
