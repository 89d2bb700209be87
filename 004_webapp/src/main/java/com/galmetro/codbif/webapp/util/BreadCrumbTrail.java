/*
 * A per-session trail of TrailEntry objects kept on a stack. Each HttpSession holds one instance
 * under the "BCT" key, created on first request. Entries are pushed in call order. iterator walks
 * them oldest first, while pop and peek work from the newest. Both set overloads replace the whole
 * trail.
 */
package com.galmetro.codbif.webapp.util;

import java.util.Iterator;
import java.util.Stack;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BreadCrumbTrail {
  private Stack trail = new Stack();
  private static String TRAIL_KEY = "BCT";
  private static Log log = LogFactory.getLog(BreadCrumbTrail.class);

  /**
   * The first call for a session creates and stores the trail; later calls return that same stored
   * instance.
   */
  public static BreadCrumbTrail getTrailForThisSession(HttpSession http_session) {
    BreadCrumbTrail retval = (BreadCrumbTrail) http_session.getAttribute(TRAIL_KEY);
    if(retval==null) {
      retval = new BreadCrumbTrail();
      http_session.setAttribute(TRAIL_KEY,retval);
    }
    return retval;
  }

  public void clear() {
    log.debug("Clear");
    trail.clear();
  }

  public void add(TrailEntry entry) {
    log.debug("add entry "+entry);
    trail.add(entry);
  }

  public void add(String text, String url) {
    log.debug("add entry "+text+", "+url);
    trail.add(new TrailEntry(text,url));
  }

  public Iterator iterator() {
    return trail.iterator();
  }

  public int size() {
    return trail.size();
  }

  public void set(TrailEntry[] new_trail) {
    clear();
    for(int i=0;i<new_trail.length;i++) {
      trail.add(new_trail[i]);
    }
  }

  /**
   * Each row needs at least two elements, text at [0] and url at [1]; for example, {{"Home","/"}}
   * gives one entry.
   */
  public void set(String[][] new_trail) {
    clear();
    for(int i=0;i<new_trail.length;i++) {
      trail.add(new TrailEntry(new_trail[i][0],new_trail[i][1]));
    }
  }

  /**
   * pop and peek throw EmptyStackException when the trail is empty.
   */
  public Object pop() {
    return trail.pop();
  }

  public Object peek() {
    return trail.peek();
  }

}
