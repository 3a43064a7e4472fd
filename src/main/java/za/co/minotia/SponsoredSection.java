/*
 * A list section whose view is a SponsoredSectionView, which fetches and shows its own sponsor
 * content.
 */
package za.co.minotia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.app.App;
import com.miritix.ui.sections.SimpleSection;

public class SponsoredSection extends SimpleSection {

    public SponsoredSection(){
        // Defaults to the sponsored_section layout with -1 as the subView.
        super(R.layout.sponsored_section, -1);
    }

    public SponsoredSection(int layout, int subView) {
        super(layout, subView);
    }

    @Override
    protected View createView(LayoutInflater inflator, ViewGroup parent) {
        // Ignores the inflater and parent, and builds the view with the context from
        // App.instance().
        return new SponsoredSectionView(App.instance());
    }
}
