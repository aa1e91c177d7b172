/*
 * Enum-like set of 22 operation constants, each holding a slot index, an int value and its own
 * name as a string. Each private constructor call registers the new instance in the static
 * __values table during class initialization. The two convert methods then scan that table by
 * value or by name. The public _OP_ID_ ints repeat each instance's value as compile-time
 * constants. For every constant here the slot index equals the value, so slots 0 through 21 are
 * each filled exactly once.
 */
package FGC;

/**
 * 操作指令符
 */

public final class EKEY_SYM
{

    /**
     * Each constant stores itself in __values at slot index while the class initializes; index
     * must be below 22 and unique, or a later constant overwrites an earlier one.
     */
    private EKEY_SYM(int index, int value, String name)
    {
        __T = new String();
        __T = name;
        __value = value;
        __values[index] = this;
    }

    /**
     * Linear scan of all 22 slots comparing value(); for example convert(9) returns
     * OP_ID_DOWNLOAD_COUNT_SET, and any number with no constant, such as 22 or -1, falls through
     * to null.
     */
    public static EKEY_SYM convert(int i)
    {
        for(int j = 0; j < __values.length; j++)
            if(__values[j].value() == i)
                return __values[j];

        return null;
    }

    /**
     * Matches the exact, case-sensitive name returned by toString, so "OP_ID_MENU" finds
     * OP_ID_MENU but "op_id_menu" returns null; a null argument also ends in null because
     * String.equals(null) is false.
     */
    public static EKEY_SYM convert(String s)
    {
        for(int i = 0; i < __values.length; i++)
            if(__values[i].toString().equals(s))
                return __values[i];

        return null;
    }

    public final int value()
    {
        return __value;
    }

    /**
     * Returns the name given to the constructor, which is the text convert(String) compares
     * against.
     */
    @Override
    public final String toString()
    {
        return __T;
    }

    /**
     * This table must stay declared above the constants. Static initializers run in textual order,
     * so the array has to exist before the first constructor stores into it; moved below them,
     * __values would still be null and class loading would fail with a NullPointerException.
     */
    private static EKEY_SYM[] __values = new EKEY_SYM[22];
    /**
     * Each _OP_ID_ int equals the value of the instance declared after it, so a switch over
     * value() can use these names as case labels.
     */
    public static final int _OP_ID_MENU = 0;
    public static final EKEY_SYM OP_ID_MENU = new EKEY_SYM(0, 0, "OP_ID_MENU");
    public static final int _OP_ID_BACK_TO_BROWSER = 1;
    public static final EKEY_SYM OP_ID_BACK_TO_BROWSER = new EKEY_SYM(1, 1, "OP_ID_BACK_TO_BROWSER");
    public static final int _OP_ID_DOWNLOAD_LIST = 2;
    public static final EKEY_SYM OP_ID_DOWNLOAD_LIST = new EKEY_SYM(2, 2, "OP_ID_DOWNLOAD_LIST");
    public static final int _OP_ID_SYSCONFIG_VIEW = 3;
    public static final EKEY_SYM OP_ID_SYSCONFIG_VIEW = new EKEY_SYM(3, 3, "OP_ID_SYSCONFIG_VIEW");
    public static final int _OP_ID_ABOUT = 4;
    public static final EKEY_SYM OP_ID_ABOUT = new EKEY_SYM(4, 4, "OP_ID_ABOUT");
    public static final int _OP_ID_FEEDBACK = 5;
    public static final EKEY_SYM OP_ID_FEEDBACK = new EKEY_SYM(5, 5, "OP_ID_FEEDBACK");
    public static final int _OP_ID_RELOAD = 6;
    public static final EKEY_SYM OP_ID_RELOAD = new EKEY_SYM(6, 6, "OP_ID_RELOAD");
    public static final int _OP_ID_EIXT = 7;
    public static final EKEY_SYM OP_ID_EIXT = new EKEY_SYM(7, 7, "OP_ID_EIXT");
    public static final int _OP_ID_IAP_SELECT = 8;
    public static final EKEY_SYM OP_ID_IAP_SELECT = new EKEY_SYM(8, 8, "OP_ID_IAP_SELECT");
    public static final int _OP_ID_DOWNLOAD_COUNT_SET = 9;
    public static final EKEY_SYM OP_ID_DOWNLOAD_COUNT_SET = new EKEY_SYM(9, 9, "OP_ID_DOWNLOAD_COUNT_SET");
    public static final int _OP_ID_SCREEN_TIMEOUT_SET = 10;
    public static final EKEY_SYM OP_ID_SCREEN_TIMEOUT_SET = new EKEY_SYM(10, 10, "OP_ID_SCREEN_TIMEOUT_SET");
    public static final int _OP_ID_CLEAR_CACHE = 11;
    public static final EKEY_SYM OP_ID_CLEAR_CACHE = new EKEY_SYM(11, 11, "OP_ID_CLEAR_CACHE");
    public static final int _OP_ID_CLEAR_CACHE_NO = 12;
    public static final EKEY_SYM OP_ID_CLEAR_CACHE_NO = new EKEY_SYM(12, 12, "OP_ID_CLEAR_CACHE_NO");
    public static final int _OP_ID_CLEAR_CACHE_YES = 13;
    public static final EKEY_SYM OP_ID_CLEAR_CACHE_YES = new EKEY_SYM(13, 13, "OP_ID_CLEAR_CACHE_YES");
    public static final int _OP_ID_SYSCONFIG_EDIT_CURRENT = 14;
    public static final EKEY_SYM OP_ID_SYSCONFIG_EDIT_CURRENT = new EKEY_SYM(14, 14, "OP_ID_SYSCONFIG_EDIT_CURRENT");
    public static final int _OP_ID_SYSCONFIG_DEFAULT = 15;
    public static final EKEY_SYM OP_ID_SYSCONFIG_DEFAULT = new EKEY_SYM(15, 15, "OP_ID_SYSCONFIG_DEFAULT");
    public static final int _OP_ID_CANCEL_DOWNLOAD_DETAIL = 16;
    public static final EKEY_SYM OP_ID_CANCEL_DOWNLOAD_DETAIL = new EKEY_SYM(16, 16, "OP_ID_CANCEL_DOWNLOAD_DETAIL");//取消下载
    public static final int _OP_ID_RESUME_DOWNLOAD_DETAIL = 17;//恢复下载
    public static final EKEY_SYM OP_ID_RESUME_DOWNLOAD_DETAIL = new EKEY_SYM(17, 17, "OP_ID_RESUME_DOWNLOAD_DETAIL");
    public static final int _OP_ID_CANCEL_DOWNLOAD_LIST = 18;
    public static final EKEY_SYM OP_ID_CANCEL_DOWNLOAD_LIST = new EKEY_SYM(18, 18, "OP_ID_CANCEL_DOWNLOAD_LIST");//取消下载
    public static final int _OP_ID_RESUME_DOWNLOAD_LIST = 19;
    public static final EKEY_SYM OP_ID_RESUME_DOWNLOAD_LIST = new EKEY_SYM(19, 19, "OP_ID_RESUME_DOWNLOAD_LIST");
    public static final int _OP_ID_DELETE_DOWNLOAD_TASK = 20;
    public static final EKEY_SYM OP_ID_DELETE_DOWNLOAD_TASK = new EKEY_SYM(20, 20, "OP_ID_DELETE_DOWNLOAD_TASK");
    public static final int _OP_ID_PLAY_DOWNLOADED = 21;
    public static final EKEY_SYM OP_ID_PLAY_DOWNLOADED = new EKEY_SYM(21, 21, "OP_ID_PLAY_DOWNLOADED");
    private String __T;
    private int __value;

}
