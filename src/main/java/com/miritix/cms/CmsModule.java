/*
 * Registers the CMS module with the app. It maps the type names used in the JSON config onto route
 * and sidebar classes. It also places the fragment-view route at the front of the route list when
 * the app is created.
 */
package com.miritix.cms;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.SimplePlugin;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.Sidebar;
import com.miritix.ui.WebBrowser;
import com.miritix.ui.config.ArticleRoute;
import com.miritix.ui.config.ArticleSearchRoute;
import com.miritix.ui.config.CmsCategoryRoute;
import com.miritix.ui.config.DeepLinkRoute;
import com.miritix.ui.config.FeedbackRoute;
import com.miritix.ui.config.SectionRoute;
import com.miritix.ui.config.WebViewRoute;
import com.miritix.ui.nav.NavigationController;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;

public class CmsModule extends SimplePlugin {

	@Override
	public void onCreateConfigJsonMapper(ObjectMapper mapper) {
		super.onCreateConfigJsonMapper(mapper);

		// Each name is the type id that the config JSON uses for that class. For example,
		// "category" is read as a CmsCategoryRoute.
		mapper.registerSubtypes(
				new NamedType(SectionRoute.class, "section"),
				new NamedType(CmsCategoryRoute.class, "category"),
				new NamedType(ArticleRoute.class, "article"),
				new NamedType(ArticleSearchRoute.class, "article.search"),
				new NamedType(WebViewRoute.class, "webview"),
				new NamedType(WebBrowser.class, WebBrowser.ROUTE),
				new NamedType(DeepLinkRoute.class, "deeplink"),
				new NamedType(FeedbackRoute.class, "feedback"),	
				new NamedType(FragmentViewActivity.Route.class, FragmentViewActivity.Route.ROUTE)			
		);
		NavigationController.init();
		
		// Registered without explicit names, so Jackson takes each type id from the class's own
		// annotation or its default naming.
		mapper.registerSubtypes(
                Sidebar.SimpleItem.class,
                Sidebar.SimpleHeader.class
                );
	}
	
	@Override
	public UiLifecycle appLifecycle() {
		return new SimpleLifecycle() {
			@Override
			public void onCreate(UiLifecycleController container) {
				super.onCreate(container);
				
				// Inserting at index 0 puts this route ahead of every route loaded from config.
				CmsApp.config().getRoutes().add(0, new FragmentViewActivity.Route());
			}
		};
	}

}
