/*
 * Section combining an underlined grey header with a single RadioGroupSetting built from an enum,
 * a default value matched against the constants' text, and a change listener passed straight
 * through.
 */
package com.miritix.ui.settings;

import android.content.Context;
import android.graphics.Color;
import android.widget.RadioGroup;

import com.miritix.ui.R;
import com.miritix.ui.sections.HeaderFooterDataSection;
import com.miritix.ui.sections.HeaderUnderline;

public class RadioSetting extends HeaderFooterDataSection {

    /**
     * Header text colour applied to the HeaderUnderline.
     */
    int headerColor = Color.parseColor("#999999");

    public <E extends Enum<E>> RadioSetting(Context context, String headerText, String defaultValue, Class<E> enumClass, RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
        super(context);

        this.setHeader(new HeaderUnderline(R.layout.settings_header, headerText).setColor(headerColor));
        this.setData(new RadioGroupSetting(enumClass, defaultValue)
                .onCheckedChangeListener(onCheckedChangeListener));
    }
}
