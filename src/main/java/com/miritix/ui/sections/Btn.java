/*
 * A StaticText row with the button layout; after StaticText's own binding, the whole row view gets
 * the given click listener.
 */
package com.miritix.ui.sections;

import android.view.View;

import com.miritix.ui.R;

/**
 * A button row.
 */
public class Btn extends StaticText {

    private final View.OnClickListener onClick;

    public Btn(View.OnClickListener onClick, String text) {
        super(R.layout.section_btn, text);
        this.onClick = onClick;
    }

    @Override
    public void bindView(int index, View view) {
        super.bindView(index, view);
        view.setOnClickListener(onClick);
    }
}
