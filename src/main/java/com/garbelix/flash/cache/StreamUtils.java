/*
 * Copies an input stream into an output stream in 4096-byte chunks, returning the bytes copied or
 * -1 for a null input; neither stream is flushed or closed.
 */
package com.garbelix.flash.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils
{
  public static long copyStream(InputStream in, OutputStream out)
    throws IOException
  {
    if (in != null){
    	byte[] buffer = new byte[4096];
    	long i = 0L;
    	
    	while (true){
	      int j = in.read(buffer);
	      if (-1 == j){
	    	  break;	        
	      }
	      
	      out.write(buffer, 0, j);
	      i += j;
    	}
    	
      return i;
    }
    return -1L;
  }
}
