/*
 * Keeps up to three parts, in the fixed order header, body, footer, in the inherited data source;
 * every setter rebuilds that list and returns this for chaining.
 */
package com.miritix.ui.sections;

import android.content.Context;

/**
 * A header, a body and a footer section shown as one block; each part is optional.
 */
public class HeaderFooterDataSection extends DataSection {

    private Section header, data, footer;

    public HeaderFooterDataSection(Context context) {
        super(context);
    }

    public HeaderFooterDataSection setHeader(Section header) {
        this.header = header;
        return rebuild();
    }

    public HeaderFooterDataSection setFooter(Section footer) {
        this.footer = footer;
        return rebuild();
    }

    public HeaderFooterDataSection setData(Section data) {
        this.data = data;
        return rebuild();
    }

    /** The body is the adapter's sections, kept live. */
    public HeaderFooterDataSection setData(SectionAdapter adapter) {
        // The new DataSection listens to the adapter's data source, so sections added to the
        // adapter later also show here.
        return setData(new DataSection(getContext(), adapter.getDataSource()));
    }

    public Section getHeader() {
        return header;
    }

    public Section getFooter() {
        return footer;
    }

    public Section getData() {
        return data;
    }

    private HeaderFooterDataSection rebuild() {
        java.util.ArrayList<Section> parts = new java.util.ArrayList<>();
        // Null parts are skipped: with only a body and a footer set, the source holds two
        // sections; update then fires the change through the source's listener.
        for (Section s : new Section[]{header, data, footer})
            if (s != null)
                parts.add(s);
        getDataSource().update(parts);
        return this;
    }
}
