/*
 * Accepts a file name when it ends with any registered extension, so that File.list keeps only
 * matching names. With no extensions added, every name is rejected.
 */
package com.galmetro.ia.web_admin.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;

public class ImageFileFilter implements FilenameFilter {

	  ArrayList extensions = new ArrayList();

	  public ImageFileFilter() {
	  }

	  public void addExtension(String extension) {
	    extensions.add(extension);
	  }

	  public boolean accept(File dir, String name) {
	  		boolean returnvalue = false;

	  		Iterator i = extensions.iterator();
	  		while(i.hasNext()) {
	  			String ext = (String)i.next();
	  			// Case-sensitive suffix test: "a.JPG" does not match ".jpg".
	  			if(name.endsWith(ext)) {
	  				returnvalue = true;
	  			}
	  		}

	  		return returnvalue;
	  }
}
