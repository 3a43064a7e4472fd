package com.taldato.articletemplates.mustache;

import com.samskivert.mustache.Mustache;

import java.io.Reader;
import java.io.StringReader;

/** Gives template text by name, to the manager and to JMustache for partials. */
public abstract class Loader implements Mustache.TemplateLoader
{
  public abstract String get(String name);

  public abstract void useCache(boolean useCache);

  @Override
  public Reader getTemplate(String name)
  {
    return new StringReader(get(name));
  }
}
