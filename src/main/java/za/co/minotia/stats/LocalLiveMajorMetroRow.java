/*
 * Shows one metro municipality as a list row in live local results, with its leading party's name,
 * icon and vote percentage, and passes taps to a MajorMetroListener. The listener and context are
 * held through weak references, so a tap is dropped once the listener has been garbage-collected.
 * bindView stores the MetroPartyResult as the view's tag, and onClick reads it back from the
 * tapped view rather than from the field.
 */
package za.co.minotia.stats;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.miritix.MetroLeader;
import com.miritix.MetroPartyResult;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SimpleSection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import za.co.minotia.R;

public class
        LocalLiveMajorMetroRow extends SimpleSection implements View.OnClickListener {
    private static final String TAG = LocalLiveResultsFragment.class.getName();
    int layout;
    boolean showLine;
    protected MetroPartyResult metroPartyResult;
    private WeakReference<Context> contextRef;
    private WeakReference<MajorMetroListener> majorMetroListenerRef;

    /**
     * Uses the default major-metro row layout.
     */
    public LocalLiveMajorMetroRow(MajorMetroListener majorMetroListener, MetroPartyResult metroPartyResult, boolean showLine, Context ctx) {
        this(R.layout.stats_local_major_metro_results_row, majorMetroListener, metroPartyResult, showLine, ctx);
    }

    public LocalLiveMajorMetroRow(int layout, MajorMetroListener majorMetroListener, MetroPartyResult metroPartyResult, boolean showLine, Context ctx) {
        super(layout, View.NO_ID);
        this.metroPartyResult = metroPartyResult;
        this.setShowLine(showLine);
        this.contextRef = new WeakReference<Context>(ctx);
        this.majorMetroListenerRef = new WeakReference<>(majorMetroListener);
    }

    @Override
    public void bindView(int position, View view) {
        // The leader at index 0 is taken as the one to show; the order comes from getLeaders.
        ArrayList<MetroLeader> metroLeaders = this.metroPartyResult.getLeaders();
        // A metro with no leaders shows its name with no party, and is tapped like the others.
        if (metroLeaders != null && metroLeaders.size() != 0) {
            MetroLeader metroLeaderFirst = metroLeaders.get(0);
            new ViewBinder(view)
                    .text(R.id.partyName, metroLeaderFirst.getParty())
                    .onClick(this)
                    .text(R.id.metro_abbr, this.metroPartyResult.getMunicipalityId())
                    .text(R.id.metro_name, this.metroPartyResult.getMunicipalityDisplayName())
                    .text(R.id.percentage, StatsUtils.formatPerc(metroLeaderFirst.getPercOfVotes()))
                    .image(R.id.partyIcon, StatsUtils.getPartyIcon(metroLeaderFirst.getParty()))

                    .visibility(R.id.line, this.isShowLine());
            // The tag is what onClick passes on, so a reused view carries the result of the row
            // last bound to it.
            view.setTag(this.metroPartyResult);
        } else {
            new ViewBinder(view)
                    .text(R.id.partyName, "")
                    .onClick(this)
                    .text(R.id.metro_abbr, this.metroPartyResult.getMunicipalityId())
                    .text(R.id.metro_name, this.metroPartyResult.getMunicipalityDisplayName())
                    .text(R.id.percentage, "")
                    .image(R.id.partyIcon, 0)
                    .visibility(R.id.line, this.isShowLine());
            view.setTag(this.metroPartyResult);
        }
    }

    public boolean isShowLine() {
        return showLine;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "Major metro selected.");
        // If the listener has been collected, get returns null and the tap is only logged.
        if (this.majorMetroListenerRef != null) {
            MajorMetroListener majorMetroListener = majorMetroListenerRef.get();
            if (null != majorMetroListener) {
                // The cast relies on bindView having set a MetroPartyResult as the tag in both
                // branches.
                majorMetroListener.onMajorMetroSelected((MetroPartyResult) v.getTag());
            }
        }

    }
}
