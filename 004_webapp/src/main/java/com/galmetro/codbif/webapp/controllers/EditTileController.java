/*
 * A Tiles controller for the edit page. It picks which tab's tile path fills the "active_content"
 * attribute, using the "layout" request attribute and the "tab" request parameter. perform adapts
 * it to the Tiles Controller interface by wrapping any exception from execute in a
 * ServletException.
 */
package com.galmetro.codbif.webapp.controllers;

import com.galmetro.codbif.core.ui.forms.config.LayoutHDO;
import com.galmetro.codbif.core.ui.forms.config.WebLayoutHDO;
import com.galmetro.codbif.core.ui.forms.config.WebLayoutTabDTO;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.Controller;

public class EditTileController implements Controller {

    private static Log log = LogFactory.getLog(EditTileController.class);

    public EditTileController() {
    }

    public void perform(ComponentContext tileContext, 
                             HttpServletRequest request, 
                             HttpServletResponse response, 
                             ServletContext servletContext) 
                                          throws ServletException, IOException {
      try {
        execute(tileContext, request, response, servletContext);
      }
      catch (Exception e) {
        // Any failure, including a bad tab number, reaches the container as a ServletException.
        throw new ServletException(e);
      }
    }

    /**
     *   alternative interface
     */
    public void execute(ComponentContext tileContext, 
                        HttpServletRequest request, 
                        HttpServletResponse response, 
                        ServletContext servletContext) throws Exception {

        log.debug("EditTileController::execute");

        LayoutHDO layout = (LayoutHDO) request.getAttribute("layout");
        // Defaults to the first tab when no "tab" parameter is sent; text that is not a number
        // throws NumberFormatException.
        int tab_index = 0;
        String tab_str = request.getParameter("tab");
        if ( tab_str != null ) {
            tab_index = Integer.parseInt(tab_str);
        }

        // instanceof is false for null, so a missing layout or one that is not a WebLayoutHDO gets
        // the placeholder page.
        if (( layout != null ) && ( layout instanceof WebLayoutHDO )) {
            WebLayoutHDO web_layout = (WebLayoutHDO)layout;

            if ( web_layout.getTabs().size() > 0 ) {
                log.debug("template: "+layout+" index:"+tab_index+" length of tabs ="+web_layout.getTabs().size());
                // An index at or past the end falls back to the first tab; for example, tab=5 with
                // 3 tabs shows tab 0.
                if ( tab_index < web_layout.getTabs().size() ) {
                    log.debug("tab: "+web_layout.getTabs().get(tab_index));
                    tileContext.putAttribute("active_content",  ((WebLayoutTabDTO) web_layout.getTabs().get(tab_index)).getTilePath());
                }
                else {
                    log.debug("tab: " + web_layout.getTabs().get(0));
                    tileContext.putAttribute("active_content", ((WebLayoutTabDTO) web_layout.getTabs().get(0)).getTilePath());
                }
            }
            else {
                log.warn("No tabs in layout");
                // "no.template.page" is the tile name used whenever no tab content can be chosen.
                tileContext.putAttribute("active_content",  "no.template.page");
            }
        }
        else {
            log.warn("no template");
            tileContext.putAttribute("active_content", "no.template.page");
        }
    }

}
