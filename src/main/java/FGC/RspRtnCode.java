/*
 * Enum-like set of seven return codes: RRC_SUCCESS with value 0 and six errors with values -1
 * through -6. Each constant is stored in __values at slot index, which equals the negative of its
 * value, so slot 3 holds value -3. The convert methods search that table by value or by exact name
 * and return null when nothing matches.
 */
package FGC;

public final class RspRtnCode
{
  private RspRtnCode(int index, int value, String name)
  {
    this.__T = new String();
    this.__T = name;
    this.__value = value;
    __values[index] = this;
  }
  
  /**
   * The search compares values, not slot indexes. For example, convert(-3) returns
   * RRC_ERR_FLASHDATA, while convert(3) returns null even though slot 3 is filled.
   */
  public static RspRtnCode convert(int value)
  {
    for (int i = 0; i < __values.length; i++)
    {
      if (__values[i].value() == value) {
        return __values[i];
      }
    }
    return null;
  }
  
  public static RspRtnCode convert(String name)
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
   * There is one slot per constant, 0 through 6. The table must stay declared above the constants,
   * because static initializers run in textual order and the constructor writes into it.
   */
  private static RspRtnCode[] __values = new RspRtnCode[7];
  public static final int _RRC_SUCCESS = 0;
  public static final RspRtnCode RRC_SUCCESS = new RspRtnCode(0, 0, "RRC_SUCCESS");
  public static final int _RRC_ERR_PARAM = -1;
  public static final RspRtnCode RRC_ERR_PARAM = new RspRtnCode(1, -1, "RRC_ERR_PARAM");
  public static final int _RRC_ERR_AUTH = -2;
  public static final RspRtnCode RRC_ERR_AUTH = new RspRtnCode(2, -2, "RRC_ERR_AUTH");
  public static final int _RRC_ERR_FLASHDATA = -3;
  public static final RspRtnCode RRC_ERR_FLASHDATA = new RspRtnCode(3, -3, "RRC_ERR_FLASHDATA");
  public static final int _RRC_ERR_EXCEPTION = -4;
  public static final RspRtnCode RRC_ERR_EXCEPTION = new RspRtnCode(4, -4, "RRC_ERR_EXCEPTION");
  public static final int _RRC_ERR_APPRETURN = -5;
  public static final RspRtnCode RRC_ERR_APPRETURN = new RspRtnCode(5, -5, "RRC_ERR_APPRETURN");
  /**
   * This constant's name starts with RPC_ rather than RRC_, and convert(String) matches only that
   * exact spelling.
   */
  public static final int _RPC_ERR_URLJUMP = -6;
  public static final RspRtnCode RPC_ERR_URLJUMP = new RspRtnCode(6, -6, "RPC_ERR_URLJUMP");
}
