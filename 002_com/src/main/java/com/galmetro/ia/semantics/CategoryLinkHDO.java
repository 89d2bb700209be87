package com.galmetro.ia.semantics;

/**
 * A link from one category to another, such as NT (narrower term), BT (broader term) or IS-A.
 */
public class CategoryLinkHDO {

  private Long id;
  private CategoryHDO from;
  private CategoryHDO to;
  private String relation;

  public CategoryLinkHDO() {
  }

  public CategoryLinkHDO(CategoryHDO from, CategoryHDO to, String relation) {
    this.from = from;
    this.to = to;
    this.relation = relation;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public CategoryHDO getFrom() {
    return from;
  }

  public void setFrom(CategoryHDO from) {
    this.from = from;
  }

  public CategoryHDO getTo() {
    return to;
  }

  public void setTo(CategoryHDO to) {
    this.to = to;
  }

  public String getRelation() {
    return relation;
  }

  public void setRelation(String relation) {
    this.relation = relation;
  }

}
