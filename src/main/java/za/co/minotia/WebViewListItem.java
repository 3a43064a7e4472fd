/*
 * Wraps a WebView so it can sit inside a scrolling parent. On each touch it decides whether the
 * parent may take over the gesture. A vertical drag stays with the page while there is more
 * content in that direction and goes to the parent at the ends. draw records the view's bounds,
 * and onTouchEvent checks them together with the first touch position and the time of the last
 * event. It also logs each loadUrl and offers zoomOutFully.
 */
package za.co.minotia;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.miritix.app.App;

public class WebViewListItem extends WebView {

	public WebViewListItem(Context context) {
		super(context);
	}

	public WebViewListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void loadUrl(String url) {
		synchronized (this) {
			super.loadUrl(url);
			App.log().debug(this, "LOADING Url Webview : " + url);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void zoomOutFully() {

		// Sets the initial scale to 100 percent. On API 11 and up the view's own scale is also
		// reset to 1.
		this.setInitialScale(100);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			this.setScaleX(1.0f);
			this.setScaleY(1.0f);

		}

		this.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		// zoomOut returns true while it can still zoom. attempts is counted only after each
		// success, so there are at most 11 calls.
		int attempts = 0;
		while (this.zoomOut() && ++attempts <= 10)
			;

	}

	/**
	 * Y of the touch that began the gesture, or -1 before the first touch. It is set only when a
	 * gesture begins, not on every move.
	 */
	private float touchY = -1;
	long lastTime = -1;
	/**
	 * Empty until the first draw, so until then every single-finger touch counts as outside.
	 */
	private Rect hitRect = new Rect(0, 0, 0, 0);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = false;

		int pointerCount = event.getPointerCount();

		if (pointerCount == 1) {
			// Outside the bounds, the parent may intercept. The event is not passed to the
			// WebView, so onTouchEvent returns false.
			if (!hitRect.contains((int) event.getX(), (int) event.getY())) {
				App.log().debug(this, "touch went outside");
				getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				boolean doProcess = false;
				int contentHeight = (int) scaledContentHeight();
				int scrolledY = getScrollY();

				// An event within 300 ms of the last one counts as the same drag. Otherwise the
				// touch starts over: the view claims it and stores its y.
				if (touchY != -1 && (System.currentTimeMillis() - lastTime <= 300)) {

					if (touchY > event.getY()) { // Scrolling up.

						// For example, with content 2000 px tall, scrollY 1500 and height 500,
						// 1500 + 500 reaches 2000, so nothing is left below and the parent gets
						// the drag.
						float viewHeight = getMeasuredHeight();
						boolean isThereAny;
						if ((scrolledY + viewHeight) >= contentHeight) {
							isThereAny = false;
						} else {
							isThereAny = true;
						}
						doProcess = isThereAny;

					} else if (touchY < event.getY()) { // Scrolling down.

						// The page keeps a downward drag only while it is scrolled somewhere
						// between the top and the content height. An unchanged y leaves doProcess
						// false.
						boolean isThereAny = scrolledY > 0 && (scrolledY < contentHeight);
						doProcess = isThereAny;
					}

				} else {
					doProcess = true;
					touchY = event.getY();
				}

				lastTime = System.currentTimeMillis();

				if (doProcess) {

					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);

				}

				res = super.onTouchEvent(event);
			}
		} else {

			// Touches with more than one finger, such as a pinch, always stay with the page.
			getParent().requestDisallowInterceptTouchEvent(true);
			res = super.onTouchEvent(event);

		}

		return res;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The view's own bounds, in the same view-local coordinates as the touch events.
		hitRect.set(0, 0, getWidth(), getHeight());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private float scaledContentHeight() {
		float res = 0.0f;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Content height times the current scale gives on-screen pixels; for example, 1000 ×
			// 1.5 = 1500. Both branches compute the same thing.
			res = getContentHeight() * getScale();
		} else {
			res = getContentHeight() * getScale();
		}
		return res;
	}
}
