/*
 * Turns a request path under /app/api/ into a reader action: process strips that prefix, picks the
 * action type from the remaining name and passes an ApiAction, or a KeywordAction for keywords, to
 * ctx.respond. An unknown name fails the request with IllegalArgumentException instead. Each
 * action carries a handled flag that receivers can set.
 */
package com.taldato.articletemplates;

/**
 * The in-article API behind http://local.app/app/api/...: the open* links and the live-update
 * refresh become actions for the reader. Also the anchor for the /app/ class path resources.
 */
public class WebApi
{
  public enum ActionType
  {
    Article, Gallery, Keyword, ViewComments, LiveUpdateRefresh
  }

  public static class ApiAction
  {
    private final ActionType type;
    private final String objectId;
    private boolean handled;

    public ApiAction(ActionType type, String objectId)
    {
      this.type = type;
      this.objectId = objectId;
    }

    public ActionType getType()
    {
      return type;
    }

    public String getObjectId()
    {
      return objectId;
    }

    public boolean isHandled()
    {
      return handled;
    }

    public void setHandled(boolean handled)
    {
      this.handled = handled;
    }
  }

  public static class KeywordAction extends ApiAction
  {
    private final String keyword;
    private final String group;

    public KeywordAction(String keyword, String group)
    {
      // The keyword doubles as objectId, so code that reads only getObjectId still sees it.
      super(ActionType.Keyword, keyword);
      this.keyword = keyword;
      this.group = group;
    }

    public String getKeyword()
    {
      return keyword;
    }

    public String getGroup()
    {
      return group;
    }
  }

  public static void process(RequestContext ctx)
  {
    // The anchored regex removes the prefix only at the start; for example "/app/api/openGallery"
    // with id "42" gives a Gallery action with objectId "42".
    String api = ctx.getPath().replaceFirst("^/app/api/", "");
    String id = ctx.getArg("id");
    // Names are matched exactly except liveUpdates, which is matched as a prefix, so any path
    // beginning with it gives LiveUpdateRefresh.
    if (api.equals("openArticle"))
      ctx.respond(new ApiAction(ActionType.Article, id));
    else if (api.equals("openGallery"))
      ctx.respond(new ApiAction(ActionType.Gallery, id));
    else if (api.equals("openKeyword"))
      ctx.respond(new KeywordAction(ctx.getArg("keyword"), ctx.getArg("group")));
    else if (api.equals("openComments"))
      ctx.respond(new ApiAction(ActionType.ViewComments, id));
    else if (api.startsWith("liveUpdates"))
      ctx.respond(new ApiAction(ActionType.LiveUpdateRefresh, id));
    else
      ctx.fail(new IllegalArgumentException("unknown api: " + ctx.getPath()));
  }
}
