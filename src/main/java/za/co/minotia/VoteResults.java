/*
 * Displays the results of one poll: the poll arrives in the fragment's arguments, a header and
 * footer are built from it, and the vote options are then fetched asynchronously with this
 * fragment as the callback. When the result arrives its items fill the list's data source, and
 * each row shows an option title with a VoteIndicator ring that animates from 0 up to that
 * option's percentage. The footer offers cancel and vote buttons, leading back or to the vote
 * form, unless the stored vote flag says the poll has already been voted on.
 */
package za.co.minotia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ListView;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.Cms;
import com.miritix.cms.VoteService;
import com.miritix.services.Article;
import com.miritix.services.VoteItem;
import com.miritix.services.VoteResult;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.nav.NavigationActivity;
import com.miritix.widgets.DataSourceAdapter;

@Layout(R.layout.vote_results)
public class VoteResults extends AsyncFeedbackFragment implements Callback<VoteResult> {

    public static final String ROUTE = "vote/results";

    /**
     * Carries the poll and the isToday flag in the fragment's argument bundle; isToday reads false
     * when it was never set.
     */
    public static class Builder extends Fragment.Builder<VoteResults> {
        private static final String KEY_ARTICLE = "article";
        private static final String KEY_ISTODAY = "isToday";

        public Builder() {
            super();
        }

        public Builder(Bundle args) {
            super(args);
        }

        public VoteResults.Builder article(Article article) {
            put(KEY_ARTICLE, article);
            return this;
        }

        public Article article() {
            return getObject(KEY_ARTICLE, Article.class);
        }

        public boolean isToday() {
            return bundle.getBoolean(KEY_ISTODAY, false);
        }

        public VoteResults.Builder isToday(boolean isToday) {
            bundle.putBoolean(KEY_ISTODAY, isToday);
            return this;
        }
    }

    protected Article article;
    /**
     * Read when the Adapter is constructed, so a different row layout has to be set before
     * afterViewCreated creates it.
     */
    protected int itemLayout = R.layout.vote_result_item;

    @InjectView(R.id.header)
    ViewGroup header;
    @InjectView(R.id.list)
    ListView list;
    @InjectView(R.id.footer)
    ViewGroup footer;
    public Adapter adapter;

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
       
        
        // Must come first, since both createHeader and createFooter read the article.
        article = getArgs().article();
        
        
        createHeader();
        createFooter();

        // The adapter exists before the request is sent, so onResult always has a data source to
        // fill.
        list.setAdapter(adapter = new Adapter(getActivity()));

        new VoteService(Cms.instance()).getVoteOptions(article.getArticleId(), this);

    }

    protected void createHeader() {

        // Inflated with attachToRoot false so the header container's layout params apply, then
        // added explicitly.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.vote_results_header, header,
                false);

        header.addView(view);

        // locate the elements and bind to data
        App.log().debug(this, "isToday %s", getArgs().isToday());
        // The label depends only on the isToday argument, so the same screen reads as today's or a
        // previous poll depending on how it was opened.
        new ViewBinder(view)
                .text(R.id.header, getArgs().isToday() ? "TODAYS POLL" : "PREVIOUS POLL")
                .text(R.id.title, article.getSynopsis());

    }

    @Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }

    @Override
    public VoteResults.Builder getArgs() {
        return (VoteResults.Builder) super.getArgs();
    }

    protected void createFooter() {

        View footerView;
        // add cancel/vote buttons if not already voted
        if (VoteList.hasVoted(article.getArticleId())) {
            
            // Inflated without a parent, so the layout's root gets default layout params when it
            // is added to the footer.
            footerView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.vote_results_footer_already_voted, null);
            footer.addView(footerView);

        } else {

            // With the footer passed as root, this call attaches the buttons and returns the
            // footer itself, which is why the binder can find both buttons inside it.
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.vote_buttons, footer);

            // locate the elements and bind to data
            new ViewBinder(footerView)
                    .text(R.id.btnVoteSecondary, "CANCEL")
                    .text(R.id.btnVotePrimary, "VOTE")
                    .onClick(R.id.btnVoteSecondary, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel simply leaves the screen through the activity's normal back
                            // handling.
                            getActivity().onBackPressed();
                        }
                    })
                    .onClick(R.id.btnVotePrimary, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onVoteClick();
                        }
                    });
        }
    }

    /**
     * Passes this fragment's whole argument bundle to the form builder, so the article and the
     * isToday flag carry over unchanged.
     */
    protected void onVoteClick() {

        ((NavigationActivity) getActivity()).navigateTo(
                "vote/form",
                new VoteForm.Builder(getArguments())
                        .bundle());

    }

    public void bindView(int position, View v, VoteItem item) {
        // intValue drops the fraction, so 66.7 shows as 66%, and each bind restarts the ring from
        // 0.
        Double perc = item.getVotePercentage();
        new ViewBinder(v).text(R.id.title, item.getTitle())
                .view(R.id.image, VoteIndicator.class)
                .setPercentWithAnim(perc.intValue(), 0);
    }

    /**
     * Draws a grey ring, a red arc for the share of votes, and the whole-number percentage
     * centered inside.
     */
    public static class VoteIndicator extends View {

        public VoteIndicator(Context context) {
            super(context);
            init();
        }

        public VoteIndicator(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public VoteIndicator(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        Paint circlePaint;
        Paint textPaint;
        RectF bounds = new RectF();
        Rect textBounds = new Rect();

        int strokeWidth = Units.dp(5);
        int circleBgColor = Color.parseColor("#E2E2E2");
        int circleColor = Color.parseColor("#D52E2E");
        int textColor = Color.parseColor("#D52E2E");
        /**
         * percent is the number printed, while percTemp is the animated value that sets the arc,
         * so the two differ until the animation ends.
         */
        int percent = 0;
        float percTemp = 0;

        void init() {
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(strokeWidth);

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setAntiAlias(true);
            textPaint.setColor(textColor);
            // Text size is 16 scaled by screen density, so a density of 2 gives 32 pixels.
            textPaint.setTextSize((int) (16 * App.instance().getResources().getDisplayMetrics().density));

        }

        /**
         * Tweens percTemp from start to end over 1500 ms, slowing toward the end.
         */
        public class SlideAnimation extends Animation {

            private static final float SPEED = 0.5f;
            private float mStart;
            private float mEnd;

            public SlideAnimation(float start, float end) {
                mStart = start;
                mEnd = end;
                setInterpolator(new DecelerateInterpolator());
                float distance = Math.abs(mEnd - mStart) / SPEED;
                setDuration(1500L);
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // Linear blend of the two endpoints at the eased time: going from 0 to 40, time
                // 0.5 gives 20, which is a 72-degree arc.
                percTemp = ((mEnd - mStart) * interpolatedTime) + mStart;
                // postInvalidate queues a redraw, so onDraw picks up the new percTemp.
                postInvalidate();
            }
        }

        public void setPercentWithAnim(int perc, int prev) {
            App.log().debug(this, "setPercent %s", perc);
            this.percent = perc;
            // Cancels any animation still running on this view, so a rebound row starts again from
            // prev.
            clearAnimation();
            startAnimation(new SlideAnimation(prev, perc));
        }

        /**
         * Changes only the printed number; percTemp is untouched, so the arc does not move and no
         * redraw is requested.
         */
        public void setPercent(int perc) {
            this.percent = perc;
        }

        public int getPercent() {
            return percent;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Insetting by the stroke width on top of the padding keeps the thick stroke, which is
            // centered on the oval's edge, inside the view.
            bounds.set(
                    getPaddingLeft() + strokeWidth,
                    getPaddingTop() + strokeWidth,
                    getMeasuredWidth() - getPaddingRight() - strokeWidth,
                    getMeasuredHeight() - getPaddingBottom() - strokeWidth);

            // draw background
            circlePaint.setColor(circleBgColor);
            canvas.drawArc(bounds, 0, 360, false, circlePaint);

            // draw
            float sweep = 360f * (percTemp / 100f);
            circlePaint.setColor(circleColor);
            // Starting at -90 degrees puts the start of the arc at the top, and it grows
            // clockwise; 25 percent sweeps 90 degrees.
            canvas.drawArc(bounds, -90, sweep, false, circlePaint);

            String text = percent + "%";

            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // drawText takes the baseline, so adding half the text height to the center y centers
            // the text vertically; both halves use integer division.
            int textX = (int) (bounds.centerX() - textBounds.width() / 2);
            int textY = (int) (bounds.centerY() + textBounds.height() / 2);
            canvas.drawText(text, textX, textY, textPaint);

        }

    }

    public class Adapter extends DataSourceAdapter<VoteItem> {
        public Adapter(Context context) {
            super(context, itemLayout);
        }

        @Override
        public void bindView(int position, View v, VoteItem item) {
            // Delegates to the outer bindView, so a subclass of the fragment can change how rows
            // are bound.
            VoteResults.this.bindView(position, v, item);
        }
    }

    @Override
    public boolean showFeedbackAsOverlay() {
        // True only once results are in the list; before that, including before the adapter
        // exists, it is false.
        return adapter != null && adapter.getCount() > 0;
    }

    @Override
    public void onResult(VoteResult result) {
        // Replaces the data source contents with the poll's items, then tells the feedback base
        // class that results arrived.
        adapter.getDataSource().update(result.getItems());
        onResults();
    }

}
