/*
 * The shared contract of edit and view controllers: display name, active page, identifier and
 * optional parent.
 */
package com.galmetro.codbif.webapp.controllers;

public interface WebController {
  String getName();
  String getActivePage();
  String getId();
  WebController getParent();
}
