/*
 * Stateless helpers for big-endian byte packing, hex digit conversion, an in-place XOR, URL query
 * lookup, hashed file names and dp-to-pixel rounding.
 */
package com.garbelix.flash.cache;

import android.content.Context;

public final class CodecUtils {
  /**
   * Packs up to four bytes big-endian, shifting 8 bits per byte and masking each to 0..255: {0x01,
   * 0x02} gives 258; an empty array gives 0.
   */
  public static final int bytesToInt(byte[] bytes)
  {
    int j;
    if (bytes == null)
      throw new IllegalArgumentException("byte array is null!");
    if (bytes.length > 4)
      throw new IllegalArgumentException("byte array size > 4 !");
    int i = 0;
    for (j = 0; j < bytes.length; ++j) {
      i <<= 8;
      int k = bytes[j] & 0xFF;
      i |= k;
    }
    return i;
  }

  public static String buildHashedFileName(String prefix, String name){    
	  if ((name == null) || ("".equals(name)))
      return "";
    // The extension keeps its dot and the name's hashCode replaces the base: "a.png" with prefix
    // "p_" gives "p_" + hash + ".png".
    int i = name.lastIndexOf('.');
    String extension = name.substring(i);
    
    int j = name.hashCode();
    String fileName = prefix + String.valueOf(j) + extension;
    return fileName;
  }  

  public static String findGameId(String url){
    Logger.debug("Tiny", "[findGameId] url=" + url);
    
    // iGameID= wins when a URL holds both keys; matching is case-sensitive.
    if (url.contains("iGameID=")){
      return extractQueryParam(url, "iGameID=");
    }
    if (url.contains("gameId=")){
      return extractQueryParam(url, "gameId=");
    }
    return null;
  }

  /**
   * The value runs from after the first occurrence of key to the next '&' or the end:
   * "a?gameId=42&x=1" gives "42".
   */
  private static String extractQueryParam(String url, String key){
    String str = url.substring(url.indexOf(key) + key.length());
    int i = str.indexOf("&");
    if (i == -1){
    	i = str.length();
    }
    
    return str.substring(0, i);
  }

  public static String removeCharsAt(String text, int[] indices){
    StringBuilder localStringBuilder = new StringBuilder();
    
    if (text != null){
        localStringBuilder.append(text);

        // Indices must ascend as original positions; each deletion shifts later characters left by
        // one, hence indices[i] - i: "abcde" with {1, 3} gives "ace".
        for (int i = 0; i < indices.length; ++i){          
         localStringBuilder.deleteCharAt(indices[i] - i);
        }       
        return localStringBuilder.toString();
    }
    return "";
  }

  public static void xorBytes(byte[] bytes)  {
	int i = 0;
    int len = bytes.length;
    
    while(i < len){
    	// XOR each byte with 11 in place
    	bytes[i] = (byte)(bytes[i] ^ 11);
    	++i;
    }
  }

  /**
   * Values 0..15 become lowercase hex digits, so {1, 10, 15} gives "1af"; any other value becomes
   * '\0'.
   */
  public static String bytesToHex(byte[] nibbles)
  {
	char c;
    StringBuilder localStringBuilder = new StringBuilder();

    if (nibbles != null){
    	if (nibbles.length > 0){
	        for (int i = 0; i < nibbles.length; ++i){
	         
	         if (nibbles[i] >= 10 && nibbles[i] <= 15) {
	        	 c = (char) ('a' + (nibbles[i] - 10));
	        	 localStringBuilder.append(c);
	        	 continue;
	         }

	         if (nibbles[i] <= 9 && nibbles[i] >= 0) {
	           c = (char) ('0' + nibbles[i]);
	           localStringBuilder.append(c);
	         } else {
	           localStringBuilder.append('\0');
	         }
	         
	        }
	       
        return localStringBuilder.toString();
    	}
    }
    return "";
  }

  /**
   * Writes each character's digit value into out at the same index, "1A" giving {1, 10}; out must
   * be at least hex.getBytes().length long.
   */
  public static boolean hexToBytes(String hex, byte[] out) {
    boolean result = false;
    
    if (hex != null){
      if (!"".equals(hex)){
        if (out != null){
          byte[] arrayOfByte = hex.getBytes();
          for (int i = 0; i < arrayOfByte.length; ++i) {
            if ((arrayOfByte[i] >= 65) && (arrayOfByte[i] <= 70))
              arrayOfByte[i] = (byte)(10 + (arrayOfByte[i] - 65));
            else if ((arrayOfByte[i] >= 97) && (arrayOfByte[i] <= 122))
              arrayOfByte[i] = (byte)(10 + (arrayOfByte[i] - 97));
            else if ((arrayOfByte[i] >= 48) && (arrayOfByte[i] <= 57))
              arrayOfByte[i] = (byte)(arrayOfByte[i] - 48);
            out[i] = arrayOfByte[i];
          }
          return true;
        }
      }
    }return result;
  }

  /**
   * The + 0.5 rounds: 10.3 dp at density 2.0 is 20.6 + 0.5 = 21.1, truncated to 21.
   */
  public static int dpToPx(Context context, float dp){
    return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5F);
  }
}
