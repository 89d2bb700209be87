package com.galmetro.ia.web_admin.controllers;

import com.galmetro.codbif.webapp.controllers.WebController;
import com.galmetro.ia.resources.ResourceHDO;

import java.rmi.dgc.VMID;

import net.sf.hibernate.Session;

/**
 * The category postings of the resource that a record controller is editing, shown by its view
 * page in the parent's place; the resource stays in the parent's open Hibernate session.
 */
public class CategoryPostingController implements WebController {
  private WebController parent;
  private String active_page;
  private ResourceHDO resource;
  private String controller_id = new VMID().toString();

  public CategoryPostingController(WebController parent, Session session, String active_page, ResourceHDO resource) {
    this.parent = parent;
    this.active_page = active_page;
    this.resource = resource;
  }

  public String getName() {
    return "Category Postings";
  }

  public String getActivePage() {
    return active_page;
  }

  public String getId() {
    return controller_id;
  }

  public WebController getParent() {
    return parent;
  }

  public ResourceHDO getResource() {
    return resource;
  }
}
