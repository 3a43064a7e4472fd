package com.taldato.articletemplates;

import app.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * One request from an article page to http://local.app/app/api/...: its path, its query args and
 * the callback that gets the answer. An async request also hands the answer to the page's
 * JavaScript function named by the "callback" arg.
 */
public class RequestContext
{
  private final String path;
  private final Callback cb;
  private final Map<String, String> args = new HashMap<>();
  private boolean async;

  public RequestContext(String path, Callback cb)
  {
    this.path = path;
    this.cb = cb;
  }

  public String getPath()
  {
    return path;
  }

  public String getArg(String name)
  {
    return args.get(name);
  }

  public void setArg(String name, String value)
  {
    args.put(name, value);
  }

  public boolean isAsync()
  {
    return async;
  }

  public void setAsync(boolean async)
  {
    this.async = async;
  }

  @SuppressWarnings("unchecked")
  public void respond(Object result)
  {
    cb.onResult(result);
    if (async && getArg("callback") != null)
    {
      executeAsyncCallback(getArg("callback"), result);
    }
  }

  public void fail(Throwable error)
  {
    cb.onError(error);
  }

  protected void executeAsyncCallback(String jsCallbackName, Object result)
  {
  }
}
