/*
 * Runs an update check in two lookups: a helper yields a version string, which is passed back into
 * updateInfo, and then, only if es.zensavia.transport.a.b.a().c() is true, a second helper yields
 * a download address that is stored as a URL.
 */
package es.zensavia.transport.updater.c;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlUpdateCheck implements es.zensavia.transport.updater.g
{
  private static final Logger logger =
    LoggerFactory.getLogger ( UrlUpdateCheck.class );

  @Override
  public final boolean a ( final es.zensavia.transport.updater.a.a updateInfo )
  {
  try
  {
    logger.debug ( c$l.H("") ) ;

    final String version;
    try
    {
      version = es.zensavia.transport.updater.util.c.a ( updateInfo );
    }
    catch ( IOException e )
    {
      logger.info(c$l.H(""));
      logger.error
      (
        c$l.H("") ,
        e
      );

      // A failed version lookup is logged and returned as false instead of thrown.
      return false;
    }

    logger.debug ( c$l.H("") , version);

    updateInfo.g(version);

    if (es.zensavia.transport.a.b.a().c())
    {
      final String downloadUrl = es.zensavia.transport.updater.util.d.a(updateInfo);

      logger.debug ( c$l.H("") , downloadUrl );

      // A null, empty or whitespace-only address returns false, and updateInfo gets no URL.
      if (StringUtils.isBlank(downloadUrl))
        return false;
      else
      {
        // A malformed address throws MalformedURLException, a subclass of IOException, so it
        // reaches the wrapping catch below.
        updateInfo.b(new URL(downloadUrl));
        return true;
      }
    }
    else
    {
      throw new IOException ( c$l.H("") ) ;
    }
  }
  catch ( IOException e )
  {
    // Any other IOException leaves as an unchecked wrapper built with this instance.
    throw new es.zensavia.transport.updater.i ( this , e ) ;
  }
  }
}
