/*
 * Fills one collection item view from a single Article taken from a shared data list. The list
 * overload picks the article at the binder's data index and hands it to the single-article
 * overload. That overload skips work when the view already shows the same article id. Otherwise it
 * decides between showing an image and showing the synopsis, then sets title, click event,
 * multimedia badge, comment count, date or live icon, and the sponsor block. Placeholder articles
 * get animated loading backgrounds, and any exception during binding is logged rather than thrown.
 */
package android24.ui.collectionview.templates;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.View;

import android24.ui.collectionview.PlaceHolderArticle;
import android24.ui.collectionview.R;
import android24.ui.collectionview.UiContext;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsEvents;
import com.miritix.cms.CmsType;
import com.miritix.cms.DateFormatting;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.WebBrowser;
import com.miritix.ui.articles.CollectionSettings;
import com.miritix.ui.articles.ViewBinder;

import java.util.List;

public class ArticleBinder extends Binder {
    
    /**
     * The comment count shows only when it is strictly greater than this, so an article with
     * exactly 50 comments shows no count.
     */
    public static final int MIN_COMMENT_COUNT = 50;
    /**
     * Style strings are matched against the binder's styles list: no-image hides the image unless
     * the article is multimedia, and small-image forces the plain thumbnail URL even when large
     * images are configured.
     */
    public static final String STYLE_NO_IMAGE = "no-image";
    public static final String STYLE_SMALL_IMAGE = "small-image";
    public static final String STYLE_SMALL_TITLE = "small-title";

    /** sets the title text size if > 0 **/
    int titleTextSize = -1;
    
    /**
     * Uses the element at dataIndex only when the list is long enough and the element is an
     * Article; otherwise null is passed on, which makes the view GONE. The base bind runs
     * afterwards and does nothing in Binder itself.
     */
    @Override
    public void bind(UiContext ctx, View v, List<? extends Object> data) {
        App.log().debug(this, "bind - viewId:%s, dataIndex:%s, data.size:%s", getViewResId(), dataIndex, data.size());
        Article a = null;
        if (data.size() > dataIndex && data.get(dataIndex) instanceof Article)
            a = (Article)data.get(dataIndex);
        
        bind(ctx, v, a);
        super.bind(ctx, v, data);
    }

    /**
     * A null article hides the whole view; a non-null article makes it visible again, because a
     * recycled view may have been hidden by an earlier bind.
     */
    public void bind(UiContext ctx, View v, Article a) {
        try {
            if (v == null) {
                App.log().debug(this, "view was null for article: %s (%s)", a.getTitle(), a.getArticleId());
                return;
            }
            if (a != null) {
                v.setVisibility(View.VISIBLE);
                
                // The tag under article_binder_id records the article last bound to this view.
                // When a recycled view gets the same article again, the method returns before any
                // other step and keeps the earlier image, animation and sponsor state. A different
                // id overwrites the tag before binding.
                if (a.getArticleId().equals(v.getTag(R.id.article_binder_id))) {
                    // reusing same article
                    App.log().debug(this, "reuse binder %s (%s)", a.getTitle(), a.getArticleId());
                    return;
                } else 
                    v.setTag(R.id.article_binder_id, a.getArticleId());
                
                // hide image if its explicitly set in the binder styles
                boolean hideImage = getStyles() != null && getStyles().contains(STYLE_NO_IMAGE);
                final boolean isPlaceHolder = (a instanceof PlaceHolderArticle);
                
                CmsType type = Cms.getArticleType(a);
                // meta articles count as multimedia when they point to a gallery (20) or video (21)
                boolean isMultimedia = (type == CmsType.GALLERY || 
                        type == CmsType.VIDEO || 
                        (type == CmsType.META && a.getMetaArticleAssociatedArticleType()!=null && 
                            (a.getMetaArticleAssociatedArticleType().intValue() == 20 ||
                             a.getMetaArticleAssociatedArticleType().intValue() == 21)));           
                App.log().debug(this, "bind %s (%s) - hideImage: %s, type: %s, isMultimedia: %s", a.getTitle(),a.getArticleId(), hideImage, type, isMultimedia);
                
                // multimedia articles always show an image
                if (isMultimedia)
                    hideImage = false;
                
                // settings disables images
                if (!CollectionSettings.showImages())
                    hideImage = true;
                
                // The body text shows only when no image shows, and the image branch below can
                // still change both flags.
                boolean showBody = hideImage;
                
                // resolve image url
                if (!hideImage) {
                    String image = a.getThumbnailURL();
                    
                    // With large images configured, the order of preference is the large
                    // thumbnail, then the medium thumbnail, then the first entry of the images
                    // list. If all of these are empty, the plain thumbnail is kept.
                    if (CmsApp.config().loadLargeImagesInCategory()) {
                        
                        if (StringUtils.isNotEmpty(a.getThumbnailLargeURL()))
                            image = a.getThumbnailLargeURL();
                        else if (StringUtils.isNotEmpty(a.getThumbnailMediumURL()))
                            image = a.getThumbnailMediumURL();
                        else if (a.getImages() != null && a.getImages().size() > 0)
                            image = a.getImages().get(0).getUrl();
                    }
                    
                    // The small-image style undoes the large-image choice and always uses the
                    // plain thumbnail URL.
                    if (styles.contains(STYLE_SMALL_IMAGE))
                        image = a.getThumbnailURL();
                    
                    // With a usable URL, the image is loaded and the body hidden. With an empty
                    // URL, a placeholder keeps its image area visible as a grey loading block
                    // while a real article hides it, and the body shows in both cases.
                    if (StringUtils.isNotEmpty(image)) {
                        new ViewBinder(v).image(R.id.articleimage, image);
                        hideImage = false;
                        showBody = false;
                    } else {
                        // show image bg if its a place holder and we dont have an image
                        hideImage = !isPlaceHolder;
                        showBody = true;
                    }
                }
                
                // bind article 
                ViewBinder vb = new ViewBinder(v)
                .visibility(R.id.articleimage, !hideImage)
                .visibility(R.id.imageWrap, !hideImage)
                .text(R.id.title, a.getTitle())
                .onClick(new ClickTrigger(ctx, CmsEvents.Article.Click, a))
                .child(R.id.body)
                  .text(a.getSynopsis())
                  .visibility(showBody)
                  .maxLines(hideImage ? App.res().getInteger(R.integer.collectionview_noimg_body_lines) :
                      App.res().getInteger(R.integer.collectionview_body_lines))
                .end();
                  
                // -- start animation background if articles are loading
                View body = v.findViewById(R.id.body);
                // A placeholder gets text_loading_anim as background and starts it as an
                // AnimationDrawable. A real article clears the background, since the same view may
                // have shown a placeholder animation before.
                if (body != null) {
                    if (isPlaceHolder) {
                        body.setBackgroundResource(R.drawable.text_loading_anim);
                        AnimationDrawable bodyAnim = (AnimationDrawable)body.getBackground();
                        bodyAnim.start();
                    } else { // remove bg
                        // setBackground exists only from JELLY_BEAN on, so older platforms fall
                        // back to the deprecated setBackgroundDrawable.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
                            body.setBackground(null);
                        else
                            body.setBackgroundDrawable(null);
                    }
                }
                // The title gets the same treatment as the body: an animated background for
                // placeholders and a cleared background otherwise.
                View title = v.findViewById(R.id.title);
                if (title != null) {
                    if (isPlaceHolder) {
                        title.setBackgroundResource(R.drawable.text_loading_anim);
                        AnimationDrawable titleAnim = (AnimationDrawable)title.getBackground();
                        titleAnim.start();
                    } else {    // remove bg
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            title.setBackground(null);
                        else
                            title.setBackgroundDrawable(null);
                    }
                }
                
                // Only positive sizes are applied; the default of -1 leaves the size from the
                // layout.
                if (getTitleTextSize() > 0) {
                    vb.textSize(R.id.title, getTitleTextSize());
                }

                // The badge is hidden for placeholders. Its icon is the video icon only for VIDEO;
                // GALLERY and multimedia META articles get the gallery icon.
                vb.view(R.id.multimediaType).visibility(!isPlaceHolder && isMultimedia)
                .image(type == CmsType.VIDEO? R.drawable.article_type_video : R.drawable.article_type_gallery);
                
                // The count text is set even when hidden, so the visibility test alone decides
                // whether it shows.
                vb.view(R.id.commentCount)
                .text(""+a.getCommentCount())
                .visibility(!isPlaceHolder && a.getCommentCount() > MIN_COMMENT_COUNT);
                
                // for liveupdates, override pubdate with liveupdate icon
                if (type == CmsType.LIVEUPDATE)
                    vb.view(R.id.pubdate).text("").bg(-1, R.drawable.article_type_live);
                else
                    vb.view(R.id.pubdate).text(formatArticleDate(a)).bg(-1, null);

                // check for sponsor
                if (a.getArticleSponsor()!=null) {
                    // With a sponsor, the sponsor block shows name, label text and logo. Clicking
                    // it opens the sponsor URL, and both backgrounds switch to their sponsored
                    // variants.
                    vb.view(R.id.article_sponsor).visibility(View.VISIBLE);
                    vb.text(R.id.sponsored_by, a.getArticleSponsor().getTitle());
                    vb.text(R.id.sponsored_by_label, a.getArticleSponsor().getSponsorText());
                    vb.image(R.id.sponsored_by_logo, a.getArticleSponsor().getImageUrl());
                    // The URL and title are copied into final locals so the anonymous click
                    // listener can capture them.
                    final String url = a.getArticleSponsor().getSponsorUrl();
                    final String sponsortitle= a.getArticleSponsor().getTitle();
                    vb.view(R.id.article_sponsor).onClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts a FragmentViewActivity hosting WebBrowser, titled with the
                            // sponsor name and given the sponsor URL as arguments, from the
                            // clicked view's context.
                            new FragmentViewActivity.Builder()
							.setFragmentClass(WebBrowser.class)
							.setTitle(sponsortitle)
							.setArgs(new WebBrowser.Builder().url(url).bundle())
							.start(v.getContext());
                        }
                    });
                                        vb.bg(R.id.articlebg, R.drawable.shadow_box_inverted);
                                        vb.bg(R.id.articlebg_alt, R.drawable.collectionview_item_sponsored);
                                }
                                else {
                                        // Without a sponsor, the block is hidden and the plain
                                        // backgrounds are restored, undoing a sponsored look left
                                        // on a recycled view.
                                        vb.view(R.id.article_sponsor).visibility(View.GONE);
                                        vb.bg(R.id.articlebg, R.drawable.shadow_box);
                                        vb.bg(R.id.articlebg_alt, R.drawable.collectionview_item);
                                }
                        } else 
                                v.setVisibility(View.GONE);
        } catch (Exception e) {
            // The article id goes into the log when known; otherwise a fixed marker text is
            // logged.
            App.log().error(this, e, "articleId: %s", a != null ? a.getArticleId(): "(article null)");
        }
    }
    
    /**
     * Returns a relative time string for the article's display date. The method is public and
     * non-final, so a subclass can change the text shown in pubdate.
     */
    public String formatArticleDate(Article a) {
        return DateFormatting.timeAgo(a.getDisplayDate());
    }

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }
    
    /**
     * Wraps a new ArticleBinder, and titleTextSize casts the shared binder field to reach the
     * setter that only ArticleBinder has.
     */
    public static class Builder extends Binder.Builder<ArticleBinder.Builder> {
        public Builder() {
            super(new ArticleBinder());
        }
        
        public ArticleBinder.Builder newInstance() {
            return new ArticleBinder.Builder();
        }

        public ArticleBinder.Builder titleTextSize(int sz) {
            ((ArticleBinder)b).setTitleTextSize(sz);
            return this;
        }
    }

    /**
     * Replaces the reflective base version with a direct constructor call; Binder.clone uses it to
     * create the copy.
     */
    @Override
    public Binder newInstance() {
        return new ArticleBinder();
    }
    
    
}
