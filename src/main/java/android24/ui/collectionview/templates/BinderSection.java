/*
 * Section that inflates one layout and, on each bind, runs every binder in turn over that view and
 * the shared data list. A SectionBinderTemplate fills in the layout id, data, binders and UI
 * context, and since there is only one layout, every position reports the same layout type.
 */
package android24.ui.collectionview.templates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android24.ui.collectionview.UiContext;

import com.miritix.app.App;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.BaseSection;

import java.util.ArrayList;
import java.util.List;

public class BinderSection extends BaseSection {

    /**
     * This is the list handed over by the template, not a copy, so dataIndex changes made here are
     * visible through the template too.
     */
    List<Binder> binders = new ArrayList<Binder>();
    List<? extends Object> data = new ArrayList<Object>();
    int layout;
    UiContext uiContext;
    private String styleName;

    
    public UiContext getUiContext() {
        return uiContext;
    }

    public void setUiContext(UiContext uiContext) {
        this.uiContext = uiContext;
    }
    
    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    @Override
    protected View createView(LayoutInflater inflator, ViewGroup parent) {
        App.log().debug(this, "creating layout");
        return inflator.inflate(getLayout(), parent, false);
    } 

    @Override
    public int[] getLayoutTypes() {
        return new int[]{layout};
    }

    @Override
    public int getLayoutType(int localPos) {
        return layout;
    }

    public List<Binder> getBinders() {
        return binders;
    }

    public void setBinders(List<Binder> binders) {
        this.binders = binders;
    }

    public List<? extends Object> getData() {
        return data;
    }

    public void setData(List<? extends Object> data) {
        this.data = data;
    }

    /**
     * Each binder gets its position in the list as its data index, so three binders read data
     * entries 0, 1 and 2. The binder is given the view that ViewBinder resolves for its resource
     * id. The type argument is ignored.
     */
    @Override
    public void bind(int type, View v) {
        App.log().debug(this, "binding view %s, #binders:%s", getLayout(), binders.size());
        int i=0;
        for (Binder b : binders) {
            b.setDataIndex(i++);
            b.bind(getUiContext(), new ViewBinder(v).resovleId(b.getViewResId()), data);
        }
    }
    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getStyleName() {
        return this.styleName; 
    }
    
}
