/*
 * Stand-in for the browser's JavaScript bridge, which no JVM here has. Each applet gets one
 * window object; eval of a dotted path and getMember give the object at that name, made on first
 * use, so what an applet sets with setMember can be read back by whoever hosts it.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class JSObject {
  private static Map windows = new WeakHashMap();
  private Map members = new HashMap();

  public static synchronized JSObject getWindow(Applet applet) {
    JSObject window = (JSObject) windows.get(applet);
    if ( window == null ) {
      window = new JSObject();
      windows.put(applet, window);
    }
    return window;
  }

  public synchronized Object getMember(String name) {
    Object member = members.get(name);
    if ( member == null ) {
      member = new JSObject();
      members.put(name, member);
    }
    return member;
  }

  public synchronized void setMember(String name, Object value) {
    members.put(name, value);
  }

  /**
   * Only paths of names are understood, as in "document.forms[0]".
   */
  public Object eval(String path) {
    Object result = this;
    String[] names = path.split("\\.");
    for ( int i=0; i<names.length; i++ ) {
      result = ((JSObject) result).getMember(names[i]);
    }
    return result;
  }
}
