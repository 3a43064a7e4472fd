/*
 * Chains several loaders so that a template name is tried against each in insertion order, and the
 * first non-empty result wins.
 */
package com.taldato.articletemplates.mustache;

import app.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LoaderList extends MustacheLoader
{
  private List<MustacheLoader> loaders = new ArrayList<>();

  public LoaderList()
  {
  }

  public LoaderList(MustacheLoader... loaders)
  {
    for (MustacheLoader l : loaders)
    {
      this.loaders.add(l);
    }

  }

  // returns the first non-empty template found by the loaders, or an empty string
  @Override
  public String load(String name)
  {
    String tpl;
    for (MustacheLoader l : loaders)
    {
      tpl = l.load(name);
      if (StringUtils.isNotEmpty(tpl))
      {
        return tpl;
      }
    }

    return "";
  }

  public List<MustacheLoader> getLoaders()
  {
    return loaders;
  }

  /**
   * Stores the given list itself, so later changes to that list change which loaders are asked and
   * in what order.
   */
  public void setLoaders(List<MustacheLoader> loaders)
  {
    this.loaders = loaders;
  }

}
