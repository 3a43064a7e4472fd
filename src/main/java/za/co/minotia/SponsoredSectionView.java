/*
 * Shows a "sponsored by" strip filled from a CMS component. init inflates and adds the layout,
 * injects the fields and asks the component service for the component, passing this view as the
 * callback. onResult binds the first item's tagline, name and logo and opens its URL on tap, or
 * removes the content when there is nothing to show. onError only logs.
 */
package za.co.minotia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.services.Component;
import com.miritix.services.ComponentItem;
import com.miritix.ui.CmsApp;
import com.miritix.ui.articles.ViewBinder;

public class SponsoredSectionView extends FrameLayout implements Callback<Component> {
    @InjectView
    TextView sponsored_by_label;

    @InjectView
    TextView sponsored_by;

    @InjectView
    ImageView sponsored_by_logo;


    /**
     * The CMS id of the component that holds the sponsor entry.
     */
    private static String COMPONENT_ID ="3d43445f-8514-4d87-b4b2-649ccc5c8952";
    private View mainView;


    public SponsoredSectionView(Context context) {
        super(context);
        init();
    }

    public SponsoredSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SponsoredSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mainView = inflate(getContext(), R.layout.sponsored_section, null);
        addView(mainView);
        InjectionUtils.injectView(this);

        // Every constructor makes this request, so each instance fetches on its own.
        Cms.instance().componentService().getComponent(COMPONENT_ID,this,false, true);

    }

    @Override
    public void onResult(final Component component) {
        try{
        if(component !=null){
            // Only the first item is used; any later items are ignored.
            if(component.getItems().size()>0){

                final ComponentItem item = component.getItems().get(0);
                if (item !=null){

                    // property1 holds the tagline, and the item's name holds the sponsor text.
                    final String sponsoredTagline = item.getProperty1();
                    final String sponsoredBy = item.getName();

                    new ViewBinder(mainView)
                            .text(R.id.sponsored_by_label,sponsoredTagline)
                            .text(R.id.sponsored_by,sponsoredBy)
                            .image(R.id.sponsored_by_logo,item.getCdnUrl())
                            .onClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens the item's URL from whichever activity is current at
                                    // tap time.
                                    CmsApp.instance().openBrowser(item.getUrl(),App.currentActivity());
                                }
                            });
                } else{
                    // Removing the children clears the inflated strip and leaves an empty frame.
                    removeAllViews();
                }

            }else{
                removeAllViews();
            }
        } else{
            removeAllViews();
        }
        }catch (Exception e){
            // Any exception while binding hides the whole view.
            setVisibility(GONE);
        }
    }

    @Override
    public void onError(Throwable error) {
        // After a failed request the layout stays as inflated, with no content bound.
        Log.e("SponsoredSectionView","Error occured");
    }

}
