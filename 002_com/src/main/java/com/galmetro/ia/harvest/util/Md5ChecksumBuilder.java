/*
 * Computes an MD5 digest of a byte stream or byte array and returns it as a 32-character lowercase
 * hex string.
 */
package com.galmetro.ia.harvest.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5ChecksumBuilder {

  public static String getChecksumString(InputStream is)
    throws java.lang.Exception {

    byte[] checksum = null;
    MessageDigest the_digest = java.security.MessageDigest.getInstance("MD5");
    int bytesRead; byte[] buf = new byte[1024];
    // Reads in 1 KB chunks until read returns -1. The stream is consumed but not closed here, so
    // the caller keeps ownership of it.
    while (-1 != (bytesRead = is.read(buf))) {
      the_digest.update(buf, 0, bytesRead);
    }
    checksum = the_digest.digest();

    return toHexString(checksum);
  }

  public static String getChecksumString(byte[] bytes)
    throws java.lang.Exception {
    InputStream is = new ByteArrayInputStream(bytes);
    String retval = getChecksumString(is);
    is.close();
    return retval;
  }

  private static String toHexString(byte[] checksum) {
    StringBuffer result = new StringBuffer();
    String[] hexMap = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a",
                       "b", "c", "d", "e", "f"};
    int l, r;
    for (int i = 0; i < checksum.length; i++) {
      // Masking with 0xF0 drops sign extension. Byte 0xA7 (-89) gives l = 10 and r = 7, so "a7" is
      // appended.
      l = (checksum[i] & 0xF0) >> 4;
      r = checksum[i] & 0xF;
      result.append(hexMap[l] + hexMap[r]);
    }
    return result.toString();
  }
}
