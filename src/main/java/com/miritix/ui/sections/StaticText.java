/*
 * Keeps a format string and its values, formats them only when getText is called, and binds the
 * result as HTML into a TextView row; setText swaps in plain text and drops the values.
 */
package com.miritix.ui.sections;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

/**
 * A one-row text section. The text is a format string filled with the given values and shown as
 * HTML.
 */
public class StaticText extends SimpleSection {

    private String text;
    private Object[] vals;

    public StaticText(int layout, String text, Object... vals) {
        this(layout, -1, text, vals);
    }

    public StaticText(int layout, int subView, String text, Object... vals) {
        super(layout, subView);
        this.text = text;
        this.vals = vals;
    }

    public StaticText setText(String text) {
        this.text = text;
        this.vals = null;
        fireChanged();
        return this;
    }

    public String getText() {
        // Values are applied only when present, so "%d new" with {3} gives "3 new", while text set
        // through setText keeps any % as written.
        return vals == null || vals.length == 0 || text == null ? text : String.format(text, vals);
    }

    @Override
    public void bindView(int index, View view) {
        if (view instanceof TextView) {
            String t = getText();
            ((TextView) view).setText(t == null ? "" : Html.fromHtml(t));
        }
    }
}
