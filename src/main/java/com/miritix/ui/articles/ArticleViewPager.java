/*
 * A fragment that pages through articles in a ViewPager, one article view fragment per page. It
 * takes the articles from a serialized list in its arguments or, failing that, loads pages of its
 * CMS category. It is its own callback for category loads: onResult either replaces the list and
 * installs a new adapter, or, for later category pages, adds articles with new ids and refreshes
 * the adapter. It is also its own page listener; when scrolling rests on the last loaded article,
 * it asks the category for the next page. Each selected page is written to the arguments and
 * announced by events, and EVENT_CREATE_ITEM fires as each page fragment is built.
 */
package com.miritix.ui.articles;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.Callback;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsEvents;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.CmsApp;

import java.util.ArrayList;

@Layout(name="article_viewpager")
public class ArticleViewPager extends Fragment
        implements  app.Callback<EntityList<Article>>,ViewPager.OnPageChangeListener {

    /**
     * Reads and writes the fragment's arguments as pages are selected and loaded.
     */
    private Builder args;
    /**
     * Event fired with an ArticleSelectedModel each time a page is selected.
     */
    public static final String ARTICLE_SELECTED = ArticleViewPager.class.getName()+".article_selected";

    @InjectView(name = "pager")
    ViewPager viewPager;
    ArrayList<Article> articles =new ArrayList<Article>();
    private CmsCategory category;
    private static final String EVENT_CREATE_ITEM = ArticleViewPager.class.getName()+".create-item";
    /**
     * True while the awaited result comes from category.getArticles; onResult then merges instead
     * of replacing once articles are already held.
     */
    private boolean isCMSDataCallback=false;
    /**
     * Index of the last selected page, checked when scrolling stops.
     */
    private int currentPos=0;

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);

        args = new Builder(getArguments());
        viewPager.setOnPageChangeListener(this);
        // Keeps one page built on each side of the one shown.
        viewPager.setOffscreenPageLimit(1);
        this.category = CmsApp.config().category(args.getCategory());
        this.articles = args.articles();

        // A list passed in the arguments wins over the category; it is wrapped as a single page
        // holding all of it.
        if(this.articles!=null && this.articles.size()>0){
            EntityList<Article> list=new EntityList<Article>();
            list.setEntities(articles);
            list.setPageNo(1);
            list.setPageSize(articles.size());
            list.setTotalEntities(articles.size());
            isCMSDataCallback=false;
            onResult(list);
        }else if(this.category!=null){
            isCMSDataCallback=true;
            category.getArticles(1, true,this );
        }
    }

    @Override
    public void onResult(EntityList<Article> result) {

        // Replace the list on a direct call, or when nothing is held yet; otherwise this is a
        // later category page and is merged.
        if(!isCMSDataCallback || this.articles==null || this.articles.size()<=0){
            this.articles = result.getEntities();
            // Single-article mode keeps one article: ids [a,b,c] with selected "b" give [b], and
            // with no selection [a]. An unmatched selected id leaves the list empty.
            if(args.loadSingleArticle() && this.articles.size()>0){
                this.articles = new ArrayList<Article>();
                if(StringUtils.isNotEmpty(args.getSelected())){
                    String id = args.getSelected();
                    for(Article a:result.getEntities()){
                        if(id.equals(a.getArticleId())) {
                            this.articles.add(a);
                            break;
                        }
                    }

                }else{
                    this.articles.add(result.getEntities().get(0));
                }

            }

            // Each replace installs a fresh adapter, then selects the stored article or reports
            // the current page.
            viewPager.setAdapter(new Adapter(getChildFragmentManager()));
            scrollToArticle(args.getSelected());
        }else{
            // New ids are appended in order and known ones skipped: held [a,b] and result [b,c]
            // give [a,b,c].
            for (Article a : result.getEntities()) {
                boolean held = false;
                for (Article b : articles) held |= b.getArticleId().equals(a.getArticleId());
                if (!held) articles.add(a);
            }
            // Uses the adapter set by the earlier replace, which lets getCount see the longer
            // list.
            viewPager.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Picks the first article whose id equals articleId; each article checked before the match
     * needs a non-null id for equals.
     */
    public void scrollToArticle(String articleId) {
        for(int i=0; i<articles.size(); i++)
            if(articles.get(i).getArticleId().equals(articleId)) {
                final int pos = i;
                App.log().debug(this, "Selecting article %s", pos);
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        App.log().debug(ArticleViewPager.this, "Selecting article %s", pos);
                        // setCurrentItem reports no selection for the page already shown
                        if (viewPager.getCurrentItem() == pos)
                            onPageSelected(pos);
                        else
                            viewPager.setCurrentItem(pos);
                    }
                }, 300);
                return;
            }
        // no such article: the pager stays on the page it shows (the first of a new adapter),
        // and reports that one
        if (articles.size() > 0)
            onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onError(Throwable error) {
        // Failures of either category load end here with a toast; the pager keeps whatever it
        // holds.
        Ui.toast("failed to load articles");
        App.log().error(this,error);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int pos) {
        // Any exception here, such as an index past the list, is logged and not thrown back to the
        // ViewPager.
        try {
            currentPos = pos;
            if (category != null)
                getActivity().setTitle(category.getName());
            App.log().info(this, "article view %s", articles.get(pos).getTitle());

            // Keeps the arguments on the shown article, so later reads of getSelected, such as the
            // idle log below, name it.
            args.setSelected(articles.get(pos).getArticleId());
            App.events().trigger(CmsEvents.Article.View, articles.get(pos));

            ArticleSelectedModel data =new ArticleSelectedModel(articles.get(pos),getActivity());
            App.events().trigger(ARTICLE_SELECTED, data);


        } catch (Exception e) {
            App.log().error(this, e);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:  //0
                // pages wholly held: the articles before the window (offset) and in it, in category pages
                int adjustedPageNum = category == null ? 0 : (args.getOffset() + articles.size()) / category.getPageSize();
                args.setCurrentPage(adjustedPageNum);
                if (!args.loadSingleArticle()) {
                    // reached the last loaded article: fetch the next page
                    // without a category there is nothing more to load
                    if (category != null && currentPos >= articles.size()-1 ) {
                            App.log().info(this, "ArticleViewPager SCROLL_STATE_IDLE - Time to load more articles, Curr page: %s ,%s", args.getCurrentPage(),"");
                            isCMSDataCallback=true;
                            args.setCurrentPage(args.getCurrentPage()+1);
                            category.getArticles(args.getCurrentPage(), true, this);
                    }
                    App.log().info(this, "ArticleViewPager SCROLL_STATE_IDLE  , Article Count: %s, Current Position: %s, Current Article: %s ", articles.size(), currentPos, args.getSelected());

                }

                break;
            case ViewPager.SCROLL_STATE_DRAGGING:  //1
                break;
            case ViewPager.SCROLL_STATE_SETTLING:  //2
                break;
        }

    }

    /**
     * Holds the pager's arguments: the articles or category, the selection, paging state, and a
     * template for each page's article arguments.
     */
    public static class Builder extends Fragment.Builder<ArticleViewPager> {
        private static final String KEY_CAT_ID = "category";
        private static final String KEY_ARTICLES ="articles";
        private static final String KEY_WEBVIEWARGS= "articleWebViewArgs";
        private static final String KEY_SEL = "selected";
        private static final String KEY_CURRENTPAGE = "currentpage";
        private static final String KEY_SINGLE = "single";
        private static final String KEY_OFFSET = "offset";

        public Builder(){}


        public Builder(Bundle b) {
            super(b);
        }

        public ArrayList<Article> articles() {
            return App.deserialize(bundle.getString(KEY_ARTICLES), App.listof(Article.class));
        }

        public Builder articles(ArrayList<Article> articles) {
            bundle.putString(KEY_ARTICLES,App.serialize(articles));
            return this;
        }

        public Builder setCurrentPage(int page){
            bundle.putInt(KEY_CURRENTPAGE,page);
            return this;
        }

        public int getCurrentPage(){
            // 0 when no page has been stored.
            return bundle.getInt(KEY_CURRENTPAGE);
        }

        /** The category index of the first of the given articles. */
        public int getOffset(){
            // 0 when unset, which makes the given articles start at the category's first position.
            return bundle.getInt(KEY_OFFSET);
        }

        public Builder setOffset(int offset){
            bundle.putInt(KEY_OFFSET,offset);
            return this;
        }

        public Builder setCategory(String id) {
            bundle.putString(KEY_CAT_ID,id);
            return this;
        }

        public Builder setSelected(String articleId){
            bundle.putString(KEY_SEL,articleId);
            return this;
        }

        public String getCategory(){
            return bundle.getString(KEY_CAT_ID);
        }

        public String getSelected(){
            return bundle.getString(KEY_SEL);
        }

        public Bundle articleWebViewArgs() {
            return bundle.getBundle(KEY_WEBVIEWARGS);
        }

        public Builder articleWebViewArgs(Bundle b){
            bundle.putBundle(KEY_WEBVIEWARGS,b);
            return this;
        }

        public boolean loadSingleArticle(){
            // When unset, single-article mode is on exactly when swipe navigation is off.
            return bundle.getBoolean(KEY_SINGLE, !CollectionSettings.articleSwipeNavigation());
        }

        public Builder loadSingleArticle(boolean b){
            bundle.putBoolean(KEY_SINGLE,b);
            return this;
        }

    }

    /**
     * Builds each page on demand from the articles list as it is at call time.
     */
    class Adapter extends FragmentStatePagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Each page gets a copy of the shared web-view arguments, so the article, category and
            // ad URL set for one page don't write into the template other pages copy.
            ArticleViewManager.Builder webViewArgs = new ArticleViewManager.Builder(args.articleWebViewArgs() == null ? null : new Bundle(args.articleWebViewArgs()))
                    .setArticle(articles.get(position))
                    .setCategoryId(args.getCategory())
                            .setStandAlone(false);

            App.log().debug(ArticleViewPager.this,"creating article fragment %s - %s",position,articles.get(position).getTitle());

            // The category's ad zone fills in only when the category has one and the template gave
            // no ad URL.
            if (category!=null && StringUtils.isNotEmpty(category.getAdZone()) && StringUtils.isEmpty(webViewArgs.adUrl()))
                webViewArgs.adUrl(category.getAdZone());


            // Fired before the page fragment is created, with the article and its position.
            App.events().trigger(EVENT_CREATE_ITEM, new CreateEventArgs(articles.get(position),ArticleViewPager.this,position));
            return ArticleViewManager.createArticleView(webViewArgs);
        }

        @Override
        public int getCount() {
            // Follows the live list, so articles merged from later pages appear after
            // notifyDataSetChanged.
            return  articles.size();
        }
    }

    /**
     * Payload of EVENT_CREATE_ITEM; position stays -1 when the no-argument constructor is used.
     */
    public static class CreateEventArgs {

        public Article article;
        public ArticleViewPager view;
        public int position = -1;

        public CreateEventArgs(Article article, ArticleViewPager view,int currentPosition) {
            this.article = article;
            this.view = view;
            this.position =currentPosition;
        }

        public CreateEventArgs() {
        }


    }

}
