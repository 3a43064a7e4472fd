/*
 * Text row whose bound view gets the click listener set with onClick, applied on every bind after
 * StaticText's own binding.
 */
package com.miritix.ui.settings;

import android.view.View;

import com.miritix.ui.sections.StaticText;

public class TextButton extends StaticText {
    public TextButton(int layout, String text, Object... vals) {
        super(layout, text, vals);
    }

    public TextButton(int layout, int subView, String text, Object... vals) {
        super(layout, subView, text, vals);
    }

    public TextButton onClick(View.OnClickListener onClick) {
        this.onClick = onClick;
        return this;
    }

    private View.OnClickListener onClick;

    @Override
    public void bindView(int index, View view) {
        super.bindView(index, view);
        // With no listener set, null is passed, which clears any listener left on a recycled view.
        view.setOnClickListener(onClick);
    }
}
