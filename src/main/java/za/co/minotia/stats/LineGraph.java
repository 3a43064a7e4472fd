/*
 * Draws one filled bar in the paint colour whose width is a percentage of the view's width, so a
 * row of these can act as a simple horizontal bar chart. onDraw builds the rectangle from the view
 * padding and the current percentage, then shrinks it by any padding the background drawable
 * reports. The setters store the new value, schedule a redraw and return the view so calls can be
 * chained.
 */
package za.co.minotia.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class LineGraph extends View {
	Paint paint;

	/**
	 * Until a setter runs, the bar is drawn at half width.
	 */
	private double percentage = 50.0;
	Rect rect;
	private Rect paddingRect;

	public LineGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineGraph(Context context) {
		super(context);
		init();
	}

	private void init() {
		rect = new Rect();
		paddingRect = new Rect();
		paint = new Paint();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		rect.top = getPaddingTop();
		rect.left = getPaddingLeft();
		rect.bottom = getMeasuredHeight() - getPaddingBottom();
		// Only the right edge is scaled: a 200 px wide view with no right padding at 25 percent
		// gets right = (200 - 0) * 0.25 = 50.
		rect.right = (int) ((getMeasuredWidth() - getPaddingRight()) * (getPercentage() / 100));

		Drawable bg = getBackground();
		// getPadding fills paddingRect and reports whether the background has padding; only then
		// is the bar inset on all four sides.
		if (bg != null && bg.getPadding(paddingRect)) {
			rect.top += paddingRect.top;
			rect.bottom -= paddingRect.bottom;
			rect.left += paddingRect.left;
			rect.right -= paddingRect.right;
		}

		canvas.drawRect(rect, paint);
	}

	public double getPercentage() {
		return percentage;
	}

	public LineGraph setPercentage(Double percentage) {
		// A null percentage is drawn as an empty bar (zero width).
		if (percentage == null) percentage = 0.0;
		this.percentage = percentage.doubleValue();
		// postInvalidate only schedules the redraw, so the setters can also be called from a
		// thread other than the UI thread.
		postInvalidate();

		return this;
	}

	public LineGraph setPercentage(double percentage) {
		this.percentage = percentage;
		postInvalidate();

		return this;
	}

	public int getColor() {
		return paint.getColor();
	}

	public LineGraph setColor(int color) {
		paint.setColor(color);
		postInvalidate();

		return this;
	}


}
