/*
 * Builds JDK dynamic proxies for the servlet session and request interfaces, so module actions can
 * run without a servlet container. The session keeps its attributes in its own map. The request
 * returns the session it was given and a fixed parameter map. Any other method throws
 * UnsupportedOperationException with the method's name.
 */
package testutil;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * HttpSession and HttpServletRequest stand-ins that answer only what the module actions call.
 */
public class Web
{
  public static HttpSession session()
  {
    Map<String, Object> attrs = new HashMap<String, Object>();
    // The map is captured by this handler, so each session has separate attributes; a void method
    // ignores the previous value that put returns.
    return (HttpSession)Proxy.newProxyInstance(Web.class.getClassLoader(), new Class[]{HttpSession.class}, (p, m, a) -> {
      if (m.getName().equals("getAttribute"))
        return attrs.get(a[0]);
      if (m.getName().equals("setAttribute"))
        return attrs.put((String)a[0], a[1]);
      throw new UnsupportedOperationException(m.getName());
    });
  }

  /** A request of the session with the parameters name1, value1, name2, value2, ... */
  public static HttpServletRequest request(HttpSession session, String... params)
  {
    Map<String, String[]> map = new HashMap<String, String[]>();
    // Reads names and values in pairs and wraps each value in a one-element array, the form
    // getParameterMap uses. An odd count throws ArrayIndexOutOfBoundsException, and a repeated
    // name keeps its last value.
    for (int i = 0; i < params.length; i += 2)
      map.put(params[i], new String[]{params[i + 1]});
    return (HttpServletRequest)Proxy.newProxyInstance(Web.class.getClassLoader(), new Class[]{HttpServletRequest.class}, (p, m, a) -> {
      if (m.getName().equals("getSession"))
        return session;
      if (m.getName().equals("getParameterMap"))
        return map;
      throw new UnsupportedOperationException(m.getName());
    });
  }
}
