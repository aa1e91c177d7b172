// Stand-in for the crash-report SDK (not available), which sends crash reports to its maker's
// service. It only keeps what the app sets up, so that the app's start runs: the user id, the
// extra info lines and the switches. b() would start reporting; with no report service here,
// nothing is sent.
package com.tencent.feedback.eup;

import android.content.Context;

import java.util.ArrayList;

public class a_2
{
    private static String userId;
    private static boolean enabled;
    private static boolean allThreads;
    private static boolean trimmed;
    private static final ArrayList<String> infos = new ArrayList<String>();

    public a_2(Context context, String userId)
    {
        a_2.userId = userId;
    }

    public static void e()
    {
        enabled = true;
    }

    public static void f()
    {
        allThreads = true;
    }

    public static void c()
    {
        trimmed = true;
    }

    public static void a(String info)
    {
        synchronized (infos)
        {
            infos.add(info);
        }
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
