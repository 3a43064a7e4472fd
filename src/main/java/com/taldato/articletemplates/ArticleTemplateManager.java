/*
 * Static entry point that holds one shared TemplateManager and forwards article rendering and the
 * show-images flag to it. The manager is a MustacheTemplateManager until init replaces it, and
 * calls made before init use that default. Before forwarding, getHtmlForArticle fills in ad,
 * animation, platform and advertising-ID variables from the current static fields.
 */
package com.taldato.articletemplates;

import app.Callback;

import com.miritix.services.Article;
import com.taldato.articletemplates.mustache.MustacheTemplateManager;

import java.util.HashMap;
import java.util.Map;

public class ArticleTemplateManager
{
  public static String rootAdZone = "/8900/24.com/Mobile-App-News24/";
  public static String advertisingID = "";
  public static boolean useAnimations = true;
  static TemplateManager manager;

  static
  {
    manager = new MustacheTemplateManager();
  }

  public static void setShowImages(boolean showImages)
  {
    manager.setShowImages(showImages);
  }

  public static boolean isShowImages()
  {
    return manager.isShowImages();
  }

  public static void init(TemplateManager impl)
  {
    manager = impl;
  }

  public static void getHtmlForArticle(Article article, Callback<TemplateResult> cb, Map<String, Object> vars)
  {
    manager.getHtmlForArticle(article, cb, ArticleTemplateManager.defaultVars(vars));
  }

  /**
   * Changes the caller's map in place, or builds a new one for null. A key already present is kept
   * even when its value is null, so callers can override any default.
   */
  public static Map<String, Object> defaultVars(Map<String, Object> vars)
  {
    if (vars == null)
    {
      vars = new HashMap<>();
    }

    if (!vars.containsKey("rootAdZone"))
    {
      vars.put("rootAdZone", rootAdZone);
    }

    if (!vars.containsKey("useAnimations"))
    {
      vars.put("useAnimations", useAnimations);
    }

    if (!vars.containsKey("isAndroid"))
    {
      vars.put("isAndroid", true);
    }

    if (!vars.containsKey("deviceAdvertID"))
    {
      vars.put("deviceAdvertID", advertisingID);
    }

    return vars;
  }

}
