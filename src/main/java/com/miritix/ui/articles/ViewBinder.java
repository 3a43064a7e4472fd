/*
 * Wraps one Android View and offers chained setters that look up a descendant by id, check its
 * type and apply a change, skipping the change when the view is missing or of another type. Each
 * setter returns the binder, so calls can be chained. The id -1 stands for the wrapped view
 * itself, and every other id goes through resolveId, which can cache lookups as tags on the
 * wrapped view. child, view(int), textView and adapterView create nested binders that keep their
 * creator, and end() hands that creator back, so a chain can descend into a subtree and climb out
 * again. TextViewBinder and AdapterViewBinder add type-specific calls on a typed reference that
 * stays null when the wrapped view has another type, and several setters branch on SDK_INT to
 * reach newer APIs only where they exist.
 */
package com.miritix.ui.articles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.StringUtils;

import com.miritix.ResourceManager;
import com.miritix.app.App;
import com.miritix.ui.CmsApp;
import com.squareup.picasso.Callback;

public class ViewBinder {
	protected View view;

	/**
	 * The binder that created this one through child, view(int), textView or adapterView. It is
	 * null for binders made by bind or the one-argument constructor, so end() on such a root
	 * returns null.
	 */
	private ViewBinder parent;

	public ViewBinder(View view) {
		this.view = view;
	}

	public ViewBinder(View view, ViewBinder parent) {
		this.parent = parent;
		this.view = view;
	}

	public ViewBinder end() {
		return parent;
	}

	public Context context() {
		return view.getContext();
	}

	public static ViewBinder bind(final View v) {
		return new ViewBinder(v);
	}

	/**
	 * Returns the view only if its runtime class is clazz or a subclass of it; a view of another
	 * type gives null, exactly like a missing one. For example, asking for ImageView.class on an
	 * id that holds a TextView yields null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T view(int id, Class<T> clazz) {
		View v = resolveId(id);
		if (v != null && clazz.isAssignableFrom(v.getClass())) {
			return (T) v;
		}
		return null;
	}

	public View view() {
		return view;
	}

	public ViewBinder progress(int progress) {
		return progress(-1, progress);
	}

	public ViewBinder progress(int id, int progress) {
		View v = resolveId(id);
		if (v != null && v instanceof ProgressBar) {
			((ProgressBar) v).setProgress(progress);
		}
		return this;
	}

	public ViewBinder height(int heightInPx) {
		return height(-1, heightInPx);
	}

	public ViewBinder alpha(float alpha) {
		return alpha(-1, alpha);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ViewBinder alpha(int id, float alpha) {
		View v = resolveId(id);
		// setAlpha exists only from Honeycomb on, so on older releases the call leaves the view
		// unchanged.
		if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setAlpha(alpha);
		}
		return this;
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public ViewBinder height(int id, final int heightInPx) {
		final View v = resolveId(id);
		if (v != null) {
			if (v.getLayoutParams() != null) {
				v.getLayoutParams().height = heightInPx;
				// A view already laid out shows the new height only after a new layout pass.
				v.requestLayout();
				App.log().debug(this, "setHeight %s - inline", heightInPx);
			} else {
				v.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressLint("NewApi")
							@Override
							public void onGlobalLayout() {
								// Jelly Bean renamed the removal method, and earlier releases
								// offer only the older removeGlobalOnLayoutListener spelling. The
								// listener removes itself before anything else, so the height is
								// applied on the first layout pass only.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									v.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								} else {
									v.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								}
								App.log().debug(this,
										"setHeight %s - onGlobalLayout",
										heightInPx);
								v.getLayoutParams().height = heightInPx;
								v.requestLayout();
							}
						});
			}
		}
		return this;
	}

	public ViewBinder padd(int id, int l, int t, int r, int b) {
		View v = resolveId(id);
		if (v != null)
			v.setPadding(l, t, r, b);
		return this;
	}

	public ViewBinder padd(int l, int t, int r, int b) {
		return padd(-1, l, t, r, b);
	}

	/**
	 * Unlike view(int) and textView, a null wrapped view gives an empty, parentless binder instead
	 * of a NullPointerException. The child binder's view is null when the id is absent, and its
	 * setters then change nothing.
	 */
	public ViewBinder child(int id) {
		return view == null ? new ViewBinder(null) : new ViewBinder(
				view.findViewById(id), this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ViewBinder rotate(int id, float rotation) {
		View v = resolveId(id);
		if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setRotation(rotation);
		}
		return this;
	}

	/** @deprecated use {@link #resolveId(int)} */
	@Deprecated
	public View resovleId(int id) {
		return resolveId(id);
	}

	/**
	 * The flag belongs to this binder only, and turning it off changes later lookups only. Views
	 * already cached stay stored as tags on the wrapped view.
	 */
	private boolean viewCachingEnabled = true;

	/**
	 * resolveId(...) caches the id -> view in the view. enable by default
	 */
	public boolean isViewCachingEnabled() {
		return viewCachingEnabled;
	}

	public void setViewCachingEnabled(boolean viewCachingEnabled) {
		this.viewCachingEnabled = viewCachingEnabled;
	}

	/**
	 * Id lookup used by every setter. -1 returns the wrapped view. With caching on, a child with an
	 * application id, found once, is stored as a tag on the wrapped view under its own id, so later
	 * calls skip findViewById. A null wrapped view yields null for every other id.
	 */
	public View resolveId(int id) {
		if (id == -1) {
			return view;
		} else {
			if (view != null) {
				// View.setTag(int, Object) takes only application resource ids as keys, so framework
				// ids such as android.R.id.text1 are looked up each time.
				if (isViewCachingEnabled() && (id >>> 24) >= 2) {
					Object v = view.getTag(id);
					if (v != null && v instanceof View) {
						return (View) v;
					} else if (v == null) {
						v = view.findViewById(id);
						if (v != null) {
							// The id doubles as the tag key, an application resource id here.
							view.setTag(id, v);
							return (View) v;
						}
					}
				}
				// Reached when caching is off, for a framework id, when a non-View tag occupies the
				// key, or when the child was not found.
				return view.findViewById(id);
			} else {
				return null;
			}
		}
	}

	/**
	 * false maps to GONE, not INVISIBLE, so the hidden view also gives up its space in the layout.
	 */
	public ViewBinder visiblity(int id, boolean visible) {
		View v = resolveId(id);
		if (v != null)
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public ViewBinder text(String text) {
		View v = resolveId(-1);
		if (v != null && v instanceof TextView) {
			((TextView) v).setText(text);
		}
		return this;
	}

	public ViewBinder text(int id, String text) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			((TextView) v).setText(text);
		}
		return this;
	}

	/**
	 * Html.fromHtml turns the markup into styled text, so tags such as <b> are rendered rather
	 * than shown literally.
	 */
	public ViewBinder html(int id, String text) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			((TextView) v).setText(Html.fromHtml(text));
		}
		return this;
	}

	public ViewBinder html(String text) {
		return html(-1, text);
	}

	public ViewBinder bg(int res) {
		return bg(-1, res);
	}

	public ViewBinder bg(int id, int res) {
		View v = resolveId(id);
		if (v != null) {
			v.setBackgroundResource(res);
		}
		return this;
	}

	/**
	 * setBackground was added in Jelly Bean, and setBackgroundDrawable is the only form on earlier
	 * releases.
	 */
	public ViewBinder bg(int id, Drawable drawable) {
		View v = resolveId(id);
		if (v != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackground(drawable);
			} else {
				v.setBackgroundDrawable(drawable);
			}
		}
		return this;
	}

	public ViewBinder bgColor(int color) {
		return bgColor(-1, color);
	}

	public ViewBinder bgColor(int id, int color) {
		View v = resolveId(id);
		if (v != null) {
			v.setBackgroundColor(color);
		}
		return this;
	}

	
	/**
	 * Color.parseColor accepts forms like "#RRGGBB", "#AARRGGBB" or a known color name. It throws
	 * IllegalArgumentException on anything else, and it does so before any view is looked up.
	 */
	public ViewBinder bgColor(int id, String color) {
		return bgColor(id, Color.parseColor(color));
	}

	public ViewBinder bgColorRes(int colorRes) {
		return bgColorRes(-1, colorRes);
	}

	/**
	 * Takes a color resource id and resolves it through App.color, whereas bgColor takes a ready
	 * ARGB value.
	 */
	public ViewBinder bgColorRes(int id, int colorRes) {
		View v = resolveId(id);
		if (v != null) {
			v.setBackgroundColor(App.color(colorRes));
		}
		return this;
	}

	public ViewBinder maxLines(int lines) {
		return maxLines(-1, lines);
	}

	public ViewBinder maxLines(int id, int lines) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			((TextView) v).setMaxLines(lines);
		}
		return this;
	}

	public ViewBinder textSize(int size) {
		return textSize(-1, size);
	}

	/**
	 * TextView.setTextSize(float) reads the value as scaled pixels, so 14 means 14sp, not 14px.
	 */
	public ViewBinder textSize(int id, int size) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			((TextView) v).setTextSize(size);
		}
		return this;
	}

	public ViewBinder textColor(int color) {
		return textColor(-1, color);
	}

	public ViewBinder textColor(int id, String color) {
		return textColor(id, Color.parseColor(color));
	}

	public ViewBinder textColor(int id, int color) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			((TextView) v).setTextColor(color);
		}
		return this;
	}

	/**
	 * The resource is resolved through Resources.getColor, whereas textColor(int, int) takes an
	 * ARGB value directly.
	 */
	public ViewBinder textColorRes(int id, int res) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			((TextView) v).setTextColor(App.res().getColor(res));
		}
		return this;
	}

	/**
	 * Keyed tags on Android must use application resource ids as keys. If a non-View value is
	 * stored on the wrapped view under a child's id, resolveId stops caching that child and calls
	 * findViewById each time.
	 */
	public ViewBinder tag(int id, int tag, Object val) {
		View v = resolveId(id);
		if (v != null)
			v.setTag(tag, val);
		return this;
	}

	/**
	 * The url is loaded only when the target is an ImageView and the url is non-empty; otherwise
	 * cb, when present, gets onError at once. Urls that ResourceManager treats as image resources
	 * are mapped to a drawable id, and a result of 0 or less counts as not found. Other urls go to
	 * the loader from CmsApp.imageLoader, which reports back through the Picasso callback. cb may
	 * be null.
	 */
	public ViewBinder image(int id, String url, Callback cb) {
		View v = resolveId(id);
		if (v != null && v instanceof ImageView
				&& StringUtils.isNotEmpty(url)) {
			if(ResourceManager.isImageResource(url)){
				int res = ResourceManager.getImageResource(url);
				if(res <= 0){
					App.log().warn(this, "invalid image url: %s - res not found", url);
					if(cb != null){
						cb.onError();
					}
				}else{
					CmsApp.imageLoader(v.getContext()).load(res).into(((ImageView)v), cb);	
				}
			}else{
				CmsApp.imageLoader(v.getContext()).load(url).into(((ImageView)v), cb);	
			}
		} else {
			if (cb != null) {
				cb.onError();
			}
		}
		return this;
	}

	public ViewBinder image(String url) {
		return image(-1, url, null);
	}

	public ViewBinder image(int id, String url) {
		return image(id, url, null);
	}

	/**
	 * An int argument is a drawable resource id, while the String overloads take a url.
	 */
	public ViewBinder image(int res) {
		return image(-1, res);
	}

	public ViewBinder image(int id, int res) {
		View v = resolveId(id);
		if (v != null && v instanceof ImageView) {
			((ImageView) v).setImageResource(res);
		}
		return this;
	}

	public ViewBinder image(Drawable drawable) {
		return image(-1, drawable);
	}

	public ViewBinder image(int id, Drawable drawable) {
		View v = resolveId(id);
		if (v != null && v instanceof ImageView) {
			((ImageView) v).setImageDrawable(drawable);
		}
		return this;
	}

	public ViewBinder image(Bitmap bmp) {
		return image(-1, bmp);
	}

	public ViewBinder image(int id, Bitmap bmp) {
		View v = resolveId(id);
		if (v != null && v instanceof ImageView) {
			((ImageView) v).setImageBitmap(bmp);
		}
		return this;
	}

	public ViewBinder visibility(int id, int visible) {
		View v = resolveId(id);
		if (v != null)
			v.setVisibility(visible);
		return this;
	}

	/**
	 * From Jelly Bean MR1 on, the relative (start/end) form is used, so in a right-to-left layout
	 * the icon appears on the left. On older releases it is always on the right. Like every
	 * compound-drawable call here, it replaces all four drawables, so other icons are cleared.
	 */
	@SuppressLint("NewApi")
	public ViewBinder iconRight(int id, int resId) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			TextView tv = (TextView) v;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resId,
						0);
			} else {
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
			}
		}
		return this;
	}

	@SuppressLint("NewApi")
	public ViewBinder iconLeft(int id, int resId) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			TextView tv = (TextView) v;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				tv.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0,
						0);
			} else {
				tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
			}
		}
		return this;
	}

	public ViewBinder onClick(int id, View.OnClickListener listener) {
		View v = resolveId(id);
		if (v != null)
			v.setOnClickListener(listener);
		return this;
	}

	/**
	 * Acts on the wrapped view directly without going through resolveId.
	 */
	public ViewBinder onClick(View.OnClickListener listener) {
		if (view != null)
			view.setOnClickListener(listener);
		return this;
	}

	public ViewBinder visibility(int id, boolean visible) {
		return visibility(id, visible ? View.VISIBLE : View.GONE);
	}

	public ViewBinder checked(int id, boolean checked) {
		View v = resolveId(id);
		if (v != null && v instanceof Checkable)
			((Checkable) v).setChecked(checked);
		return this;
	}

	public ViewBinder selected(int id, boolean selected) {
		View v = resolveId(id);
		if (v != null)
			v.setSelected(selected);
		return this;
	}

	public ViewBinder selected(boolean selected) {
		if (view != null)
			view.setSelected(selected);
		return this;
	}

	public ViewBinder visibility(boolean visible) {
		return visibility(visible ? View.VISIBLE : View.GONE);
	}

	public ViewBinder visibility(int visible) {
		if (view != null)
			view.setVisibility(visible);
		return this;
	}

	/**
	 * Returns "" rather than null when the view is missing or is not a TextView. The concatenation
	 * converts the CharSequence to a plain String, which drops any spans.
	 */
	public String text() {
		return text(-1);
	}

	public String text(int id) {
		View v = resolveId(id);
		return v != null && v instanceof TextView ? ("" + ((TextView) v)
				.getText()) : "";
	}

	/**
	 * Requires a non-null wrapped view, and it calls findViewById directly, so the tag cache is
	 * neither read nor filled.
	 */
	public TextViewBinder textView(int id) {
		return new TextViewBinder(view.findViewById(id), this);
	}

	public ViewBinder view(int id) {
		return new ViewBinder(view.findViewById(id), this);
	}

	/**
	 * The (View) cast selects the constructor that type-checks its argument, so a child that is
	 * not an AdapterView leaves the typed reference null.
	 */
	public AdapterViewBinder adapterView(int id) {
		return new AdapterViewBinder((View) view.findViewById(id), this);
	}

	public ViewBinder activated(int id, boolean activate){
		View v = resolveId(id);
		if(v != null){
			v.setActivated(activate);
		}
		return this;
	}
	public ViewBinder enabled(int id, boolean enabled) {
		View v = resolveId(id);
		if (v != null)
			v.setEnabled(enabled);
		return this;
	}
	
	/**
	 * A missing view reports false, the same as a disabled one.
	 */
	public boolean enabled(int id) {
		View v = resolveId(id);
		return v != null ? v.isEnabled() : false;
	
	}
	
	/**
	 * instanceof is false for null, so a missing view needs no separate check.
	 */
	public ViewBinder checkChange(int id,
			CompoundButton.OnCheckedChangeListener l) {
		final View v = resolveId(id);
		if (v instanceof CompoundButton) {
			((CompoundButton) v).setOnCheckedChangeListener(l);
		}
		return this;
	}

	public ViewBinder checkChange(int id, RadioGroup.OnCheckedChangeListener l) {
		final View v = resolveId(id);
		if (v instanceof RadioGroup) {
			((RadioGroup) v).setOnCheckedChangeListener(l);
		}
		return this;
	}
	
	/**
	 * Passing null to TextView.setError removes both the error message and its icon.
	 */
	public ViewBinder clearError(int id){
		return error(id, null);
	}
	
	public ViewBinder error(int id, String message){
		final View v = resolveId(id);
		if(v instanceof TextView){
			((TextView)v).setError(message);;
		}
		return this;
	}
	
	/**
	 * With caching on, a successful check also stores the view as a tag, so later setters on the
	 * same id skip the search.
	 */
	public boolean exists(int viewId){
		return resolveId(viewId) != null;
	}
	
	/**
	 * The typed field stays null when the wrapped view is not a TextView, and this class's own
	 * setters then change nothing. The inherited id-based setters still resolve ids against the
	 * wrapped view.
	 */
	public static class TextViewBinder extends ViewBinder {

		private TextView textView;

		public TextViewBinder(View view, ViewBinder parent) {
			super(view, parent);
			if (view instanceof TextView) {
				textView = (TextView) view;
			}
		}

		/**
		 * Returns the subclass type, so text-specific calls such as bold can follow in the chain.
		 */
		@Override
		public TextViewBinder text(String txt) {
			if (textView != null)
				textView.setText(txt);
			return this;
		}

		/**
		 * Uses absolute positions on every release, unlike ViewBinder.iconLeft. Passing 0 for the
		 * other three sides removes any drawables already set there.
		 */
		public TextViewBinder iconLeft(int res) {
			if (textView != null)
				textView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
			return this;
		}

		public TextViewBinder iconRight(int res) {
			if (textView != null)
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
			return this;
		}

		public TextViewBinder iconTop(int res) {
			if (textView != null)
				textView.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
			return this;
		}

		public TextViewBinder iconBottom(int res) {
			if (textView != null)
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, res);
			return this;
		}

		public TextViewBinder color(int color) {
			if (textView != null)
				textView.setTextColor(color);
			return this;
		}

		/**
		 * Changes only the bold bit of the current style. For example, ITALIC (2) with bold true
		 * becomes 2|1 = 3, BOLD_ITALIC, and BOLD_ITALIC with bold false becomes 3 & ~1 = 2,
		 * ITALIC. When the bold state already matches, nothing is set. Because the family is
		 * passed as null, the default family is used with the new style.
		 */
		public TextViewBinder bold(boolean bold) {
			if (textView != null && textView.getTypeface() != null) {
				if (bold != textView.getTypeface().isBold()) {
					textView.setTypeface(null, bold ? textView.getTypeface()
							.getStyle() | Typeface.BOLD : textView
							.getTypeface().getStyle()
							& (~Typeface.BOLD));
				}
			} else if (textView != null) {
				if (bold) {
					textView.setTypeface(null, Typeface.BOLD);
				} else {
					textView.setTypeface(null, Typeface.NORMAL);
				}
			} else {
				App.log().debug(this, "bold failed: %s %s", textView,
						textView != null ? textView.getTypeface() : null);
			}
			return this;
		}
	}

	@SuppressWarnings("rawtypes")
	public static class AdapterViewBinder extends ViewBinder {
		/**
		 * Hides the inherited View field with a typed AdapterView reference, which the methods of
		 * this class use. It is null only when the third constructor gets a view that is not an
		 * AdapterView.
		 */
		private AdapterView view;

		public AdapterViewBinder(AdapterView view) {
			super(view);
			this.view = view;
		}

		public AdapterViewBinder(AdapterView view, ViewBinder parent) {
			super(view, parent);
			this.view = view;
		}

		public AdapterViewBinder(View view, ViewBinder parent) {
			super(view, parent);
			if (view instanceof AdapterView) {
				this.view = (AdapterView) view;
			}
		}

		@SuppressWarnings("unchecked")
		public AdapterViewBinder adapter(Adapter adapter) {
			if (view != null)
				view.setAdapter(adapter);
			return this;
		}

		public AdapterViewBinder selection(int selected) {
			if (view != null)
				view.setSelection(selected);
			return this;
		}

		public Object selectedItem() {
			return view != null ? view.getSelectedItem() : null;
		}

		@SuppressWarnings("unchecked")
		public <T> T selectedItem(Class<T> clazz) {
			// clazz only fixes T and is never checked, so a wrong type shows up as a
			// ClassCastException where the caller uses the result.
			return view != null ? (T) view.getSelectedItem() : null;
		}

		public long selectedId() {
			// Long.MIN_VALUE is the value of AdapterView.INVALID_ROW_ID, so a missing AdapterView
			// looks the same as having no selection.
			return view != null ? view.getSelectedItemId() : Long.MIN_VALUE;
		}

		/**
		 * -1 equals AdapterView.INVALID_POSITION, the value reported when nothing is selected.
		 */
		public int selectedPos() {
			return view != null ? view.getSelectedItemPosition() : -1;
		}

		public View selectedView() {
			return view != null ? view.getSelectedView() : null;
		}

		public AdapterViewBinder onItemClick(
				AdapterView.OnItemClickListener listener) {
			if (view != null)
				view.setOnItemClickListener(listener);
			return this;
		}

		public AdapterViewBinder onItemLongClick(
				AdapterView.OnItemLongClickListener listener) {
			if (view != null)
				view.setOnItemLongClickListener(listener);
			return this;
		}

		public AdapterViewBinder onItemSelected(
				AdapterView.OnItemSelectedListener listener) {
			if (view != null)
				view.setOnItemSelectedListener(listener);
			return this;
		}

		/**
		 * AdapterView shows v and hides itself while its adapter is empty or absent.
		 */
		public AdapterViewBinder emptyView(View v) {
			if (view != null)
				view.setEmptyView(v);
			return this;
		}
	}

}
