/*
 * Creates article view fragments from a class that can be swapped at runtime, ArticleTemplateView
 * by default, and gives them arguments from a Builder that keeps every option in a Bundle.
 * createArticleView builds the configured class through its no-argument constructor, casts it to
 * Fragment and sets the Builder's bundle as its arguments. The Builder's own build throws, so this
 * is the only working path. Boolean options that were never set are read back with defaults from
 * ArticleSettings or the CMS config.
 */
package com.miritix.ui.articles;

import android.os.Bundle;

import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;

public class ArticleViewManager {


    /**
     * Static and shared by every caller; it must name a Fragment subclass with a public
     * no-argument constructor, or createArticleView throws.
     */
    private static Class<?> articleViewClass = ArticleTemplateView.class;

    public static  Class<?> getArticleViewClass() {
        return articleViewClass;
    }

    /**
     * Not checked here; a wrong class fails only at the next createArticleView.
     */
    public static  void setArticleViewClass(Class<?> articleViewClass) {
        ArticleViewManager.articleViewClass = articleViewClass;
    }

    public static Fragment createArticleView(Builder builder){

        try {
            // newInstance needs an accessible no-argument constructor; a class that is not a
            // Fragment fails at this cast.
            Fragment f  = (Fragment) getArticleViewClass().newInstance();
            f.setArguments(builder.bundle());
            return  f;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, whether reflective or the cast, is printed and rethrown unchecked, so
            // callers never get null.
            throw new RuntimeException(e);
        }
    }


    /**
     * Options live in the inherited bundle under the keys below, so they travel with the
     * fragment's arguments.
     */
    public static class Builder extends Fragment.Builder<ArticleTemplateView> {

        private static final String KEY_CATID = "categoryId";
        private static final String KEY_STAND_ALONE = "standAlone";
        private static final String KEY_PGNO = "pgNo";
        private static final String KEY_PGSZ = "pageSize";
        private static final String KEY_RELATED="related";
        private static final String KEY_FEATURED_AD="featuredAd";
        private static final String KEY_ARTICLE = "article";
        private static final String KEY_COMMENTS_ENABLED = "commentsEnabled";
        private static final String KEY_SHARE_ENABLED =  "shareEnabled";
        private static final String KEY_PAGE_TEMPLATE = "usePageTemplate";
        private static final String KEY_ARTICLE_ID ="articleId";
        private static final String KEY_ADURL = "adUrl";
        private static final String KEY_DATE_STAMP_ENABLED = "dateStampEnabled";
        private static final String KEY_SHOWKEYWORDS ="showKeywords";
        private static final String KEY_FAVOURITE_ENABLED ="favouritesEnabled";
        /**
         * Cache of the article, so getArticle deserializes at most once per Builder.
         */
        private Article article;

        public Builder() {
            // Only this constructor forces standAlone to true; one built from a Bundle keeps the
            // stored value, and false if none.
            setStandAlone(true);
        }

        public boolean isStandAlone(){
            return  bundle.getBoolean(KEY_STAND_ALONE);
        }

        public Builder setStandAlone(boolean s){
            bundle.putBoolean(KEY_STAND_ALONE, s);
            return this;
        }


        public Article getArticle() {
            // With no cached article, the stored string is deserialized and cached.
            return article!=null? article:(this.article= App.deserialize(bundle.getString(KEY_ARTICLE),Article.class));
        }

        public Builder setArticle(Article article){
            this.article = article;
            // Kept in two forms: the object for this Builder, and the serialized string so the
            // article survives in the fragment's arguments.
            bundle.putString(KEY_ARTICLE, App.serialize(article));
            return  this;
        }

        public String getCategoryId(){
            return  bundle.getString(KEY_CATID);
        }

        public Builder setCategoryId(String catId){
            bundle.putString(KEY_CATID,catId);
            return  this;
        }
        public int getPageNo() {
            // -1 means no page number was set; getPageSize uses the same marker.
            return  bundle.getInt(KEY_PGNO, -1);
        }

        public Builder setPageNo(int pgNo) {
            bundle.putInt(KEY_PGNO,pgNo);
            return  this;
        }

        public int getPageSize() {
            return bundle.getInt(KEY_PGSZ, -1);
        }

        public Builder setPageSize(int pgSize) {
            bundle.putInt(KEY_PGSZ, pgSize);
            return  this;
        }

        public boolean relatedEnabled() {
            // The ArticleSettings default is read at call time, so changing that setting affects
            // every Builder that never set this key. The other ArticleSettings-backed getters
            // below work the same way.
            return  bundle.getBoolean(KEY_RELATED, ArticleSettings.relatedEnabled);
        }

        public Builder relatedEnabled(boolean enabled) {
            bundle.putBoolean(KEY_RELATED, enabled);
            return  this;
        }

        public boolean featuredAdEnabled() {
            return  bundle.getBoolean(KEY_FEATURED_AD, ArticleSettings.featuredAdEnabled);
        }

        public Builder featuredAdEnabled(boolean enabled) {
            bundle.putBoolean(KEY_FEATURED_AD, enabled);
            return  this;
        }

        public boolean commentsEnabled() {
            return  bundle.getBoolean(KEY_COMMENTS_ENABLED, ArticleSettings.commentsEnabled);
        }

        public Builder commentsEnabled(boolean enabled) {
            bundle.putBoolean(KEY_COMMENTS_ENABLED, enabled);
            return  this;
        }

        public boolean shareEnabled() {
            return  bundle.getBoolean(KEY_SHARE_ENABLED, ArticleSettings.shareEnabled);
        }

        public Builder shareEnabled(boolean enabled) {
            bundle.putBoolean(KEY_SHARE_ENABLED, enabled);
            return  this;
        }

        public boolean usePageTemplate() {
            // When unset, this follows the CMS config's new-article-template flag.
            return  bundle.getBoolean(KEY_PAGE_TEMPLATE, CmsApp.config().getUseNewArticleTemplate());
        }

        public Builder usePageTemplate(boolean enabled) {
            bundle.putBoolean(KEY_PAGE_TEMPLATE, enabled);
            return  this;
        }

        public String articleId() {
            return  bundle.getString(KEY_ARTICLE_ID);
        }

        public Builder articleId(String articleId) {
            bundle.putString(KEY_ARTICLE_ID, articleId);
            return  this;
        }


        /**
         * Wraps a Bundle that already holds arguments, such as those of an existing fragment,
         * without forcing standAlone.
         */
        public Builder(Bundle b) {
            super(b);
        }

        public String adUrl(){
            return bundle.getString(KEY_ADURL);
        }

        public Builder adUrl(String adUrl){
            bundle.putString(KEY_ADURL,adUrl);
            return  this;
        }

        public boolean showKeywords(){
            return  bundle.getBoolean(KEY_SHOWKEYWORDS, ArticleSettings.showKeywords);
        }

        public Builder showKeywords(boolean show){
            bundle.putBoolean(KEY_SHOWKEYWORDS, show);
            return this;
        }

        /**
         * Setter and getter share one name, told apart by the argument, like the other toggles
         * here.
         */
        public Builder dateStampEnabled(boolean dateStampEnabled) {
            bundle.putBoolean(KEY_DATE_STAMP_ENABLED,dateStampEnabled);
            return this;
        }

        public boolean dateStampEnabled(){
            return bundle.getBoolean(KEY_DATE_STAMP_ENABLED, ArticleSettings.dateStampEnabled);
        }



        public boolean favouritesEnabled() {
            return  bundle.getBoolean(KEY_FAVOURITE_ENABLED, ArticleSettings.favouritesEnabled);
        }

        public Builder favouritesEnabled(boolean enabled) {
            bundle.putBoolean(KEY_FAVOURITE_ENABLED, enabled);
            return  this;
        }

        @Override
        @Deprecated
        public ArticleTemplateView build() {
            // Always throws; build fragments with ArticleViewManager.createArticleView.
            throw new RuntimeException("This method should not be called. Rather call ArticleViewManager.createArticleView");

        }
    }
}
