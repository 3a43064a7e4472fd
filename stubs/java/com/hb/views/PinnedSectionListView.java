// Stand-in for PinnedSectionListView (com.hb.views, not served by any registry): a ListView that
// draws the header of the section at the top of the list over its first rows, pushed up by the
// next header as it arrives. A row is a header when its view type is pinned by the adapter.
package com.hb.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener delegate;
    private View pinned;
    private int pinnedPosition = -1;
    private int translateY;
    private ListAdapter observed;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            clearPinned();
        }

        @Override
        public void onInvalidated() {
            clearPinned();
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (delegate != null)
                    delegate.onScrollStateChanged(view, state);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (delegate != null)
                    delegate.onScroll(view, first, visible, total);
                update(first, visible);
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        delegate = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observed != null)
            observed.unregisterDataSetObserver(observer);
        observed = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        clearPinned();
        super.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed)
            pinnedPosition = -1;
        update(getFirstVisiblePosition(), getChildCount());
    }

    private void clearPinned() {
        pinned = null;
        pinnedPosition = -1;
    }

    private boolean isPinned(ListAdapter a, int position) {
        return ((PinnedSectionListAdapter) a).isItemViewTypePinned(a.getItemViewType(position));
    }

    private void update(int first, int visible) {
        ListAdapter a = getAdapter();
        // An adapter that is not a PinnedSectionListAdapter just leaves nothing pinned here.
        if (!(a instanceof PinnedSectionListAdapter) || visible == 0 || first >= a.getCount()) {
            clearPinned();
            return;
        }
        int section = first;
        while (section >= 0 && !isPinned(a, section))
            section--;
        View firstChild = getChildAt(0);
        if (section < 0 || (section == first && firstChild != null && firstChild.getTop() >= getPaddingTop())) {
            clearPinned();
            invalidate();
            return;
        }
        if (section != pinnedPosition || pinned == null) {
            pinned = a.getView(section, null, this);
            pinnedPosition = section;
            ViewGroup.LayoutParams lp = pinned.getLayoutParams();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int hSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinned.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), hSpec);
            pinned.layout(0, 0, pinned.getMeasuredWidth(), pinned.getMeasuredHeight());
        }
        translateY = 0;
        for (int i = 1; i < visible && first + i < a.getCount(); i++) {
            if (first + i > section && isPinned(a, first + i)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() - getPaddingTop() < pinned.getHeight())
                    translateY = next.getTop() - getPaddingTop() - pinned.getHeight();
                break;
            }
        }
        invalidate();
    }

    /** Stand-in only: the adapter position of the header now pinned, or -1. */
    public int getPinnedPosition() {
        return pinned != null ? pinnedPosition : -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn without the shadow that the real view draws below it.
        super.dispatchDraw(canvas);
        if (pinned != null) {
            int save = canvas.save();
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + pinned.getWidth(),
                    getPaddingTop() + pinned.getHeight() + translateY);
            canvas.translate(getPaddingLeft(), getPaddingTop() + translateY);
            // The pinned header is only drawn here, so touches reach the rows beneath it; the real
            // view passes taps on the pinned header to that header.
            drawChild(canvas, pinned, getDrawingTime());
            canvas.restoreToCount(save);
        }
    }
}
