/*
 * Handles push messages whose "type" entry matches "ARTICLE", ignoring case. An incoming message
 * becomes a system notification identified by its articleId. Tapping that notification opens the
 * article in a standalone FragmentViewActivity started as a new task.
 */
package com.miritix.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miritix.app.App;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ArticleViewManager;

public class ArticlePushPlugin extends PushPluginManager.SimplePushPlugin {
	public static final String TYPE_ARTICLE = "article";
	private static final String KEY_SITE = "site";
	public static final String KEY_ARTICLE_ID = "articleId";

	public ArticlePushPlugin() {
		super("ARTICLE");
	}

	@Override
	public void onMessage(Bundle message, Context context) {
		App.log().debug(this, "onMessage %s");
		super.onMessage(message, context);
		String title = message.getString(KEY_TITLE);
		App.log().debug(this, "onMessage %s", title);
		String text = message.getString(KEY_MESSAGE);

		// The article id is the source of the notification id, so a second push for the same
		// article replaces the shown notification instead of adding another.
		showNotification(context, message.getString(KEY_ARTICLE_ID), title, text, message);
	}

	@Override
	public void onNotificationClick(Bundle message, Context context) {
		super.onNotificationClick(message, context);
		App.log().debug(this, "onNotificationClick: article %s %s", message.getString(KEY_TITLE), message.getString(KEY_ARTICLE_ID));

		new FragmentViewActivity.Builder()
			.setFragmentClass(ArticleViewManager.getArticleViewClass())
			.setArgs(
				new ArticleViewManager.Builder()
					.articleId(message.getString(KEY_ARTICLE_ID))
					.setStandAlone(true)
					.bundle()
			).setIcon("drawable://logo_long_news")
			.start(context, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

}
