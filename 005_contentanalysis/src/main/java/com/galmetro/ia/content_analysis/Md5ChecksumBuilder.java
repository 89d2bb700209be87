/*
 * Computes the MD5 digest of a stream or a byte array and returns it as lowercase hex: 32
 * characters for the 16-byte digest.
 */
package com.galmetro.ia.content_analysis;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5ChecksumBuilder {

  public static String getChecksumString(InputStream is) throws Exception {
    byte[] checksum = null;

    // Obtain a message digest object.
    MessageDigest the_digest = MessageDigest.getInstance("MD5");

		// Calculate the digest for the given stream
		byte[] buf = new byte[1024];
    int bytesRead = 0;
		// Reads in chunks of up to 1024 bytes until read returns -1. Only the bytes actually read
		// are fed to the digest, and the stream is left open for the caller.
		while ( -1 != ( bytesRead = is.read(buf)) ) {
      the_digest.update(buf,0,bytesRead);
    }

		checksum =  the_digest.digest(); 

    return toHexString(checksum);
  }
  
  public static String getChecksumString(byte[] bytes) throws Exception {
    InputStream is = new ByteArrayInputStream(bytes);
    String retval = getChecksumString(is);
    // This overload owns the stream it creates, so it closes that stream itself.
    is.close();
    return retval;
  }

  private static String toHexString(byte[] checksum) {
	StringBuffer result = new StringBuffer();
	int l, r;
	String[] hexMap = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

	for (int i = 0; i <checksum.length; i++) {
		// Masking before the shift avoids sign extension: byte 0xAB (-85) gives l = 10 and r = 11,
		// which is "ab".
		l = (checksum[i] & 0xf0)>>4 ;
		r = checksum[i] & 0xf; 
		result.append(hexMap[l] + hexMap[r]);
	}
	return result.toString();
  }
}
