package com.galmetro.ia.oai;

/**
 *  An OAI Collection based on a field and a value
 */
public class OAIFieldBasedCollection extends OAICollectionHDO
{
  /**
   * Both restrictions start null and are independent. Setting one never changes the other.
   */
  private String class_name_restriction = null;
  private String field_name_restriction = null;

  /**
   * No-argument constructor; both restrictions stay null until their setters are called.
   */
  public OAIFieldBasedCollection() {
  }

  public OAIFieldBasedCollection(String name){
    super(name);
  }

  /**
   *  The name of the class that members of this collection are restricted to
   */
  public String getClassNameRestriction()
  {
    return class_name_restriction;
  }

  public void setClassNameRestriction(String class_name_restriction)
  {
    this.class_name_restriction = class_name_restriction;
  }

  /**
   *  The name of the field that members of this collection are restricted by
   */
  public String getFieldNameRestriction()
  {
    return field_name_restriction;
  }

  public void setFieldNameRestriction(String field_name_restriction)
  {
    this.field_name_restriction = field_name_restriction;
  }

  protected void finalize()
  {
  }
}
