/*
 * Settings row that renders one radio button per constant of an enum inside R.id.radioGroup and
 * reports the choice to an optional listener. bind first toggles the divider line, then the
 * inherited bind passes the radio group to bindView, which rebuilds the buttons and restores
 * activeItem. Selection is matched and stored by each constant's toString text.
 */
package com.miritix.ui.settings;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.miritix.ui.R;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SimpleSection;

public class RadioGroupSetting extends SimpleSection implements RadioGroup.OnCheckedChangeListener {
    private Class<?> enumClass;
    private String activeItem;
    private RadioGroup.OnCheckedChangeListener checkedChangedListener;
    private boolean showLine = true;

    public <E extends Enum<E>> RadioGroupSetting(Class<E> enumClass, String defaultValue) {
        super(R.layout.settings_radio, R.id.radioGroup);
        this.enumClass = enumClass;
        this.activeItem = defaultValue;
    }

    @Override
    public void bind(int index, View v) {
        new ViewBinder(v).visibility(R.id.line, isShowLine());
        super.bind(index, v);
    }

    @Override
    public void bindView(int index, View v) {
        if (v instanceof RadioGroup) {
            int idToSet = -1;

            final RadioGroup container = (RadioGroup) v;
            // The listener is removed while the old selection is cleared and the old buttons are
            // dropped, so this reset is not reported as a choice.
            container.setOnCheckedChangeListener(null);
            container.check(idToSet);
            container.removeAllViews();
            container.setOnCheckedChangeListener(this);

            // Button ids are constant positions: for an enum A, B, C the ids are 0, 1, 2, and
            // activeItem "B" gives idToSet 1.
            int genID = 0;
            for (Object enumVal : enumClass.getEnumConstants()) {
                RadioButton rb = new RadioButton(v.getContext());
                rb.setId(genID);
                rb.setText(enumVal.toString());
                rb.setTag(enumVal.toString());

                rb.setButtonDrawable(new StateListDrawable());

                rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.custom_btn_radio_holo_light, 0);

                LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(0, 0, 0, 0);

                // Inserting at index 0 puts each new button above the earlier ones, so the
                // constants appear in reverse declaration order.
                container.addView(rb, 0, layoutParams);

                if (enumVal.toString().equals(activeItem)) {
                    idToSet = genID;
                }

                genID++;
            }
            // The check is posted to run later; the listener is attached by then, so it fires
            // onCheckedChanged for the restored item.
            if (idToSet > -1) {
                final int val = idToSet;
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        container.check(val);
                    }
                });
            }
        }
        super.bindView(index, v);
    }

    public RadioGroupSetting onCheckedChangeListener(RadioGroup.OnCheckedChangeListener checkedChangedListener) {
        this.checkedChangedListener = checkedChangedListener;
        return this;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public RadioGroupSetting setShowLine(boolean showLine) {
        this.showLine = showLine;
        return this;
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // activeItem is updated only when a listener is set; the checked button's text is stored
        // so the next bind restores it.
        if (checkedChangedListener != null) {
            activeItem = ((RadioButton) radioGroup.findViewById(checkedId)).getText().toString();
            checkedChangedListener.onCheckedChanged(radioGroup, checkedId);
        }
    }
}
