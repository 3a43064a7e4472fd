/*
 * Lets the user pick a province from a list and saves the choice on submit. The current selection
 * is read from Ugc on creation, marked with a check icon, and changed by tapping rows. Submitting
 * sends it with Ugc.setLocation. On success the dialog closes and the parent implementing
 * OnLocationSet receives the new value; on a false result or an error it stays open with a
 * temporary message.
 */
package za.co.minotia.ugc;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.Callback;
import app.data.ChangeEvent;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.widgets.DataSourceAdapter;

import java.util.ArrayList;

import za.co.minotia.ElectionsApp;
import za.co.minotia.R;
import za.co.minotia.config.ElectionsConfig.Province;

@Layout(R.layout.ugc_location_picker)
public class LocationPickerFragment extends AsyncFeedbackFragment implements Callback<ArrayList<Province>> {

    @InjectView(R.id.list)
    ListView list;

    private DataSourceAdapter<Province> adapter;
    /**
     * Selected province id as a string; bindView compares each row's id against it to place the
     * check icon.
     */
    String location = "";
    
	@Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }

    @Override
    public Builder getArgs() {
        return (Builder)super.getArgs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        location = Ugc.getLocation();
        App.log().debug(this, "isModal: %s", getArgs().isModal());
        setDialogProxy(new FullScreenDialog().title("Set your location").onSubmit(onSubmit).isModal(getArgs().isModal()));
        setCancelable(!getArgs().isModal());
    }

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        adapter = new DataSourceAdapter<Province>(getActivity(), R.layout.li_text){

            @Override
            public void bindView(int index, View view, Province item) {
                // The row matching the current selection gets the accept icon on the right; every
                // other row passes 0.
                new ViewBinder.TextViewBinder(view, null)
                .text(item.getName())
                .iconRight(item.getId().equals(location) ? R.drawable.ic_navigation_accept : 0);
            }
        };

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                location = ((Province)av.getItemAtPosition(position)).getId().toString();
                // Signals an UPDATE on the data source so the rows are bound again against the new
                // selection, which moves the icon.
                adapter.getDataSource().fireChanged(ChangeEvent.UPDATE);
            }
        });
        // Provinces come from local config, so the list is filled synchronously through the same
        // onResult that serves as the callback.
        onResult(ElectionsApp.config().getProvinces());
    }

    @Override
    public boolean showFeedbackAsOverlay() {
        // True only once the adapter exists and holds at least one row; before that, the method
        // returns false.
        return (adapter != null && adapter.size() > 0);
    }

    View.OnClickListener onSubmit = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The saving state is shown before the request is sent, and the dialog stays open
            // until the callback answers.
            setState(AsyncFeedbackView.FeedbackState.Loading, "Saving...", null);
            Ugc.setLocation(location, new Callback<Boolean>() {
                private String failMessage = "Communication with server failed please try again";
                @Override
                public void onResult(Boolean result) {
                    if (result) {
                        setState(AsyncFeedbackView.FeedbackState.Hidden);
                        // After dismissing, the parent implementing OnLocationSet, such as the
                        // passport screen, receives the saved id.
                        dismiss();
                        getParent(LocationPickerFragment.OnLocationSet.class).onLocationSet(location);
                    }

                    else {
                        // A false result is handled like an error: a temporary message, with the
                        // picker left open for another try.
                        setTempState(AsyncFeedbackView.FeedbackState.Error, failMessage);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    App.log().error(FeelPickerFragment.class, error);
                    setTempState(AsyncFeedbackView.FeedbackState.Error, failMessage);
                }
            });
        }
    };

    @Override
    public void onResult(ArrayList<Province> result) {
        // An empty list switches to the no-results feedback state; the adapter is updated either
        // way.
        if (result.size() > 0)
            onResults();
        else
            onNoResults();
        adapter.getDataSource().update(result);
    }


    /**
     * Implemented by whoever opens this picker; it is called only after a successful save, with
     * the province id.
     */
    public interface OnLocationSet {
        public void onLocationSet(String location);
    }
	public static class Builder extends com.miritix.app.Fragment.Builder<LocationPickerFragment>
	{
		private static final String KEY_MODAL = "modal";
		
		public Builder() {
		}
		
		public Builder(Bundle bundle) {
			super(bundle);
		}

	    public boolean isModal(){
	        return bundle.getBoolean(KEY_MODAL);
	    }
	    
	    public Builder isModal(boolean isModal){
	        bundle.putBoolean(KEY_MODAL, isModal);
	        return this;
	    }

	}

}
