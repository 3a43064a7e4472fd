/*
 * Robolectric tests of shared UI rules: events bubbling from a child UiContext to its root's
 * EventBus, change notification from a DataSourceAdapter's data source, and @Layout and
 * @InjectView lookup through fragment class chains. Each test builds its own objects.
 */
package app;

import android.app.Application;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import android24.ui.collectionview.UiContext;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.Layout;
import com.miritix.app.Activity;
import com.miritix.app.Fragment;
import com.miritix.widgets.DataSourceAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.data.ChangeEvent;
import za.co.minotia.R;
import za.co.minotia.ugc.UgcLatestPhotoGridFragment;
import za.co.minotia.ugc.UgcMyPhotosGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreRulesTest {

    /** An event triggered on a child UiContext reaches the root's listeners; a listener may leave mid-dispatch. */
    @Test
    public void eventsBubbleAndListenersMayLeaveDuringDispatch() {
        UiContext root = new UiContext();
        UiContext child = root.enter();
        final List<String> heard = new ArrayList<>();
        final EventBus bus = root.getEvents();
        // This listener removes itself inside its own callback, so the bus has to tolerate removal
        // during dispatch and still call the second listener for the same event.
        bus.on("click", new EventBus.Listener<String>() {
            public void onEvent(String event, String data) {
                heard.add("once:" + data);
                bus.un(event, this);
            }
        });
        bus.on("click", new EventBus.Listener<String>() {
            public void onEvent(String event, String data) {
                heard.add("always:" + data);
            }
        });
        child.getEvents().trigger("click", "a");
        child.getEvents().trigger("click", "b");
        // "a" reaches both listeners in order; by the time "b" is triggered the first one has
        // left, so only always:b is added.
        assertEquals("[once:a, always:a, always:b]", heard.toString());

        // Detaching the child cuts the bubbling path, so "c" reaches no listener and the count
        // stays at 3.
        child.setParent(null);
        child.getEvents().trigger("click", "c");
        assertEquals(3, heard.size());
    }

    /** Changes through the DataSource, and in-place edits followed by fireChanged, reach the adapter. */
    @Test
    public void dataSourceChangesNotifyTheAdapter() {
        DataSourceAdapter<String> adapter = new DataSourceAdapter<>(RuntimeEnvironment.getApplication(), R.layout.li_text);
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // update counts as one change; the in-place add fires nothing until the explicit
        // fireChanged, which gives the second of the two notifications.
        adapter.getDataSource().update("ANC", "DA");
        assertEquals(2, adapter.getCount());
        adapter.getDataSource().data().add("EFF");
        adapter.getDataSource().fireChanged(ChangeEvent.UPDATE);
        assertEquals(2, changes[0]);
        assertEquals(3, adapter.getCount());
        // indexOf reads the underlying list, so EFF, added in place, sits at position 2.
        assertEquals(2, adapter.indexOf("EFF"));
        // remove fires its own change, making three, and moves DA to position 0.
        adapter.getDataSource().remove("ANC");
        assertEquals(3, changes[0]);
        assertEquals("DA", adapter.getItem(0));
    }

    @Layout(R.layout.followed_parties_item)
    public static class BaseFrag extends Fragment {
        @InjectView(R.id.title)
        TextView title;
        View created;

        @Override
        public void afterViewCreated(View view) {
            created = view;
        }
    }

    public static class ChildFrag extends BaseFrag {
        @InjectView
        TextView subtitle;
        @InjectView(name = "follow")
        ToggleButton toggle;
        @InjectView(name = "no_such_view")
        View missing;
    }

    /** A subclass gets its superclass's @Layout, and fields of the whole chain are injected. */
    @Test
    public void layoutAndInjectedViewsComeThroughSuperclasses() throws Exception {
        ChildFrag f = new ChildFrag();
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class);
        c.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        c.setup();
        // commitNow runs the transaction synchronously, so the view has been created and injected
        // before the assertions run.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        assertNotNull(f.title);
        assertNotNull(f.subtitle);
        assertNotNull(f.toggle);
        assertSame(f.getView(), f.created);
        assertSame(f.getView().findViewById(R.id.subtitle), f.subtitle);
        assertEquals(null, f.missing);
        // getArgs returns a usable bundle although no arguments were set, so the missing key reads
        // as null.
        assertEquals(null, f.getArgs().getString("x"));

        // the first commit's own chain: My photos' grid is the latest-photos fragment's injected list
        View root = View.inflate(c.get(), InjectionUtils.getLayout(UgcMyPhotosGrid.class, c.get()), null);
        UgcMyPhotosGrid grid = new UgcMyPhotosGrid();
        // The assertion checks that the private list field declared on UgcLatestPhotoGridFragment
        // was filled from R.id.list, so UgcMyPhotosGrid picks up its superclass's injected fields;
        // reflection is needed because the field is private.
        InjectionUtils.injectClass(grid, root, Fragment.class);
        Field list = UgcLatestPhotoGridFragment.class.getDeclaredField("list");
        list.setAccessible(true);
        assertSame(root.findViewById(R.id.list), list.get(grid));
    }
}
