package com.miritix.ui.sections;

import android.view.View;
import android.widget.TextView;

import com.miritix.ui.R;

/**
 * A header row whose text (and underline, the view "line", if the layout has one) take a colour.
 */
public class HeaderUnderline extends StaticText {

    private Integer color;

    public HeaderUnderline(int layout, String text) {
        super(layout, text);
    }

    public HeaderUnderline setColor(int color) {
        this.color = color;
        return this;
    }

    @Override
    public void bindView(int index, View view) {
        TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.text);
        if (text != null)
            super.bindView(index, text);
        if (color != null) {
            if (text != null)
                text.setTextColor(color);
            View line = view.findViewById(R.id.line);
            if (line != null)
                line.setBackgroundColor(color);
        }
    }
}
