package com.galmetro.ia.oai;

/**
 *  A collection based on the class of data being held. Eg,
 *  a repository could have a collection based on all Song instances in the repository, for example.
 */
public class OAIClassBasedCollectionHDO extends OAICollectionHDO
{
  /**
   * Starts null and stays null until setClassNameRestriction is called.
   */
  private String class_name_restriction = null;

  /**
   * No-argument constructor; the restriction stays null until set.
   */
  public OAIClassBasedCollectionHDO() {
  }

  public OAIClassBasedCollectionHDO(String name){
    super(name);
  }

  /**
   *  The name of the class that this collection restricts itself to
   */
  public String getClassNameRestriction()
  {
    return class_name_restriction;
  }

  public void setClassNameRestriction(String class_name_restriction)
  {
    this.class_name_restriction = class_name_restriction;
  }

  protected void finalize()
  {
  }
}
