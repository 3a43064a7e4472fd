/*
 * Application class. It sets the config type and article flags, registers plugins and push
 * services, and on startup starts three asynchronous loads: map lookup data, municipalities with
 * no wards, and the 2016 map flag. Each getter returns null until its load succeeds.
 */
package za.co.minotia;

import app.Callback;
import app.StringUtils;

import com.miritix.app.App;
import com.miritix.app.config.AppConfigManager;
import com.miritix.cms.Cms;
import com.miritix.CxensePlugin;
import com.miritix.push.ArticlePushPlugin;
import com.miritix.push.PushManager;
import com.miritix.push.PushPluginManager;
import com.miritix.services.Component;
import com.miritix.services.ComponentItem;
import com.miritix.ui.CmsApp;
import com.miritix.ui.articles.ArticleSettings;

import java.util.ArrayList;

import za.co.minotia.config.ElectionsConfig;
import za.co.minotia.stats.StatsFragment;

public class ElectionsApp extends CmsApp {



    public ElectionsApp() {
        super(ElectionsConfig.class);

        AppConfigManager.ALWAYS_UPDATE = true;
        //override article settings
        ArticleSettings.commentsEnabled = false;
        ArticleSettings.favouritesEnabled = false;
        ArticleSettings.shareEnabled = true;
   }
    
    private static final String TAG = ElectionsApp.class.getName();
    
    private String mapLookupData;
    private ArrayList<String> municipalitiesWithNoWards;

	@Override
	public void onCreate() {
		super.onCreate();
        PushManager.sync();

        loadMapLookupData();
        loadMunicipalitiesWithNoWards();
        loadLge2016Enabled();
	}

    public static ElectionsConfig config() {
        return (ElectionsConfig)App.config();
    }

	@Override
	protected void registerPlugins() {
		super.registerPlugins();
		addPlugin(new ElectionsModule());
		addPlugin(new CxensePlugin());
	}

	@Override
	protected void registerServices() {
		super.registerServices();
		// push: the message handlers, and the configured topics as the subscription source
		PushPluginManager push = new PushPluginManager();
		push.addPlugin(new ArticlePushPlugin());
		push.addPlugin(new LiveTickerPushPlugin());
		registerService(push);
		registerService(config().getPushSettings());
		// Template service errors are only logged, so the services registered above stay in place.
		try {
			registerService(config().getTemplateService());
		} catch (Exception e) {
			App.log().error(this,e);
		}
	}
    
    /**
     * Stores the response only when it is non-empty. A failure or empty reply keeps the previous
     * value, which is null at start.
     */
    public void loadMapLookupData() {
        App.log().debug(TAG, "Retrieving LGE map lookup data.");
        ElectionsService.instance().getMapLookupData(new app.Callback<String>(){
            @Override
            public void onResult(String s) {
                if(StringUtils.isNotEmpty(s)) {
                    App.log().debug(TAG, "LGE map lookup data successfully retrieved.");
                    mapLookupData = s;
                }
            }

            @Override
            public void onError(Throwable error) {
                App.log().debug(TAG, "Unsuccessful LGE map lookup data retrieval.");
            }
        });
    }
    
    public String getMapLookupData() {
        return mapLookupData;
    }

    public void loadMunicipalitiesWithNoWards() {
        App.log().debug(TAG, "Retrieving municipalities with no wards data...");
        ElectionsService.instance().getMunicipalitiesWithNoWards(new app.Callback<ArrayList<String>>(){
            @Override
            public void onResult(ArrayList<String> resultSet) {
                // A null result leaves the previous list, or null, in place.
                if(resultSet!=null) {
                    App.log().debug(TAG, "Municipalities with no wards data successfully retrieved.");
                    municipalitiesWithNoWards = resultSet;
                }
            }

            @Override
            public void onError(Throwable error) {
                App.log().debug(TAG, "Unsuccessful Municipalities with no wards data retrieval.");
            }
        });
    }

    public ArrayList<String> getMunicipalitiesWithNoWards() {
        return municipalitiesWithNoWards;
    }

    /**
     * Fetches a CMS component and enables 2016 map data if any item is named Show2016InMaps,
     * ignoring case. Config is updated and the change event fired only when the value differs, so
     * listeners hear changes only. Errors leave the flag untouched.
     */
    public void loadLge2016Enabled() {
        Cms.instance().componentService().getComponent("a3807aab-b817-4555-9022-3072f3dc1e90", new Callback<Component>(){
            @Override
            public void onResult(Component result) {
                boolean show2016 = false;
                for ( ComponentItem item : result.getItems() ) {
                    if ( "Show2016InMaps".equalsIgnoreCase(item.getName()) ) {
                        show2016 = true;
                        break;
                    }
                }
                if( show2016 != config().getMapConfig().isYear2016Enabled()) {
                    config().getMapConfig().setYear2016Enabled(show2016);
                    App.events().trigger(StatsFragment.EVENT_Y2016_CHANGED, null);
                }

                App.log().debug(StatsFragment.class, "set Year2016Enabled %s", show2016);
            }
            @Override
            public void onError(Throwable error) {}
        }, config().componentPreview(), false);
    }

}
