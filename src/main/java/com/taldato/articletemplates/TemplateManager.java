package com.taldato.articletemplates;

import app.Callback;

import com.miritix.services.Article;

import java.util.Map;

/** Renders an article into the HTML (or redirect) that the article reader loads. */
public interface TemplateManager
{
  void setShowImages(boolean showImages);

  boolean isShowImages();

  void getHtmlForArticle(Article article, Callback<TemplateResult> cb, Map<String, Object> vars);

  boolean isCacheTemplates();

  void setCacheTemplates(boolean cacheTemplates);
}
