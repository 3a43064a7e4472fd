/*
 * A vote screen built on VoteResults that shows the same article and list, but as single-choice
 * option rows. onVoteClick sends the checked option to VoteService. On success it marks the
 * article as voted, refreshes the results, fires EVENT_VOTE with the chosen item and moves to
 * "vote/results", either back to it or forward with the same arguments.
 */
package za.co.minotia;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.Callback;

import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.cms.VoteService;
import com.miritix.services.VoteItem;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.nav.NavigationActivity;
import com.miritix.ui.nav.NavigationController;

public class VoteForm extends VoteResults {

    /**
     * Event name fired with the VoteItem after a vote succeeds.
     */
    public static final String EVENT_VOTE = "vote/form/events/voted";
    public static final String ROUTE = "vote/form";


    /**
     * Same builder as VoteResults; the bundle constructor passes its arguments on.
     */
    public static class Builder extends VoteResults.Builder {

        public Builder() {

        }

        public Builder(Bundle bundle) {
            super(bundle);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so rows use the option layout in place of any value set there.
        itemLayout = R.layout.vote_option_item;
    }
    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        // The options are picked one at a time; onVoteClick reads the checked position.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    protected void onVoteClick() {
        // -1 when nothing is checked, in which case nothing is sent.
        final int sel = list.getCheckedItemPosition();
        App.log().debug(this, "vote selected %s", sel);
        if (sel >= 0) {
            // The article id and item are captured now for use in the callback.
            final String articleId = article.getArticleId();
            final VoteItem item = (VoteItem) list.getAdapter().getItem(sel);

            // Loading shows while the request is out.
            setState(AsyncFeedbackView.FeedbackState.Loading);
            new VoteService(Cms.instance()).addVote(item.getCmsArticleVoteOptionId().toString(), new Callback<Void>() {
                @Override
                public void onResult(Void result) {
                    // Records the vote for this article, then refreshes the results and tells
                    // listeners.
                    VoteList.updateVoted(articleId, true);
                    onResults();
                    App.events().trigger(EVENT_VOTE, item);
                    // Left before the vote came back: the vote is kept, there is nowhere to go on.
                    if (getActivity() == null)
                        return;

                    NavigationController controller = ((NavigationActivity) getActivity()).getNavigationController();

                    // If the previous location was "vote/results" it navigates back there;
                    // otherwise it opens "vote/results" forward with this screen's arguments.
                    if (controller.fromLocation() != null && controller.fromLocation().path.equals("vote/results")) {
                        App.log().debug(VoteForm.this, "came from VoteResults from navigating back...");
                        controller.navigateBack();
                    } else {
                        App.log().debug(VoteForm.this, "came from %s navigating to %s", controller.fromLocation(), "vote/results");
                        controller.navigateTo("vote/results", getArguments());
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // Routes the failure to the screen's own error handling, while the screen is
                    // still there.
                    if (getActivity() != null)
                        VoteForm.this.onError(error);
                }
            });
        }
    }

    @Override
    public void bindView(int index, View view, VoteItem item) {
        // Each row shows only the option's title.
        new ViewBinder(view).text(R.id.item, item.getTitle());
    }
}
