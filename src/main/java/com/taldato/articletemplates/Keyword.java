package com.taldato.articletemplates;

/** One article keyword and its group, listed as "tags" in the article templates. */
public class Keyword
{
  private final String group;
  private final String keyword;

  public Keyword(String group, String keyword)
  {
    this.group = group;
    this.keyword = keyword;
  }

  public String getGroup()
  {
    return group;
  }

  public String getKeyword()
  {
    return keyword;
  }
}
