/*
 * Stand-in for the maker's search engine, which no registry serves: a search profile (such as bath) and the root of its rules.
 * The seed fills it; nothing here reads it yet.
 */
package org.dallanex.ServiceDirectory;

public class ProfileDBO {
  private Long id;
  private String code;
  private String name;
  private RuleNodeDBO rule_root;
  private String description;
}
