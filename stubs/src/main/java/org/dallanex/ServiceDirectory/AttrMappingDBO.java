/*
 * Stand-in for the maker's search engine, which no registry serves: an attribute a crosswalk maps to, with its target values.
 * The seed fills it; nothing here reads it yet.
 */
package org.dallanex.ServiceDirectory;

import java.util.HashSet;
import java.util.Set;

public class AttrMappingDBO {
  private Long id;
  private String target_attr;
  private Set target_attrs = new HashSet();
}
