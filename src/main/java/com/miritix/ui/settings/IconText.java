/*
 * Text button row that also sets the icon resource given at construction on the child R.id.icon,
 * after the inherited text binding.
 */
package com.miritix.ui.settings;

import android.view.View;

import com.miritix.ui.R;
import com.miritix.ui.articles.ViewBinder;

public class IconText extends TextButton {

    private final int icon;

    public IconText(int layout, int icon, String text, Object... vals) {
        super(layout, text, vals);
        this.icon = icon;
    }

    @Override
    public void bindView(int index, View view) {
        super.bindView(index, view);
        new ViewBinder(view).image(R.id.icon, icon);
    }
}
