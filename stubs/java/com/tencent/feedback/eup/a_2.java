// Stand-in for the crash-report SDK (not available). b() installs a default uncaught-exception
// handler that writes a report (user id, the extra info lines, the stack trace) to
// files/crash/<time>.txt before passing the crash on to the previous handler. e() enables
// reporting, f() makes reports include the stacks of all threads, c() keeps only the 10 newest
// reports, a(String) adds an extra info line, a(Context) gives the app's "package version" line.
package com.tencent.feedback.eup;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class a_2
{
    private static Context context;
    private static String userId;
    private static boolean enabled;
    private static boolean allThreads;
    private static final ArrayList<String> infos = new ArrayList<String>();

    public a_2(Context context, String userId)
    {
        a_2.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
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

    public static void a(String info)
    {
        synchronized (infos)
        {
            infos.add(info);
        }
    }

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

    private static File dir()
    {
        return new File(context.getFilesDir(), "crash");
    }

    public static void c()
    {
        if (context == null)
            return;
        File[] reports = dir().listFiles();
        if (reports == null || reports.length <= 10)
            return;
        Arrays.sort(reports);
        for (int i = 0; i < reports.length - 10; i++)
            reports[i].delete();
    }

    public void b()
    {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
                if (enabled)
                    write(thread, ex);
                if (previous != null)
                    previous.uncaughtException(thread, ex);
            }
        });
    }

    private static void write(Thread thread, Throwable ex)
    {
        try
        {
            File dir = dir();
            dir.mkdirs();
            PrintWriter out = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".txt")));
            try
            {
                out.println("user:" + userId);
                synchronized (infos)
                {
                    for (String info : infos)
                        out.println(info);
                }
                out.println("thread:" + thread.getName());
                ex.printStackTrace(out);
                if (allThreads)
                    for (Map.Entry<Thread, StackTraceElement[]> other : Thread.getAllStackTraces().entrySet())
                    {
                        out.println("thread:" + other.getKey().getName());
                        for (StackTraceElement element : other.getValue())
                            out.println("\tat " + element);
                    }
            }
            finally
            {
                out.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
