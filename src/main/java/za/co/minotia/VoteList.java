/*
 * Shows a list of polls headed by a sponsored row and a header for the first poll, which is opened
 * as today's poll, followed by one row per poll. The inner Adapter shifts positions by one so that
 * rows 0 and 1 both map to poll 0, and it picks the view type, view and binding for each position.
 * Taps on the header buttons open the vote form or the results for poll 0, and taps on other rows
 * open results. Whether a poll was voted on is kept in preferences under a per-poll key, and a bus
 * event received while the fragment is started makes the list rebind.
 */
package za.co.minotia;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import app.EventBus;
import app.data.DataSource;

import com.miritix.app.App;
import com.miritix.cms.DateFormatting;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.articles.ArticleGrid;
import com.miritix.ui.articles.ArticleGridAdapter;
import com.miritix.ui.articles.ArticleList;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.nav.NavigationActivity;

public class VoteList extends ArticleList {

    private Adapter    adapter;

    public static class Builder extends ArticleGrid.Builder {
        public Builder() {
            super();
        }

        public Builder(Bundle args) {
            super(args);
        }
    }

    /**
     * Rebinds every visible row when a vote is recorded, so the tick icon, the "You've Voted" text
     * and the header's vote button pick up the new preference value; it does nothing if no adapter
     * has been made yet.
     */
    EventBus.Listener onVoteListener = new EventBus.Listener() {
        @Override
        public void onEvent(String key, Object sender) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    View.OnClickListener voteClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Item 0 is the first poll, the one shown in the header, so the form is opened for it
            // with isToday set.
            Article poll = (Article) adapter.getItem(0);
            ((NavigationActivity) getActivity()).navigateTo("vote/form",
                    new VoteForm.Builder()
                            .article(poll)
                            .isToday(true)
                            .bundle());
        }
    };

    View.OnClickListener viewResultsClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same first poll as the vote button, opened on the results screen instead.
            Article poll = (Article) adapter.getItem(0);
            ((NavigationActivity) getActivity()).navigateTo(VoteResults.ROUTE,
                    new VoteResults.Builder()
                            .article(poll)
                            .isToday(true)
                            .bundle());
        }
    };

    @Override
    public BaseAdapter createAdapter(DataSource<Article> ds) {
        adapter = new Adapter(getActivity(), ds);
        return adapter;
    }

    @Override
    public void onResult(EntityList<Article> result) {
        super.onResult(result);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop with the same listener instance, so vote
        // events refresh the list only while the fragment is started.
        App.events().on("vote/form/events/voted", onVoteListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.events().un("vote/form/events/voted", onVoteListener);
    }

    public class Adapter extends ArticleGridAdapter {

        public Adapter(Context context, DataSource<Article> ds) {
            super(context, ds, R.layout.vote_list_item);
        }

        /**
         * One row more than there are polls: the sponsored row and the header (poll 0) come
         * first, then the row at position p shows poll p - 1.
         */
        @Override
        public int getCount() {
            int count = super.getCount();
            // With no polls the count stays 0, so neither the sponsored row nor the header shows;
            // 3 polls give 4 rows.
            return count == 0 ? 0 : count + 1;
        }

        @Override
        public Object getItem(int position) {
            // Positions 0 and 1 both resolve to poll 0, and position 3 resolves to poll 2.
            return super.getItem(position == 0 ? 0 : position - 1);
        }

        @Override
        public void bindView(int position, View v, Article item) {

            if (position == 0) {
                // sponsored section, nothing to bind
            } else if (position == 1) {

                // The header always binds poll 0, the same item that voteClick and
                // viewResultsClick read when tapped.
                Article poll = (Article) adapter.getItem(0);
                bindTodaysPoll(v, poll);
            } else {

                // Read from preferences on every bind, so a notifyDataSetChanged is enough to
                // refresh the label, icon and color.
                boolean hasVoted = hasVoted(item.getArticleId());

                new ViewBinder(v)
                        .text(R.id.title, item.getSynopsis())
                        .text(R.id.pubdate, DateFormatting.timeAgo(item.getDisplayDate()))
                        .textView(R.id.voteInfo)
                        .iconLeft(
                                hasVoted ? R.drawable.votes_tick_voted : R.drawable.votes_tick)
                        .text(hasVoted ? "You've Voted" : "Vote Now")
                        .color(
                                App.color(hasVoted ? R.color.btnTextChecked
                                        : R.color.btnTextDisabled));

            }

        }

        /**
         * The primary vote button is shown only while poll 0 has no stored vote; the secondary
         * button opens its results either way.
         */
        private void bindTodaysPoll(View v, Article item) {

            new ViewBinder(v)
                    .text(R.id.title, item.getSynopsis())
                    .view(R.id.btnVotePrimary)
                    .visibility(!hasVoted(item.getArticleId()))
                    .onClick(voteClick)
                    .end()
                    .onClick(R.id.btnVoteSecondary, viewResultsClick);

        }

        @Override
        public View createView(int position, Article item) {
            if (position == 0)
                return new SponsoredSectionView(getContext());
            else if (position == 1)
                return inflate(R.layout.vote_list_header);
            else
                return super.createView(position, item);
        }

        @Override
        public int getViewTypeCount() {
            // Two extra types, one for the sponsored row and one for the header, so the list never
            // recycles either of them as a poll row.
            return super.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The sponsored row takes the highest type and the header the next; with a parent
            // count of 1 that gives types 2 and 1, leaving type 0 for poll rows.
            if (position == 0)
                return getViewTypeCount() - 1;
            else if (position == 1)
                return getViewTypeCount() - 2;
            else
                return super.getItemViewType(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // The sponsored row at position 0 opens no poll.
        if (position == 0)
            return;
        // The adapter's shift applies here too, so position 2 opens poll 1 and position 1 opens
        // poll 0.
        Article item = (Article) l.getAdapter().getItem(position);

        // isToday is true only for a click on the header at position 1, which shows today's poll.
        App.log().debug(this, "isToday? %s", position == 1);

        ((NavigationActivity) this.getActivity()).getNavigationController().navigateTo(
                VoteResults.ROUTE, new VoteResults.Builder()
                        .article(item)
                        .isToday(position == 1)
                        .bundle());

    }

    public static boolean hasVoted(String pollId) {
        // The stored flag defaults to false, so a poll that was never recorded counts as not
        // voted; poll id "42" is kept under "poll_42".
        return App.prefs().get(key(pollId), false);
    }

    public static void updateVoted(String pollId, boolean voted) {
        // Writes the same key that hasVoted reads, so the row bindings show the new state on their
        // next bind.
        App.prefs().set(key(pollId), voted);
    }

    private static String key(String articleId) {
        return "poll_" + articleId;
    }

}
