/*
 * A tablet-only strip that shows a title and a row of partner links fetched from a CMS component.
 * On other devices init does nothing and the view stays empty. On tablets it inflates
 * koosbar_layout at a height of 36dp, injects its child views, and requests the component whose ID
 * is in the koosbarComponentID string. The view itself receives the result as the Callback: the
 * title comes from the first item, and one clickable entry is added for each second-level item of
 * the second.
 */
package com.miritix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.Callback;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.services.Component;
import com.miritix.services.ComponentItem;
import com.miritix.ui.articles.ViewBinder;

public class KoosBar extends FrameLayout implements Callback<Component> {

    private View mainContainer;
    @InjectView
    private LinearLayout koosBarItemContainer;
    @InjectView
    private TextView koosbarTitle;

    public KoosBar(Context context) {
        super(context);
        init();
    }


    public KoosBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public KoosBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        if (App.isTablet()) {
            inflateMainLayout();
            loadPartnerList();
        }

    }


    private void inflateMainLayout() {

        // Inflated without a parent, so the width and height are set by hand below.
        mainContainer   = inflate(getContext(), R.layout.koosbar_layout, null);
        float density   =  getResources().getDisplayMetrics().density;
        // 36dp converted to pixels and rounded up: density 1.5 gives 54, and density 2.625 gives
        // 94.5, which becomes 95.
        int  height     = (int) Math.ceil(36 * density);
        mainContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        addView(mainContainer);
        // Runs after the layout is added so the @InjectView fields can be found among this view's
        // children. On phones this never runs, and onResult is never triggered either.
        InjectionUtils.injectView(this);

    }


    private void loadPartnerList() {
        // This view is passed as the callback, so the outcome arrives in onResult or onError.
        Cms.instance().componentService().getComponent(getResources().getString(R.string.koosbarComponentID), this, false, true);
    }

    private View createItem(String title, String iconURL, final String url){
        View container = inflate(getContext(), R.layout.koosbar_item, null);
        new ViewBinder(container)
                .text(R.id.text, title)
                .image(R.id.icon, iconURL)
                .onClick(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap opens the partner's URL in a browser through the app-level helper.
                        CmsApp.instance().openBrowser(url,getContext());
                       }
                });
        return container;
    }

    @Override
    public void onResult(Component rootComponent) {
        if(rootComponent != null){
            // Expects at least two items: index 0 carries the bar title, and index 1 holds the
            // partners as its second-level items.
            ComponentItem rootItem = rootComponent.getItems().get(0); // koosBar container properties
            koosbarTitle.setText(rootItem.getText());
            ComponentItem itemsContainer = rootComponent.getItems().get(1); // koosBar items container
            for(ComponentItem partner : itemsContainer.getSecondLevelItems()){
                // The icon prefers the CDN URL and falls back to property1 when the CDN URL is
                // empty.
                koosBarItemContainer.addView(createItem(partner.getName(), StringUtils.isEmpty(partner.getCdnUrl()) ? partner.getProperty1() : partner.getCdnUrl(),partner.getUrl()));
            }
        }
    }

    @Override
    public void onError(Throwable error) {
    }
}
