package com.miritix.ui.cms;

import com.miritix.ads.AdConfig;
import com.miritix.app.App;
import com.miritix.app.config.AppConfig;
import com.miritix.cms.CmsCategory;
import com.miritix.push.PushConfigSettingList;
import com.miritix.ui.config.Routes;

import java.util.ArrayList;

/**
 * The config of a CMS app: its categories, routes, push topics and article settings. The service
 * address and credentials come from the app (svcUrl, serviceUsername, servicePassword).
 */
public class CmsAppConfig extends AppConfig {

    private ArrayList<CmsCategory> categories = new ArrayList<>();
    private PushConfigSettingList pushSettings = new PushConfigSettingList();
    private boolean useNewArticleTemplate = true;
    private boolean loadLargeImagesInCategory;

    public ArrayList<CmsCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<CmsCategory> categories) {
        this.categories = categories;
    }

    /** The category with this id, or null. */
    public CmsCategory category(String id) {
        for (CmsCategory c : categories)
            if (c.getId() != null && c.getId().equals(id))
                return c;
        return null;
    }

    /** Adds the category, replacing one with the same id. */
    public void addCategory(CmsCategory category) {
        CmsCategory old = category(category.getId());
        if (old != null)
            categories.remove(old);
        categories.add(category);
    }

    /** The app's route table; apps with routes override this. */
    public Routes getRoutes() {
        return null;
    }

    /** The ad zones; apps with ads override this. */
    public AdConfig getAdConfig() {
        return null;
    }

    public PushConfigSettingList getPushSettings() {
        return pushSettings;
    }

    public void setPushSettings(PushConfigSettingList pushSettings) {
        this.pushSettings = pushSettings;
    }

    public boolean getUseNewArticleTemplate() {
        return useNewArticleTemplate;
    }

    public void setUseNewArticleTemplate(boolean useNewArticleTemplate) {
        this.useNewArticleTemplate = useNewArticleTemplate;
    }

    public boolean loadLargeImagesInCategory() {
        return loadLargeImagesInCategory;
    }

    public void setLoadLargeImagesInCategory(boolean loadLargeImagesInCategory) {
        this.loadLargeImagesInCategory = loadLargeImagesInCategory;
    }

    public boolean isPhone() {
        return !App.isTablet();
    }

    public String svcUrl() {
        return null;
    }

    public String serviceUsername() {
        return null;
    }

    public String servicePassword() {
        return null;
    }
}
