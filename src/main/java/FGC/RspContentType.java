/*
 * Enum-like set of three response content types, RCT_BIN, RCT_WAP10 and RCT_WAP20, with values 0
 * to 2. Each constructor call registers its instance in the static __values table, and the two
 * convert methods scan that table by value or by exact name, returning null on no match.
 */
package FGC;

public final class RspContentType
{
  private RspContentType(int index, int value, String name)
  {
    this.__T = new String();
    this.__T = name;
    this.__value = value;
    __values[index] = this;
  }
  
  /**
   * For example, convert(1) returns RCT_WAP10, while convert(3) finds no match and returns null.
   */
  public static RspContentType convert(int value)
  {
    for (int i = 0; i < __values.length; i++)
    {
      if (__values[i].value() == value) {
        return __values[i];
      }
    }
    return null;
  }
  
  public static RspContentType convert(String name)
  {
    for (int i = 0; i < __values.length; i++)
    {
      if (__values[i].toString().equals(name)) {
        return __values[i];
      }
    }
    return null;
  }
  
  public final int value() {
    return this.__value;
  }
  
  @Override
  public final String toString() {
    return this.__T;
  }
  
  private String __T;
  private int __value;
  /**
   * Sized for exactly three constants and declared above them. Static initializers run in order,
   * so the table must exist before the first constructor stores into it.
   */
  private static RspContentType[] __values = new RspContentType[3];
  public static final int _RCT_BIN = 0;
  public static final RspContentType RCT_BIN = new RspContentType(0, 0, "RCT_BIN");
  public static final int _RCT_WAP10 = 1;
  public static final RspContentType RCT_WAP10 = new RspContentType(1, 1, "RCT_WAP10");
  public static final int _RCT_WAP20 = 2;
  public static final RspContentType RCT_WAP20 = new RspContentType(2, 2, "RCT_WAP20");
}
