/*
 * Renders an article to HTML with JMustache. getHtmlForArticle picks a template by article type
 * and builds a context of dates, tags and type flags. For vote and multimedia articles it first
 * fetches extra data asynchronously, then calls applyTpl. applyTpl merges the article's fields,
 * image and ad-keyword entries and the caller's vars into that context, runs the template and
 * reports the HTML or the exception through the callback. Meta articles with an association never
 * render themselves: they recurse on the linked article or return a redirect.
 */
package com.taldato.articletemplates.mustache;

import app.Callback;
import app.StringUtils;

import com.miritix.ui.articles.ArticleCommentStatus;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsType;
import com.miritix.cms.DateFormatting;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;
import com.miritix.services.VoteResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.taldato.articletemplates.Keyword;
import com.taldato.articletemplates.TemplateManager;
import com.taldato.articletemplates.TemplateResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MustacheTemplateManager implements TemplateManager
{
  private static final Logger log = LoggerFactory.getLogger(MustacheTemplateManager.class);

  final static ObjectMapper objectMapper = new ObjectMapper();

  boolean cacheTemplates = true;
  private boolean showImages = true;
  /**
   * Filled lazily by get. Entries remain after caching is switched off, but get then bypasses
   * them.
   */
  Map<String, Template> templateCache = new HashMap<>();
  private Loader loader;
  final Mustache.Compiler compiler;

  @Override
  public void setShowImages(boolean showImages)
  {
    this.showImages = showImages;
  }

  @Override
  public boolean isShowImages()
  {
    return showImages;
  }

  public MustacheTemplateManager(Loader loader)
  {
    this.loader = loader;
    // With these settings, an empty string counts as false in sections, and missing or null
    // variables render as "" instead of failing.
    this.compiler = Mustache.compiler().withLoader(loader).emptyStringIsFalse(true).defaultValue("");
  }

  public MustacheTemplateManager()
  {
    this(new LoaderList(new ClassPathLoader("/app/templates/", ".html")));
  }

  @Override
  public void getHtmlForArticle(final Article article, final Callback<TemplateResult> cb, final Map<String, Object> vars)
  {
    CmsType articleType = Cms.getArticleType(article);
    Template tpl;
    final Map<String, Object> ctx = new HashMap<>();
    switch (articleType)
    {
      case VIDEO:
      case GALLERY:
        tpl = get("article-multimedia");
        break;
      case META:
        // A meta article without an association type renders like a news article.
        if (article.getMetaArticleAssociationType() != null)
        {
          // association type 1 points to another article, anything else to an external URL
          if (article.getMetaArticleAssociationType().intValue() == 1)
          {
            Cms.getArticle(article.getMetaArticleAssociatedId().toString(), new Callback<Article>()
            {
              @Override
              public void onResult(Article result)
              {
                // The fetched article goes through the whole type selection again, so a meta
                // article that points to another meta article follows the chain.
                MustacheTemplateManager.this.getHtmlForArticle(result, cb, vars);
              }

              @Override
              public void onError(Throwable e)
              {
                cb.onError(e);
              }
            });
          } else
          {
            cb.onResult(TemplateResult.redirect(article.getMetaArticleAssociatedURL()));
          }
          return;
        } else
        {
          tpl = get("article-news");
        }
        break;
      default:
        tpl = get("article-news");
        break;
    }

    // A final copy is needed so the anonymous callbacks below can use the template.
    final Template template = tpl;

    ctx.put("articleDate", DateFormatting.timeAgo(article.getDisplayDate()));
    ctx.put("currentDate", DateFormatting.timeAgo(Calendar.getInstance().getTime()));
    ctx.put("pubdate", DateFormatting.timeAgo(article.getPublishedDate()));
    ctx.put("articleCssClass", articleType.name().toLowerCase() + "-article");
    // vars merged later in applyTpl can still replace this value.
    if (!ctx.containsKey("commentsEnabled"))
    {
      ctx.put("commentsEnabled", ArticleCommentStatus.canView(article.getCommentStatus()));
    }

    // Example: {"people":["A","B"],"places":["C"]} yields three Keyword entries. hasTags is true
    // whenever the map is non-empty, even if every list is empty.
    ArrayList<Keyword> keywords = new ArrayList<>();
    if (article.getKeywords() != null && article.getKeywords().size() > 0)
    {
      for (Map.Entry<String, ArrayList<String>> groups : article.getKeywords().entrySet())
      {
        String group = groups.getKey();
        for (String kw : groups.getValue())
        {
          keywords.add(new Keyword(group, kw));

        }
      }

      ctx.put("hasTags", true);
    } else
    {
      ctx.put("hasTags", false);
    }

    ctx.put("tags", keywords);

    // LIVEUPDATE only sets a flag and renders at the end. VOTE, VIDEO and GALLERY return early and
    // render inside their callbacks, so applyTpl runs once on each path.
    switch (articleType)
    {
      case LIVEUPDATE:
      {
        ctx.put("isLiveArticle", true);
        break;
      }

      case VOTE:
      {
        ctx.put("isVoteArticle", true);
        Cms.getVoteOptions(article.getArticleId(), new Callback<VoteResult>()
        {
          @Override
          public void onResult(VoteResult result)
          {
            ctx.put("voteOptions", result);
            applyTpl(template, article, ctx, cb, vars);
          }

          @Override
          public void onError(Throwable error)
          {
            cb.onError(error);
          }
        });
        return;
      }

      case VIDEO:
      case GALLERY:
      {
        ctx.put("isGallery", articleType == CmsType.GALLERY);
        ctx.put("isVideo", articleType == CmsType.VIDEO);
        ctx.put("isMultimediaArticle", true);
        Cms.instance().articleService().getMultiMediaItem(article.getArticleId(), 1, new Callback<EntityList<GalleryItem>>()
        {
          @Override
          public void onResult(EntityList<GalleryItem> result)
          {
            // Only the first item is shown; galleryItemCount carries the total. An empty list
            // shows none.
            ctx.put("galleryItem", result.getEntities().isEmpty() ? null : result.getEntities().get(0));
            ctx.put("galleryItemCount", result.getTotalEntities());
            applyTpl(template, article, ctx, cb, vars);
          }

          @Override
          public void onError(Throwable error)
          {
            cb.onError(error);
          }
        });
        return;
      }

      default:
        break;
    }

    applyTpl(template, article, ctx, cb, vars);
  }

  public void applyTpl(Template t, Article article, final Map<String, Object> ctx, Callback<TemplateResult> cb, Map<String, Object> vars)
  {
    try
    {
      // Jackson turns the article bean into a map. Its fields overwrite same-named context entries
      // set earlier, and vars, merged further down, override both.
      ctx.putAll(objectMapper.convertValue(article, Map.class));
      if (showImages && article.getImages() != null && article.getImages().size() > 0)
      {
        ctx.put("firstImage", article.getImages().get(0));
      } else
      {
        // Nulling images also hides the list copied from the article, so image sections render
        // nothing when images are off or absent.
        ctx.put("firstImage", null);
        ctx.put("images", null);
      }

      Map<String, String> adKeywords = new HashMap<>();

      // Example: groups {"People":["A","B"]} give artid plus people mapped to "A,B". Group names
      // are lower-cased, so a group named "ArtId" would replace the article id. The entry set is
      // passed so the template can loop over key/value pairs.
      adKeywords.put("artid", article.getArticleId());

      if (article.getKeywords() != null)
      {
        for (Map.Entry<String, ArrayList<String>> e : article.getKeywords().entrySet())
        {
          adKeywords.put(e.getKey().toLowerCase(), StringUtils.join(",", e.getValue()));
        }
      }
      ctx.put("adKeywords", adKeywords.entrySet());

      // Only the vars merge and the template execution are timed.
      long time = System.currentTimeMillis();

      if (vars != null)
      {
        for (Map.Entry<String, Object> e : vars.entrySet())
        {
          ctx.put(e.getKey(), e.getValue());
        }

      }

      String html = t.execute(ctx);
      log.info("mustache apply template time: {}", (System.currentTimeMillis() - time));
      cb.onResult(TemplateResult.html(html));

    } catch (Exception e)
    {
      cb.onError(e);
    }
  }

  /**
   * Compile or load failures are wrapped in a RuntimeException. This is thrown to the caller of
   * getHtmlForArticle rather than passed to the callback. A failed compile is not cached, so it is
   * retried on the next call.
   */
  private Template get(String name)
  {
    log.debug("load template name {}", name);
    Template t;
    if (!isCacheTemplates())
    {
      try
      {
        t = compiler.compile(loader.get(name));
      } catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    } else
    {
      t = templateCache.get(name);
      if (t == null)
      {
        try
        {
          templateCache.put(name, t = compiler.compile(loader.get(name)));
        } catch (Exception e)
        {
          throw new RuntimeException(e);
        }
      }
    }

    return t;
  }

  @Override
  public boolean isCacheTemplates()
  {
    return cacheTemplates;
  }

  /**
   * Also switches the loader's own caching, so the template source and the compiled templates
   * follow one flag. Turning it off does not clear templateCache.
   */
  @Override
  public void setCacheTemplates(boolean cacheTemplates)
  {
    this.cacheTemplates = cacheTemplates;
    loader.useCache(cacheTemplates);
  }
}
