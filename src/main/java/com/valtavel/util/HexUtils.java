/*
 * Holds two lookup tables indexed by byte value 0 to 255, built from a 16-entry digit table, plus
 * equality helpers and a copy of a ByteBuffer's written bytes.
 */
package com.valtavel.util;

import java.nio.ByteBuffer;

public final class HexUtils
{
  private static final byte[] hexHighNibbles;
  private static final byte[] hexLowNibbles;
  
  static
  {
    byte[] arrayOfByte1 = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70 };
    byte[] arrayOfByte2 = new byte['Ā'];
    byte[] arrayOfByte3 = new byte['Ā'];
    int i = 0;
    while (i < 256)
    {
      // For byte value i, the first table takes the digit-table entry at i's upper four bits and
      // the second takes the one at its lower four, e.g. i = 0x3C maps to entries 3 and 12.
      arrayOfByte2[i] = arrayOfByte1[(i >>> 4)];
      arrayOfByte3[i] = arrayOfByte1[(i & 0xF)];
      i++;
    }
    hexHighNibbles = arrayOfByte2;
    hexLowNibbles = arrayOfByte3;
  }
  
  public static boolean isEqual(boolean paramBoolean1, boolean paramBoolean2)
  {
    return paramBoolean1 == paramBoolean2;
  }
  
  public static boolean isEqual(byte paramByte1, byte paramByte2)
  {
    return paramByte1 == paramByte2;
  }
  
  public static boolean isEqual(short paramShort1, short paramShort2)
  {
    return paramShort1 == paramShort2;
  }
  
  public static boolean isEqual(int paramInt1, int paramInt2)
  {
    return paramInt1 == paramInt2;
  }
  
  public static boolean isEqual(long paramLong1, long paramLong2)
  {
    return paramLong1 == paramLong2;
  }
  
  public static boolean isEqual(float paramFloat1, float paramFloat2)
  {
    // Compares with ==, so NaN never equals itself while 0.0f equals -0.0f.
    return paramFloat1 == paramFloat2;
  }
  
  public static boolean isEqual(Object paramObject1, Object paramObject2)
  {
    // Throws NullPointerException when the first argument is null.
    return paramObject1.equals(paramObject2);
  }
  
  public static byte[] copyWrittenBytes(ByteBuffer paramByteBuffer)
  {
    // Copies the first position() bytes of the backing array. array() needs a writable,
    // array-backed buffer, otherwise it throws.
    byte[] arrayOfByte = new byte[paramByteBuffer.position()];
    System.arraycopy(paramByteBuffer.array(), 0, arrayOfByte, 0, arrayOfByte.length);
    return arrayOfByte;
  }
}
