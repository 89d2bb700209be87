/*
 * Stand-in for the maker's search engine, which no registry serves: one node of a profile's rule tree, such as an access-point pattern.
 * The seed fills it; nothing here reads it yet.
 */
package org.dallanex.ServiceDirectory;

public class RuleNodeDBO {
  private Long id;
  private Integer node_type;
  private String rule_type;
  private String rule_value;
  private String rule_pattern;
  private RuleNodeDBO parent;
}
