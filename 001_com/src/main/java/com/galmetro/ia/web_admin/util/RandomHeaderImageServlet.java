/*
 * Serves a randomly chosen header image for both GET and POST. It lists the .jpg, .gif and .png
 * files in the default skin's headers directory and picks one at random. When the directory is
 * missing or holds no such file, it uses a fixed default image instead. The chosen file is
 * streamed to the response in 4K chunks.
 */
package com.galmetro.ia.web_admin.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RandomHeaderImageServlet extends HttpServlet {

	public RandomHeaderImageServlet() {
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
	    super.init(config);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// A new generator is built per request, seeded with the current time.
    	Random r = new Random(System.currentTimeMillis());

    	FileInputStream in = null;
    	ServletOutputStream out = response.getOutputStream();
    	BufferedOutputStream imageout = new BufferedOutputStream(out);

    	// default directory for the image
    	String dir = "/skins/default/images/headers/";

    	try {
	    	// use File.list() method which takes a
	        // FilenameFilter as a parameter to filter out the file
	    	File imageHeaderDir = new File(getServletContext().getRealPath(dir));
	        String[] images = null;

	        ImageFileFilter filter = new ImageFileFilter();
	        filter.addExtension(".jpg");
	        filter.addExtension(".gif");
	        filter.addExtension(".png");

	        String headerimage = null;
	        if (imageHeaderDir.isDirectory()) {
	        	// list returns null when the path is not a readable directory, which the check
	        	// below treats like an empty list.
	        	images = imageHeaderDir.list(filter);
	        }
	        // With three files, nextInt(3) yields 0, 1 or 2, so each index is valid; the directory
	        // prefix turns the bare name back into a context path.
	        if (images != null && images.length > 0) {
	        	// get the header image
	        	headerimage = dir + images[r.nextInt(images.length)];
	        }
	        else {
	        	// load a default image
	        	headerimage = "/skins/default/images/headerright.jpg";
	        }

			in = new FileInputStream(getServletContext().getRealPath(headerimage));

			byte[] buf = new byte[4 * 1024];  // 4K buffer

			int bytesRead;
			// read returns -1 at end of file; only the bytesRead bytes actually filled are
			// written.
			while ((bytesRead = in.read(buf)) != -1) {
			    imageout.write(buf, 0, bytesRead);
			}
	    } finally {
	        // in stays null if the image could not be opened, so only an opened stream is closed.
	        if (in != null) {
	            in.close();
	        }
	        // Closing the buffered stream first flushes any bytes still buffered into out.
	        imageout.close();
	        out.close();
	    }
    }
}
