/*
 * Base for templates read by Jackson, where the type property selects the class: AdTemplate is
 * registered by name, and a missing type id falls back to SectionBinderTemplate. The base only
 * holds an item count and returns no section, leaving section creation to subclasses.
 */
package android24.ui.collectionview.templates;

import android24.ui.collectionview.Template;
import android24.ui.collectionview.UiContext;
import android24.ui.collectionview.templates.ads.AdTemplate;

import com.miritix.services.Article;
import com.miritix.ui.sections.Section;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property="type", defaultImpl=SectionBinderTemplate.class, include=JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({ 
    @JsonSubTypes.Type(AdTemplate.class)
})
public class BaseTemplate implements Template<Article> {

    String type;
    private int itemCount;

    @Override
    public int getItemCount() {
        return itemCount;
    }
    
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
    
    // Subclasses supply their default count, for example SectionBinderTemplate passes 1.
    public BaseTemplate(int defaultItemCount) {
        this.itemCount = defaultItemCount;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public Section create(UiContext ctx, List<Article> data) {
        return null;
    }
 
}
