/*
 * Adds items to an article reader's options menu according to flags set through the chained
 * setters; build must come after the flags are set. Comments opens ArticleComments for the article
 * in a FragmentViewActivity titled with the article's title. Share hands the title and URL to
 * SocialUtils.shareItem.
 */
package com.miritix.ui.articles;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.miritix.SocialUtils;
import com.miritix.services.Article;
import com.miritix.ui.FragmentViewActivity;

/** The article reader's options menu: comments and share, as enabled. */
public class ArticleMenuBuilder {

    private final Article article;
    private final Activity activity;
    /**
     * All false until set, so a builder with no setter calls adds nothing to the menu.
     */
    private boolean comments, share, favourites;

    public ArticleMenuBuilder(Article article, Activity activity, Fragment fragment) {
        this.article = article;
        this.activity = activity;
    }

    public ArticleMenuBuilder comments(boolean enabled) {
        comments = enabled;
        return this;
    }

    public ArticleMenuBuilder share(boolean enabled) {
        share = enabled;
        return this;
    }

    public ArticleMenuBuilder favourites(boolean enabled) {
        favourites = enabled;
        return this;
    }

    public void build(Menu menu) {
        if (comments) {
            // Each item gets its own click listener instead of an id; returning true marks the
            // click as handled.
            menu.add("Comments").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    new FragmentViewActivity.Builder().setFragmentClass(ArticleComments.class).setTitle(article.getTitle())
                            .setArgs(new ArticleComments.Builder().setArticle(article).bundle()).start(activity);
                    return true;
                }
            });
        }
        if (share) {
            menu.add("Share").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    SocialUtils.shareItem(activity, article.getTitle(), article.getArticleURL(), null);
                    return true;
                }
            });
        }
    }
}
