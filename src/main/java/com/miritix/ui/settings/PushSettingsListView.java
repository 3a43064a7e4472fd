/*
 * Settings section listing one switch per push configuration entry; each toggle writes the new
 * state into its model and triggers a push sync.
 */
package com.miritix.ui.settings;

import android.content.Context;
import android.widget.CompoundButton;

import com.miritix.push.PushConfigSettingList;
import com.miritix.push.PushConfigSettingModel;
import com.miritix.push.PushManager;
import com.miritix.ui.sections.HeaderFooterDataSection;
import com.miritix.ui.sections.SectionAdapter;

public class PushSettingsListView extends HeaderFooterDataSection {

    private SectionAdapter data;
    private PushConfigSettingList list;

    public static class PushSetting extends SwitchSetting {

        private final PushConfigSettingModel model;

        public PushConfigSettingModel getModel() {
            return model;
        }

        public PushSetting(PushConfigSettingModel model) {
            super(model.getDisplayName(), model.isEnabled());
            this.model = model;
        }

        /**
         * The inherited handling runs first, storing the state and notifying any onCheckChanged
         * listener, then the model is updated and synced, so every toggle makes one sync call.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            super.onCheckedChanged(buttonView, isChecked);
            model.setIsEnabled(isChecked);
            PushManager.sync();
        }
    }

    public PushSettingsListView(Context context) {
        super(context);
    }

    /**
     * Must be called before the section is shown; each call builds a fresh adapter in the list's
     * item order and replaces the section's data.
     */
    public PushSettingsListView init(PushConfigSettingList list) {
        this.list = list;
        data = new SectionAdapter(getContext());
        for (PushConfigSettingModel model : list.getItems()) {
            data.add(new PushSetting(model));
        }
        setData(data);
        return this;
    }
}
