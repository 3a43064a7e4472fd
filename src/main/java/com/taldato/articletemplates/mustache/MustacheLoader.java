package com.taldato.articletemplates.mustache;

import java.util.HashMap;
import java.util.Map;

/** A loader that reads each template once through load(name) and keeps it while caching is on. */
public abstract class MustacheLoader extends Loader
{
  private boolean useCache = true;
  private final Map<String, String> cache = new HashMap<>();

  public abstract String load(String name);

  @Override
  public synchronized String get(String name)
  {
    String tpl = useCache ? cache.get(name) : null;
    if (tpl == null)
    {
      tpl = load(name);
      if (useCache && tpl != null)
        cache.put(name, tpl);
    }
    return tpl == null ? "" : tpl;
  }

  @Override
  public synchronized void useCache(boolean useCache)
  {
    this.useCache = useCache;
    cache.clear();
  }
}
