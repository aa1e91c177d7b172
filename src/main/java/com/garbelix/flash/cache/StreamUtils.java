package com.garbelix.flash.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils
{
  /**
   * Returns the number of bytes copied, or -1 for a null input. Neither stream is closed.
   */
  public static long copyStream(InputStream paramInputStream, OutputStream paramOutputStream)
    throws IOException
  {
    if (paramInputStream != null){
    	byte[] arrayOfByte = new byte[4096];
    	long i = 0L;
    	
    	while (true){
	      int j = paramInputStream.read(arrayOfByte);
	      if (-1 == j){
	    	  break;	        
	      }
	      
	      paramOutputStream.write(arrayOfByte, 0, j);
	      i += j;
    	}
    	
      return i;
    }
    return -1L;
  }
}
