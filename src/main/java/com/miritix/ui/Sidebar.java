/*
 * A navigation list whose entries, items and headers, come from JSON configuration through
 * Jackson. Config.init links each entry to an app route, and a SectionAdapter renders the entries.
 * One row is kept checked, in step with user clicks, with navigation events from the app event bus
 * matched by route, and with data changes, after which the last selected item is checked again.
 * update gives each item a back-reference to the sidebar, which bind needs to read the checked
 * state. The navigation listener is removed when the hosting lifecycle is destroyed.
 */
package com.miritix.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.EventBus;
import app.StringUtils;
import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.ListDataSource;
import app.data.OnChanged;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleUtils;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.app.App;
import com.miritix.app.config.AppConfig;
import com.miritix.app.config.ConfigInit;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.cms.CmsAppConfig;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.config.Expression;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.SimpleSection;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sidebar extends FrameLayout implements AdapterView.OnItemClickListener {

    @InjectView(name = "list")
    private ListView list;
    private SectionAdapter adapter;
    /**
     * Last item passed to setSelected. It is checked again after every data change, so the check
     * mark survives list reloads.
     */
    private Item lastSelected;

    private OnItemSelectListener onSelectListener;

    /**
     * Checks the item again silently, so reloading data doesn't fire onSelectListener a second
     * time.
     */
    private OnChanged<DataSource<Section>> reselectItemChangeListener = new OnChanged<DataSource<Section>>() {
        @Override
        public void onChanged(DataSource<Section> sender, ChangeEvent change) {
            if (lastSelected != null)
                setSelected(lastSelected, true);
        }
    };

    /**
     * Subscribed in init; each navigation event checks the item whose route matches.
     */
    EventBus.Listener<Route> navListener = new EventBus.Listener<Route>() {
        @Override
        public void onEvent(String tag, Route data) {
            navChange(data);
        }
    };

    /**
     * Unsubscribes navListener when the host is destroyed, so navigation events stop reaching a
     * dead sidebar.
     */
    UiLifecycle lifecycleListener = new SimpleLifecycle() {
        @Override
        public void onDestroy() {
            App.events().un(NavigationController.EVENT_NAVIGATE, navListener);
        }
    };

    public Sidebar(Context context) {
        super(context);
        init(null);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Sidebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }


    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.sidebar, this, true);
        InjectionUtils.injectView(this);

        // Single-choice mode keeps at most one row checked, which bind reads back through
        // isItemChecked.
        getList().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getList().setOnItemClickListener(this);

        adapter = new SectionAdapter(getContext());
        try {
            // Registers every layout in the app's generated R.layout class, found by reflection
            // from the package name. If that class can't be found, the sidebar cannot render, so
            // the error is rethrown.
            adapter.registerAllLayouts(Class.forName(App.packageName() + ".R$layout"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        adapter.getDataSource().addOnChangedListener(reselectItemChangeListener);
        getList().setAdapter(adapter);
        App.events().on(NavigationController.EVENT_NAVIGATE, navListener);
        UiLifecycleUtils.addListener(getContext(), lifecycleListener);
    }

    public SectionAdapter getAdapter() {
        return adapter;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Every data entry must be an Item, or this cast throws.
        Item item = (Item) adapter.get(position);
        // onClick runs for headers too, so analytics are recorded for any tap.
        item.onClick(view, adapterView, this);

        // This block runs for every non-header item, so headers take the click but are never
        // checked.
        if (!item.isHeader()) {
            App.log().debug(this, "click %s %s", position, item);
            getList().setItemChecked(position, true);
            item.onSelect(view, adapterView, this);
            if (getOnSelectListener() != null)
                getOnSelectListener().onItemSelect(item);
        }
    }

    protected void navChange(Route change) {


        // Only the first entry with an equal, non-null route is checked. The check is silent
        // because the navigation has already happened.
        for (Section s : adapter.getDataSource().data()) {
            if (!(s instanceof RoutableItem))
                continue;

            RoutableItem i = (RoutableItem) s;

            if (i.getRoute() != null && i.getRoute().equals(change.getRoute())) {
                setSelected(i, true);
                break;
            }

        }
    }

    public void setSelected(Item section) {
        setSelected(section, false);
    }

    public void setSelected(Item section, boolean silent) {
        // Stored even if the item isn't in the adapter yet, so a later data change that adds it
        // will check it.
        lastSelected = section;

        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches by identity, not by id, and the loop doesn't stop at the first match.
            if (adapter.getItem(i) == section) {
                int lastChecked = getList().getCheckedItemPosition();
                if (lastChecked > -1) {
                    getList().setItemChecked(lastChecked, false);
                }

                getList().setItemChecked(i, true);
                // The one-argument overload passes silent=false and notifies the listener;
                // navChange and data reloads pass true.
                if (!silent && getOnSelectListener() != null)
                    getOnSelectListener().onItemSelect(section);

            }
        }
    }

    public Item getItem(String id) {

        for (Section s : adapter.getDataSource().data()) {
            // Every entry is cast to Item. The id comparison ignores case, and the first match or
            // null is returned.
            Item i = (Item) s;

            if (i.getId() != null && i.getId().equalsIgnoreCase(id)) {

                return i;
            }
        }
        return null;
    }

    public OnItemSelectListener getOnSelectListener() {
        return onSelectListener;
    }

    public void setOnSelectListener(OnItemSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Each item gets its sidebar before the data is swapped, so binds triggered by setData can
     * already reach sidebar.getList().
     */
    public void update(ArrayList<Item> sidebarItems) {

        for (Item i : sidebarItems)
            i.setSidebar(this);

        // the items stay the caller's list, so edits through items() last
        ((ListDataSource) getAdapter().getDataSource()).setData((List) sidebarItems);
    }

    public ArrayList<Item> items() {
        // Unchecked cast over the adapter's live data list; edits to it change the sidebar.
        return (ArrayList) getAdapter().getDataSource().data();
    }


    public ListView getList() {
        return list;
    }

    public void setList(ListView list) {
        this.list = list;
    }

    public static void registerTypes(ObjectMapper mapper) {
        // Lets Jackson resolve the "item" and "header" type names to these classes.
        mapper.registerSubtypes(SimpleItem.class, SimpleHeader.class);
    }

    public interface OnItemSelectListener {
        public void onItemSelect(Item item);
    }

    /**
     * Holds the configured entries. init links each routable entry to the BaseRoute with the same
     * route name.
     */
    public static class Config implements ConfigInit {

        private ArrayList<Item> items = new ArrayList<>();

        public ArrayList<Item> getItems() {
            return items;
        }

        public void setItems(ArrayList<Item> items) {
            this.items = items;
        }

        public void init(CmsAppConfig config) {

            // Route name to BaseRoute; a later route with the same name overwrites an earlier one.
            Map<String, BaseRoute> index = new HashMap<>();
            for (Route r : config.getRoutes().getRoutes()) {
                if (r instanceof BaseRoute) {
                    index.put(((BaseRoute) r).getRoute(), (BaseRoute) r);
                }
            }

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof RoutableItem) {
                    RoutableItem item = (RoutableItem) items.get(i);

                    // Entries without a route are skipped. An unknown route is logged and the
                    // entry stays unlinked, so getText and the default icon have no baseRoute to
                    // fall back on.
                    if (item.getRoute() != null) {
                        if (index.containsKey(item.getRoute())) {
                            item.setBaseRoute(index.get(item.getRoute()));
                        } else {
                            App.log().warn(this, "sidebar item not bound to any route: item %s(pos:%s) route%s", item.getId(), i, item.getRoute());
                        }
                    }
                }
            }


        }

        @Override
        public void init(AppConfig config) {
            // The config must be a CmsAppConfig, or this cast throws.
            init((CmsAppConfig) config);
        }


    }

    /**
     * The JSON "type" property picks the class: "item" gives SimpleItem and "header" gives
     * SimpleHeader. A missing type defaults to SimpleItem.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            property = "type",
            defaultImpl = SimpleItem.class)
    @JsonSubTypes({
            @JsonSubTypes.Type(value = SimpleItem.class, name = "item"),
            @JsonSubTypes.Type(value = SimpleHeader.class, name = "header"),
    })
    public static interface Item {

        public String getId();

        public Bundle getData();

        public String getType();

        public void setSidebar(Sidebar s);

        public void onClick(View view, AdapterView<?> adapterView, Sidebar sidebar);

        public void onSelect(View view, AdapterView<?> adapterView, Sidebar sidebar);

        public boolean isHeader();
    }

    public static interface RoutableItem extends Item {
        public String getRoute();

        public void setRoute(String route);

        public void setData(Bundle data);

        public void setBaseRoute(BaseRoute r);
    }

    @JsonTypeName("item")
    public static class SimpleItem extends SimpleSection implements Item, RoutableItem {

        String id;
        String type, text, layout, route;
        String color;

        boolean header;
        /**
         * By default the icon is read from the linked route's icon, so an item without its own
         * icon shows its route's icon; setIcon replaces this expression.
         */
        Expression icon = new Expression("#{baseRoute.icon}").bind(this);
        protected Expression bg;
        @JsonIgnore
        private transient Sidebar sidebar;
        private Bundle data;
        @JsonIgnore
        private transient BaseRoute baseRoute;

        /**
         * White also means "no colour": bind paints R.id.color only when the value differs, so a
         * "#FFFFFF" colour looks the same as none.
         */
        int colorValue = Color.WHITE;

        public SimpleItem() {
            super(R.layout.sidebar_section_item, -1);
        }

        public SimpleItem(int layout) {
            super(layout, -1);
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            App.log().info(this, "setColor: %s", color);
            // Color.parseColor throws IllegalArgumentException on unrecognised strings, and the
            // exception leaves this setter.
            if (StringUtils.isNotEmpty(color))
                colorValue = Color.parseColor(color);
            this.color = color;
        }

        public String getLayout() {
            return layout;
        }

        public void setLayout(String layout) {
            App.log().info(this, "setLayout: %s", layout);
            if (StringUtils.isNotEmpty(layout))
                this.layout(App.res().getIdentifier(layout, "layout", App.packageName()));
            this.layout = layout;
        }
        public String getBg(){
        	// Returns an empty string when no background expression is set.
        	return bg != null ? bg.eval() : "";
        }
        public void setBg(String bg) {
        	this.bg = new Expression(bg).bind(this);
        }

        @Override
        public void bindView(int index, View view) {
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getText() {
            // An empty text falls back to the linked route's text.
            if (StringUtils.isEmpty(text) && baseRoute != null)
                return baseRoute.getText();
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIcon() {
            return icon.eval();
        }

        public void setIcon(String icon) {
            this.icon = new Expression(icon).bind(this);
        }

        public boolean isHeader() {
            return header;
        }

        public void setHeader(boolean header) {
            this.header = header;
        }

        @Override
        public String getRoute() {
            // An empty route falls back to the linked route's name, the same way getText falls
            // back.
            if (StringUtils.isEmpty(route) && baseRoute != null)
                return baseRoute.getRoute();
            return route;
        }

        @Override
        public void setRoute(String route) {
            this.route = route;
        }

        @Override
        public Bundle getData() {
            return data;
        }

        @Override
        public void setData(Bundle data) {
            this.data = data;
        }

        @Override
        public void setBaseRoute(BaseRoute r) {
            this.baseRoute = r;
        }

        public BaseRoute getBaseRoute() {
            return baseRoute;
        }

        @Override
        public void bind(int index, View v) {
            super.bind(index, v);
            // The list position is the section's global start plus the local index. sidebar must
            // already be set through update, or this line fails.
            boolean checked = sidebar.getList().isItemChecked(getGlobalStart() + index);
            App.log().debug(this, "%s : %s (%s,%s)", getGlobalStart() + index, checked, getGlobalStart(), index);

            ViewBinder vb = new ViewBinder(v)
                    .text(R.id.text, getText())
                    .image(R.id.icon, getIcon())
                    .checked(-1, checked);


            if (colorValue != Color.WHITE)
                vb.bgColor(R.id.color, colorValue);

            // makeBg returns null when no background is set or the colour fails to parse. In that
            // case the background is cleared to 0, so a recycled row doesn't keep the previous
            // item's background.
            Drawable bg =makeBg();

            if(bg!=null)	vb.bg(-1, bg );
            else			vb.bg(-1, 0);



        }

        @JsonIgnore
        public void setSidebar(Sidebar s) {
            this.sidebar = s;
        }

        @JsonIgnore
        public Sidebar getSidebar() {
            return sidebar;
        }

        @Override
        public void onClick(View view, AdapterView<?> adapterView, Sidebar sidebar) {
            App.log().debug(this, "click: %s", getRoute());
            try {
                // An analytics failure is logged and doesn't stop the click.
                Analytics.trackEvent("sidebar", analyticsName());
            } catch (Exception e) {
                App.log().error(this, e);
            }
        }

        /**
         * The event label sent to analytics on click; it defaults to the item's text.
         */
        public String analyticsName() {
            return getText();
        }

        @Override
        public void onSelect(View view, AdapterView<?> adapterView, Sidebar sidebar) {
            App.log().debug(this, "select: %s", getRoute());
        }

        protected Drawable makeBg(){
        	try{
        		if(bg!=null){

        			// The bg expression must evaluate to a colour string Color.parseColor accepts;
        			// otherwise the catch below logs the error and null is returned.
        			int bgColor			= Color.parseColor(bg.eval());

        			StateListDrawable  drawable 	= new StateListDrawable();

        			// The pressed and checked look is the base colour with a translucent white
        			// layer on top, which lightens it.
        			LayerDrawable   selectedState  = new LayerDrawable(new Drawable[] {
        					new ColorDrawable(bgColor),
        					new ColorDrawable(Color.parseColor("#22FFFFFF"))
        			});

        			// StateListDrawable uses the first state set that matches, so the pressed
        			// entry comes first. A pressed but unchecked row therefore shows the lightened
        			// look, and the unchecked entry covers every other row.
        			drawable.addState(new int[]{ android.R.attr.state_pressed }, selectedState);

        			drawable.addState(new int[]{ android.R.attr.state_checked }, selectedState);

        			drawable.addState(new int[]{-android.R.attr.state_checked }, new ColorDrawable(bgColor));


        			return drawable;
        		}

        	}catch (Throwable t) {
        		App.log().error(this, t);
        	}

        	return null;
        }
    }

    @JsonTypeName("header")
    public static class SimpleHeader extends SimpleItem {

        @JsonCreator
        public SimpleHeader() {
            super(R.layout.sidebar_section_header);
            setHeader(true);
        }

    }


}
