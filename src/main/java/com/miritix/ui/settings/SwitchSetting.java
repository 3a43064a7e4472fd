/*
 * Settings row with a toggle at R.id.checkbox that keeps its own checked flag, so rebinding a
 * recycled view restores the state rather than reading it from the widget. User changes update the
 * flag through onCheckedChanged and are forwarded to an optional onCheckChanged listener; showLine
 * controls the divider set in bind.
 */
package com.miritix.ui.settings;

import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import com.miritix.ui.R;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.StaticText;

public class SwitchSetting extends StaticText implements CompoundButton.OnCheckedChangeListener {

    boolean enabled = true;
    private boolean showLine = true;
    private CompoundButton.OnCheckedChangeListener onCheckChanged;
    private boolean checked;

    public boolean isEnabled() {
        return enabled;
    }

    public SwitchSetting setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SwitchSetting(String text, boolean checked) {
        super(R.layout.settings_switch, R.id.checkbox, text);
        this.checked = checked;
    }

    @Override
    public void bind(int index, View v) {
        new ViewBinder(v).visibility(R.id.line, isShowLine());
        super.bind(index, v);
    }

    @Override
    public void bindView(int index, View v) {
        // A plain Checkable gets no change callback, so a click listener toggles it and reports
        // the new state with a null button view, which listeners must handle.
        if (v instanceof CompoundButton) {
            // detach before restoring the state so the restore is not reported as a change
            ((CompoundButton) v).setOnCheckedChangeListener(null);
            ((CompoundButton) v).setChecked(isChecked());
            ((CompoundButton) v).setOnCheckedChangeListener(this);
        } else {
            ((Checkable) v).setChecked(isChecked());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Checkable) v).toggle();
                    SwitchSetting.this.onCheckedChanged(null, ((Checkable) v).isChecked());
                }
            });
        }
        v.setEnabled(enabled);
        super.bindView(index, v);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is updated before notifying, so a listener calling isChecked sees the new
        // value.
        setChecked(isChecked);
        if (onCheckChanged != null) {
            onCheckChanged.onCheckedChanged(buttonView, isChecked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Changes only the stored flag; the widget shows it at the next bind.
     */
    public SwitchSetting setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public SwitchSetting onCheckChanged(CompoundButton.OnCheckedChangeListener l) {
        this.onCheckChanged = l;
        return this;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public SwitchSetting setShowLine(boolean showLine) {
        this.showLine = showLine;
        return this;
    }
}
