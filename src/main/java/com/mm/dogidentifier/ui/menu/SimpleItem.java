/*
 * The icon and title are fixed at construction, while the four colours are set afterwards through
 * chained with-calls. bindView reads the inherited checked flag each time it runs, so a row shows
 * a new checked state only after it is bound again.
 */
package com.mm.dogidentifier.ui.menu;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.dogidentifier.R;

/**
 * A drawer row with an icon and a title, each tinted in one colour normally and another when the
 * row is checked.
 */
public class SimpleItem extends DrawerItem {

    private final Drawable icon;
    private final String title;
    /**
     * Tints not set stay 0, the colour int for fully transparent.
     */
    private int iconTint;
    private int textTint;
    private int selectedIconTint;
    private int selectedTextTint;

    public SimpleItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    @Override
    public View createView(ViewGroup parent) {
        // Passing false leaves attaching the row to the RecyclerView.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_option, parent, false);
    }

    @Override
    public void bindView(View view) {
        ImageView iconView = view.findViewById(R.id.imageView_drawer_icon);
        TextView titleView = view.findViewById(R.id.textView_drawer_title);
        iconView.setImageDrawable(icon);
        // setColorFilter with a colour int tints with PorterDuff SRC_ATOP, keeping the icon's
        // shape and transparency.
        iconView.setColorFilter(isChecked ? selectedIconTint : iconTint);
        titleView.setText(title);
        // With no text tint set, the title gets colour 0 and is transparent.
        titleView.setTextColor(isChecked ? selectedTextTint : textTint);
    }

    /**
     * Each with-method returns this so the calls chain, e.g. new SimpleItem(icon,
     * title).withIconTint(a).withTextTint(b).
     */
    public SimpleItem withIconTint(int iconTint) {
        this.iconTint = iconTint;
        return this;
    }

    public SimpleItem withTextTint(int textTint) {
        this.textTint = textTint;
        return this;
    }

    public SimpleItem withSelectedIconTint(int selectedIconTint) {
        this.selectedIconTint = selectedIconTint;
        return this;
    }

    public SimpleItem withSelectedTextTint(int selectedTextTint) {
        this.selectedTextTint = selectedTextTint;
        return this;
    }
}
