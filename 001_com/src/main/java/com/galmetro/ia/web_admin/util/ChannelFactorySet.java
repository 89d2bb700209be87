package com.galmetro.ia.web_admin.util;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.tiles.DefinitionsFactoryException;
import org.apache.struts.tiles.xmlDefinition.DefinitionsFactory;
import org.apache.struts.tiles.xmlDefinition.I18nFactorySet;
import org.apache.struts.tiles.xmlDefinition.XmlDefinitionsSet;

/**
 * Tiles definitions per brand: the brand chosen in the session (SelectBrand) overrides the
 * default definitions with those of its own files, named as the default ones with "_brand" before
 * ".xml". Without a brand, or for a brand with no files, the default definitions apply.
 */
public class ChannelFactorySet extends I18nFactorySet {

  public static final String FACTORY_SELECTOR_KEY = "ChannelFactorySet.factorySelectorKey";

  protected Object getDefinitionsFactoryKey(String name, ServletRequest request, ServletContext servlet_context) {
    HttpSession session = ((HttpServletRequest) request).getSession(false);
    return session == null ? null : session.getAttribute(FACTORY_SELECTOR_KEY);
  }

  protected DefinitionsFactory createFactory(Object key, ServletRequest request, ServletContext servlet_context)
    throws DefinitionsFactoryException {
    XmlDefinitionsSet brand = key == null ? null : parseXmlFiles(servlet_context, "_"+key, null);
    if ( brand == null ) {
      return getDefaultFactory();
    }
    XmlDefinitionsSet definitions = parseXmlFiles(servlet_context, "", null);
    definitions.extend(brand);
    definitions.resolveInheritances();
    return new DefinitionsFactory(definitions);
  }
}
