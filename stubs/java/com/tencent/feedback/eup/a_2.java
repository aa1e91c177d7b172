// Stand-in for the crash-report SDK (not available), which sends crash reports to its maker's
// service. It takes what the app sets up (the user id, the extra info lines and the switches) so
// that the app's start runs; with no report service here, nothing is kept or sent.
package com.tencent.feedback.eup;

import android.content.Context;

public class a_2
{
    public a_2(Context context, String userId)
    {
    }

    public static void e()
    {
    }

    public static void f()
    {
    }

    public static void c()
    {
    }

    public static void a(String info)
    {
    }

    /** The app's "package version" line for the reports. */
    public static String a(Context context)
    {
        try
        {
            return context.getPackageName() + " " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            return context.getPackageName();
        }
    }

    public void b()
    {
    }
}
