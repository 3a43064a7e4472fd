/*
 * Builds the settings screen once its view exists. A SectionAdapter is attached to the injected
 * list, then filled in one transaction with two entries: a push-notification settings section
 * under a grey "Notifications" header and a "Send Feedback" button. The push settings come from
 * the app config.
 */
package za.co.minotia;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.sections.HeaderUnderline;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.settings.PushSettingsListView;
import com.miritix.ui.settings.FeedbackClick;
import com.miritix.ui.settings.TextButton;

@Layout(R.layout.settings_frag)
public class SettingsFrag extends Fragment {

    public static class Route extends BaseRoute {

        /**
         * Maps the route "settings" to this fragment.
         */
        public static final String ROUTE = "settings";

        @Override
        public Class<?> getFragmentClass() {
            return za.co.minotia.SettingsFrag.class;
        }
    }

    @InjectView(R.id.list)
    ListView list;

    private SectionAdapter adapter;


    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        adapter = new SectionAdapter(getActivity());
        adapter.registerAllLayouts();
        list.setAdapter(adapter);

        App.log().debug(this, "PushConfig items: " + ElectionsApp.config().getPushSettings().getItems().size());

        // Header colour for the Notifications section.
        int headerColor = Color.parseColor("#999999");

        // Sections are queued on the transaction and applied together when commit runs.
        SectionAdapter.AdapterTransaction tran = adapter.beginUpdate();

        /* push settings */
        tran.add(new PushSettingsListView(v.getContext())
                .init(ElectionsApp.config().getPushSettings())
                .setHeader(new HeaderUnderline(R.layout.settings_header, "Notifications").setColor(headerColor)
                ));

        tran.add(new TextButton(R.layout.settings_text, "Send Feedback").onClick(new FeedbackClick("Feedback")));
        /* add the sections finally */
        tran.commit();
    }
}
