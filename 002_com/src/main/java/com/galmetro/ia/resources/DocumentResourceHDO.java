/*
 * Abstract resource whose subclasses must supply the locators of their live revision.
 */
package com.galmetro.ia.resources;

import java.util.Set;

public abstract class DocumentResourceHDO extends ResourceHDO {
  public abstract Set getLiveRevisionLocators();
}
