package com.taldato.articletemplates.mustache;

import com.miritix.app.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Loads prefix + name + suffix from the class path, else from the app's assets (the same path
 * without its leading "/"), where the article templates ship. A missing template gives "".
 */
public class ClassPathLoader extends MustacheLoader
{
  private final String prefix;
  private final String suffix;

  public ClassPathLoader(String prefix, String suffix)
  {
    this.prefix = prefix;
    this.suffix = suffix;
  }

  @Override
  public String load(String name)
  {
    String path = prefix + name + suffix;
    try
    {
      InputStream in = ClassPathLoader.class.getResourceAsStream(path);
      if (in == null)
        in = App.instance().getAssets().open(path.replaceFirst("^/", ""));
      try
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
          out.write(buf, 0, n);
        return out.toString("UTF-8");
      } finally
      {
        in.close();
      }
    } catch (Exception e)
    {
      App.log().error(this, e);
      return "";
    }
  }
}
