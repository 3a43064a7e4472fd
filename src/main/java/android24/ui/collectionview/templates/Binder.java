/*
 * Abstract base for objects that fill part of a view from one entry of a data list. Jackson picks
 * the subclass from the type property, with AdBinder registered and ArticleBinder as the default.
 * A binder holds its data index, a view id name that is turned into a resource id only on demand,
 * and a style list. The generic Builder configures one binder in place, and clone copies that
 * configuration into a fresh instance from newInstance.
 */
package android24.ui.collectionview.templates;

import android.view.View;

import android24.ui.collectionview.UiContext;
import android24.ui.collectionview.templates.ads.AdBinder;

import app.StringUtils;

import com.miritix.app.App;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="type", defaultImpl=ArticleBinder.class)
@JsonSubTypes({
    @JsonSubTypes.Type(AdBinder.class)
})
public abstract class Binder {

    String type;
    // -1 means not yet assigned; BinderSection sets the real index just before each bind.
    int dataIndex = -1;
    String viewId;
    List<String> styles = new ArrayList<String>();
    private int viewResId = -1;
    
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public int getDataIndex() {
        return dataIndex;
    }
    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }
    public String getViewId() {
        return viewId;
    }
    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    // Does nothing here; ArticleBinder calls it after its own binding.
    public void bind(UiContext ctx, View v, List<? extends Object> data) {
        
    }

    public List<String> getStyles() {
        return styles;
    }

    public void setStyles(List<String> styles) {
        this.styles = styles;
    }
    
    // The self type TBuilder lets a subclass builder return its own type from these shared setters
    // through an unchecked cast.
    public static class Builder<TBuilder extends Builder> {
        
        protected final Binder b;
        
        public Builder(Binder binder) {
            b = binder;
        }
        
        public TBuilder viewId(String id) {
            b.setViewId(id);
            return (TBuilder)this;
        }
        
        public TBuilder dataIndex(int i) {
            b.setDataIndex(i);
            return (TBuilder)this;
        }
        

        public TBuilder type(String type) {
            b.setType(type);
            return (TBuilder)this;
        }

        /**
         * Returns the same binder on every call, so further builder calls still change a binder
         * that has already been built.
         */
        public Binder build() {
            return b;
        }
        
        /**
         * Appends to whatever list the binder holds at the time, which may be a list passed in
         * earlier through styles.
         */
        public TBuilder addStyle(String style) {
            b.getStyles().add(style);
            return (TBuilder)this;
        }
        
        public TBuilder styles(List<String> styles) {
            b.setStyles(styles);
            return (TBuilder)this;
        }
    }

    // Looks up the id resource named by viewId on the first call and caches the result. While
    // viewId is empty the field stays -1 and no lookup is made.
    public int getViewResId() {
        if (viewResId == -1 && StringUtils.isNotEmpty(viewId))
            viewResId = App.resByName("id", viewId);
        return viewResId;
    }
    
    // Creates a new instance through the no-argument constructor by reflection; on failure it logs
    // the error and returns null.
    public Binder newInstance() {
        try {
            return getClass().newInstance();
        } catch (Exception e) {
            App.log().error(this, e);
        }
        return null;
    }
    
    @Override
    public Binder clone() {
        Binder b = newInstance();
        b.setDataIndex(this.getDataIndex());
        b.setType(this.getType());
        b.setViewId(this.getViewId());
        // The styles list is copied, so changing the clone's styles does not change this binder.
        b.setStyles(this.getStyles() == null ? null : new ArrayList<String>(this.getStyles()));
        return b;
    }
}
