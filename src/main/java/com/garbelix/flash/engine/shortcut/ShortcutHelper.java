/*
 * Adds a launcher shortcut and keeps a list of game names in the app's gamezone.ini file.
 * createShortcut broadcasts the launcher INSTALL_SHORTCUT action carrying an intent that opens
 * SplashActivity, plus the app name, the icon and the duplicate extra set to false.
 * appendGameZoneEntry reads the whole file, and if the name is not already in it, rewrites the
 * file with the old content followed by "&" and the name.
 */
package com.garbelix.flash.engine.shortcut;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.garbelix.flash.R;
import com.garbelix.flash.ui.SplashActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class ShortcutHelper {
    
    /**
     * The inner intent uses the MAIN action and LAUNCHER category, so tapping the shortcut opens
     * SplashActivity like a launcher icon does.
     */
    public static void createShortcut(Context context) {
        Intent shortcut = new Intent("android.intent.action.MAIN");
        shortcut.addCategory("android.intent.category.LAUNCHER");
        shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcut.setClass(context, SplashActivity.class);

        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context,  R.drawable.icon);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        shortcutIntent.putExtra("duplicate", false);
        
        context.sendBroadcast(shortcutIntent);
    }
    
    /**
     * Returns false only when the name is already present; an append, a failed write or an
     * IOException on create or read all return true.
     */
    public static boolean appendGameZoneEntry(String gameName) {
        boolean succedded = true;
        try {
            String fileContent = new String();
            String content = new String();
            File file = new File("/data/data/com.garbelix.flash/gamezone.ini");
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedReader reader = new BufferedReader(new FileReader(file));
            while ((content = reader.readLine()) != null) {
                // Each line gets "\n" appended, so a file holding "&a" becomes "&a\n" and adding
                // "b" writes "&a\n&b".
                fileContent += content + "\n";
            }
            reader.close();
            // This is a substring test, so "Go" counts as present once "GoKart" is stored; a null
            // name becomes the text "null".
            if (fileContent.indexOf("" + gameName) == -1) {
                BufferedWriter writer;
                try {
                    writer = new BufferedWriter(new FileWriter(file));
                    writer.write(fileContent + "&" + gameName);
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // True is returned even when the write above threw.
                return true;
            } else
                return false;

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException while creating or reading the file; succedded is never
        // changed, so this is true.
        return succedded;
    }

}
