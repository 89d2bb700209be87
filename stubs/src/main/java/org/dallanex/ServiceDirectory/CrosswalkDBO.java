/*
 * Stand-in for the maker's search engine, which no registry serves: a crosswalk from one attribute set's attributes to others.
 * The seed fills it; nothing here reads it yet.
 */
package org.dallanex.ServiceDirectory;

import java.util.HashMap;
import java.util.Map;

public class CrosswalkDBO {
  private Long id;
  private String name;
  private String attrset;
  private Map mappings = new HashMap();
}
