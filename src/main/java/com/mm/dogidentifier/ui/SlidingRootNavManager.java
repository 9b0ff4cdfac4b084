/*
 * Lazily created singleton that builds the app's sliding side menu and its items. Titles and icons
 * are loaded once from array resources through the App instance when the singleton is constructed.
 * createItemFor pairs them by index into tinted DrawerItem objects. getSlidingRootNav injects a
 * new menu for the given activity and toolbar on each call.
 */
package com.mm.dogidentifier.ui;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mm.dogidentifier.App;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.ui.menu.DrawerItem;
import com.mm.dogidentifier.ui.menu.SimpleItem;
import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;

public class SlidingRootNavManager {

    public static SlidingRootNavManager instance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards; the null
     * check has no synchronization.
     */
    public static SlidingRootNavManager getInstance() {

        if (instance == null) {
            instance = new SlidingRootNavManager();
        }
        return instance;
    }

    /**
     * These initializers run during construction, so App.getInstance() must already return the
     * application when getInstance is first called.
     */
    private String[] screenTitles = loadTitles();
    private Drawable[] screenIconsList = loadIcons();

    public SlidingRootNav getSlidingRootNav(Activity activity, Toolbar toolbar, Bundle savedInstanceState) {

        // The menu starts closed, the toolbar gets a toggle that opens it, and savedInstanceState
        // lets the library restore its open or closed state after recreation.
        return new SlidingRootNavBuilder(activity)
                .withMenuOpened(false)
                .withToolbarMenuToggle(toolbar)
                .withSavedState(savedInstanceState)
                .withMenuLayout(R.layout.menu_left_drawer)
                .inject();
    }
    private String[] loadTitles() {
        return App.getInstance().getResources().getStringArray(R.array.drawer_menu_titles);
    }

    private Drawable[] loadIcons() {
        TypedArray typedArray = App.getInstance().getResources().obtainTypedArray(R.array.drawer_icon_array);
        // Sized to the resource entry count; entries without a resource id stay null.
        Drawable[] icons = new Drawable[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            int id = typedArray.getResourceId(i, 0);
            if (id != 0) {
                icons[i] = ContextCompat.getDrawable(App.getInstance(), id);
            }
        }
        // Recycles the TypedArray once every entry has been read.
        typedArray.recycle();
        return icons;
    }

    /**
     * position indexes both arrays, so both resources need at least position+1 entries or an
     * ArrayIndexOutOfBoundsException is thrown, and the icon may be null. The icon uses the accent
     * colour and the text uses dark gray in both normal and selected states.
     */
    public DrawerItem createItemFor(int position) {
        return new SimpleItem(screenIconsList[position], screenTitles[position])
                .withIconTint(App.getInstance().getResources().getColor(R.color
                        .colorAccent))
                .withTextTint(App.getInstance().getResources().getColor(R.color.darkGrayColor))
                .withSelectedIconTint(App.getInstance().getResources().getColor(R.color
                        .colorAccent))
                .withSelectedTextTint(App.getInstance().getResources().getColor(R.color.darkGrayColor));
    }
}
