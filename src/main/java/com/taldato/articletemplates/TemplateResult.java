package com.taldato.articletemplates;

/** A rendered article: either HTML to load, or a URL to load instead. */
public class TemplateResult
{
  public enum Type
  {
    HTML, REDIRECT
  }

  private final Type type;
  private final String value;

  private TemplateResult(Type type, String value)
  {
    this.type = type;
    this.value = value;
  }

  public static TemplateResult html(String html)
  {
    return new TemplateResult(Type.HTML, html);
  }

  public static TemplateResult redirect(String url)
  {
    return new TemplateResult(Type.REDIRECT, url);
  }

  public Type getType()
  {
    return type;
  }

  public String getValue()
  {
    return value;
  }
}
