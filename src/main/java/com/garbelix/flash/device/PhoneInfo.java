/*
 * Static helpers that report device and network facts: the screen size stored by setScreenSize, a
 * status-bar height measured once from an Activity, the telephony device id, model, OS release,
 * active network type, total memory and CPU BogoMIPS. Screen and status-bar values live in static
 * fields shared by the whole process. getTotalMemory and getCpuSpeed each run cat on a /proc file
 * through ProcessBuilder, stop at the first line with their label, strip that line down to its
 * number and return it as an int, or 0 when no line matched or any step failed.
 */
package com.garbelix.flash.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public abstract class PhoneInfo {
    /**
     * Each of these stays 0 until setScreenSize or loadStatusBarHeight stores a value.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int statusBarHeight = 0;

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    /** Measures the status bar once, falling back to the dimension resource. */
    public static void loadStatusBarHeight(Activity activity) {
        // 0 means not yet measured, so a positive height is measured once and then reused; if both
        // sources give 0, the next call measures again.
        if (statusBarHeight == 0) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The top edge of the visible display frame sits just below the status bar, so its y
            // offset equals the bar height while the bar is shown.
            statusBarHeight = frame.top;
            if (statusBarHeight <= 0) {
                // getDimension gives pixels as a float; a value of 24.5 rounds to 25.
                statusBarHeight = Math.round(activity.getResources().getDimension(R.dimen.statebar_height));
            }
        }

    }

    public static String getDeviceId(Context context) {
        // Needs the phone-state permission, and the result is null when the device has no id to
        // report.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Type name of the active connection for the Q-UA, such as WIFI or MOBILE; NONE when offline. */
    public static String getNetworkType() {
        // Takes the context from AppEngine, so AppEngine must already hold a context when this is
        // called.
        NetworkInfo info = ((ConnectivityManager) AppEngine.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the method returns NONE instead of null.
        if (info == null) {
            return "NONE";
        }
        return info.getTypeName();
    }

    /** Returns the total memory in MB as read from /proc/meminfo, or 0 on failure. */
    public static int getTotalMemory() {
        BufferedReader reader = null;
        InputStreamReader streamReader = null;

        try {
            String[] command = new String[]{"/system/bin/cat", "/proc/meminfo"};
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            Process process = processBuilder.start();
            streamReader = new InputStreamReader(process.getInputStream());
            reader = new BufferedReader(streamReader);
            int totalMemory = 0;

            // Non-matching lines loop back through continue; the first MemTotal line, or the end
            // of output, falls through to close the readers and return, so at most one line is
            // parsed.
            while (true) {
                String line;
                if ((line = reader.readLine()) != null) {
                    if (!line.contains("MemTotal")) {
                        continue;
                    }

                    // Every non-digit is removed, so 'MemTotal: 2048000 kB' gives 2048000, and
                    // shifting right by 10 (dividing by 1024) gives 2000 MB.
                    line = line.replaceAll("\\D+", "");
                    totalMemory = Integer.parseInt(line);
                    // kB to MB
                    totalMemory >>= 10;
                }

                // These closes run before the return, and the finally block closes the same
                // readers again; closing one of these readers a second time has no effect.
                try {
                    reader.close();
                } catch (Exception e) {
                    Logger.warn("PhoneInfo", "[getTotalMemory] exception=" + e.getMessage());
                }

                try {
                    streamReader.close();
                } catch (Exception e) {
                    Logger.warn("PhoneInfo", "[getTotalMemory] exception=" + e.getMessage());
                }

                return totalMemory;
            }
        } catch (Exception e) {
            // A failure to start the process, a read error or a NumberFormatException from a line
            // with no digits all end here; the exception is logged and the method returns 0.
            Logger.warn("PhoneInfo", "[getTotalMemory] exception=" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Logger.warn("PhoneInfo", "[getTotalMemory] exception=" + e.getMessage());
                }
            }

            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (Exception e) {
                    Logger.warn("PhoneInfo", "[getTotalMemory] exception=" + e.getMessage());
                }
            }

        }

        return 0;
    }

    /** Returns the BogoMIPS value from /proc/cpuinfo, or 0 on failure. */
    public static int getCpuSpeed() {
        BufferedReader reader = null;
        InputStreamReader streamReader = null;

        try {
            String[] command = new String[]{"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            Process process = processBuilder.start();
            streamReader = new InputStreamReader(process.getInputStream());
            reader = new BufferedReader(streamReader);
            int cpuSpeed = 0;

            while (true) {
                String line;
                if ((line = reader.readLine()) != null) {
                    if (!line.contains("BogoMIPS")) {
                        continue;
                    }

                    // The class intersection removes every non-digit except '.', so 'BogoMIPS :
                    // 38.40' becomes 38.40.
                    line = line.replaceAll("[[\\D+]&&[^.]]", "");
                    float bogoMips = Float.parseFloat(line);
                    // The cast drops the fraction, giving 38; only the first BogoMIPS line is
                    // read, so a listing with several cores reports one of them.
                    cpuSpeed = (int) bogoMips;
                }

                try {
                    reader.close();
                } catch (Exception e) {
                    Logger.warn("PhoneInfo", "[getCpuSpeed] exception=" + e.getMessage());
                }

                try {
                    streamReader.close();
                } catch (Exception e) {
                    Logger.warn("PhoneInfo", "[getCpuSpeed] exception=" + e.getMessage());
                }

                return cpuSpeed;
            }
        } catch (Exception e) {
            // As in getTotalMemory, any failure, including a line that leaves no number to parse,
            // is logged and yields 0.
            Logger.warn("PhoneInfo", "[getCpuSpeed] exception=" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Logger.warn("PhoneInfo", "[getCpuSpeed] exception=" + e.getMessage());
                }
            }

            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (Exception e) {
                    Logger.warn("PhoneInfo", "[getCpuSpeed] exception=" + e.getMessage());
                }
            }

        }

        return 0;
    }
}
