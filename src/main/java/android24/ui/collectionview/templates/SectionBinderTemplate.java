/*
 * Template that builds a BinderSection from a layout name and a list of binders, with a default
 * item count of 1. The layout name becomes a resource id on first use, and create passes that id,
 * the name as style name, the data and the binder list to the section. Clone makes an independent
 * template with copied binders, while create shares this template's binder objects.
 */
package android24.ui.collectionview.templates;

import android24.ui.collectionview.UiContext;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.ui.sections.Section;

import java.util.ArrayList;
import java.util.List;

public class SectionBinderTemplate extends BaseTemplate {

    String layout;
    /**
     * -1 means unresolved; getLayoutId fills it in from the layout name on first use.
     */
    int layoutId = -1;
    List<Binder> binders = new ArrayList<Binder>();
   
    public SectionBinderTemplate() {
        super(1);
    }
    
    public int getLayoutId() {
        // With an empty layout name, the id stays -1 and the lookup is retried on each call.
        if (layoutId == -1 && StringUtils.isNotEmpty(layout))
            layoutId = App.resByName("layout", layout);
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public List<Binder> getBinders() {
        return binders;
    }

    public void setBinders(List<Binder> binders) {
        this.binders = binders;
    }    
    
    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }


    @Override
    public Section create(UiContext ctx, List<Article> data) {
        // The binder list is passed to the section as is, so every section created from this
        // template mutates the same binder objects when it assigns data indexes.
        BinderSection sec =  new BinderSection();
        // Without a context, the section's UI context stays null; otherwise the section gets the
        // result of ctx.enter().
        if (ctx!=null)
            sec.setUiContext(ctx.enter());
        sec.setLayout(getLayoutId());
        sec.setStyleName(getLayout());
        sec.setData(data);
        sec.setBinders(binders);
        return sec;
    }

    public SectionBinderTemplate newInstance() {
        return new SectionBinderTemplate();
    }

    /**
     * Each binder is cloned, so changing the copy's binders leaves this template's binders
     * untouched.
     */
    @Override
    public SectionBinderTemplate clone() {
        SectionBinderTemplate t = newInstance();
        t.setLayoutId(getLayoutId());
        t.setLayout(getLayout());
        t.setItemCount(getItemCount());
        for (Binder b : getBinders()) {
            t.getBinders().add(b.clone());
        }
        return t;
    }

    /**
     * Configures the wrapped template in place; build returns that same instance.
     */
    public static class Builder {
        
        protected final SectionBinderTemplate tpl;
        
        public Builder(SectionBinderTemplate tpl) {
            this.tpl = tpl;
        }
        
        public Builder() {
            this(new SectionBinderTemplate());
        }
        
        public Builder layoutId(int layoutId) {
            tpl.setLayoutId(layoutId);
            return this;
        }
        
        public Builder layout(String layout) {
            tpl.setLayout(layout);
            return this;
        }
        
        public SectionBinderTemplate build() {
            return tpl;
        }
        
        public Builder addBinder(Binder b) {
            tpl.getBinders().add(b);
            return this;
        }
        
        public Builder binders(List<Binder> binders) {
            tpl.setBinders(binders);
            return this;
        }
                
        public Builder itemCount(int count) {
            tpl.setItemCount(count);
            return this;
        }
    }
}
