/*
 * File system helpers for locating and creating a download folder, copying a file, deleting a file
 * or directory tree, choosing a non-clashing name by appending "(n)", and dropping a ".tmp"
 * suffix. Directory deletion recurses: clearDirectory deletes each child, calling deleteDirectory
 * for subfolders, which in turn clears and then removes them.
 */
package com.garbelix.flash.cache;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileUtils
{
  private static HashMap cacheMap = new HashMap();
  private static HashMap namedCache = new HashMap();
  private static Lock lock = new ReentrantLock();

  /**
   * The pattern matches "name(3)", with group 1 as the base and group
   * 2 as the number.
   */
  private static Pattern duplicateNamePattern = Pattern.compile("^(.*)\\((\\d+)\\)$", Pattern.CASE_INSENSITIVE);
  private static Pattern illegalCharPattern = Pattern.compile("[\\\\\\/\\:\\*\\?\\\"\\|\\<\\>]", Pattern.CASE_INSENSITIVE);

  /**
   * Ensures a fixed folder and its "Download" subfolder exist under external storage, creating
   * each level if missing, and returns the subfolder.
   */
  public static File getDownloadDir(){
    File externalStorageDirectory = Environment.getExternalStorageDirectory();
    File dir = new File(externalStorageDirectory, "QQBrowser");

    if (!dir.exists()){
      dir.mkdirs();
    }
    dir = new File(dir, "Download");
    if (!dir.exists()){
      dir.mkdirs();
    }
	return dir;
  }

  /**
   * Copies in 1444-byte chunks; returns true only after reaching end of input, and false when the
   * source is missing or any exception occurs, which may leave a partial destination file.
   */
  public static boolean copyFile(String sourcePath, String destPath){
    try{
      boolean bool = new File(sourcePath).exists();
      if (bool) {
        try (InputStream inStream = new FileInputStream(sourcePath);
            FileOutputStream fs = new FileOutputStream(destPath)) {
          byte[] arrayOfByte = new byte[1444];

          while (true) {
            int i = inStream.read(arrayOfByte);
            if (i == -1){
              inStream.close();
              fs.flush();
              fs.close();
              return true;
            }
            fs.write(arrayOfByte, 0, i);
          }
        }
      }
    }catch (Exception localException){
      localException.printStackTrace();
    }

    return false;
  }

  /**
   * Contents are cleared first because File.delete removes only empty directories; throws if the
   * emptied directory still cannot be removed.
   */
  private static void deleteDirectory(File directory) throws IOException{    
    clearDirectory(directory);	    
	if (directory.delete()){	      
	      return;
	}
	    
	String errorMsg = "Unable to delete directory " + directory + ".";
	throw new IOException(errorMsg);    
  }

  /**
   * Never throws: failures while emptying a directory are swallowed and the final delete result is
   * returned, so a directory with undeletable children yields false.
   */
  public static boolean deleteQuietly(File file){
    boolean result = false;

    if (file == null) {      
	      return false;    
	}
    try{      
      if (file.isDirectory())
        clearDirectory(file);      
    }catch (Exception localException) {    }

    try{     
      result = file.delete();      
    }catch (Exception localException1){    }
    
    return result;
  }

  private static void clearDirectory(File directory) throws IOException {
    if (!directory.exists()) {
        String message = directory + " does not exist";
        throw new IllegalArgumentException(message);
    }

    if (!directory.isDirectory()) {
        String message = directory + " is not a directory";
        throw new IllegalArgumentException(message);
    }

    File[] files = directory.listFiles();
    if (files == null) {
        throw new IOException("Failed to list contents of " + directory);
    }

    IOException exception = null;

    // Keeps going after a failed child so as much as possible is deleted, then rethrows only the
    // last IOException.
    for (File child : files) {
        try {
            if (child.isDirectory()) {
                deleteDirectory(child);
            } else {
            	boolean exists = child.exists();
                if (!child.delete()) {
                	if (!exists) {
                		throw new FileNotFoundException("File does not exist: " + child);
                	} else {
                		String message = "Unable to delete file: " + child;
                		throw new IOException(message);
                	}
                }
            }
        } catch (IOException ioe) {
            exception = ioe;
        }
    }

    if (null != exception) {
        throw exception;
    }
  }


  /**
   * Returns filename unchanged if free; otherwise counts up from any existing "(n)" suffix: with
   * "a.txt" taken, "a(1).txt" is tried next, and given a taken "a(1).txt" the search starts at
   * "a(2).txt".
   */
  public static String uniqueFileName(String directory, String filename) {
	File localFile = new File(directory, filename);
	if (localFile.exists()){
      int i = 0;
      // Splits at the last dot, so "x.tar.gz" keeps ".gz" as the extension and "x.tar" as the
      // base.
      int pos = filename.lastIndexOf('.');
      String extension;
      String realFileName;
      if (pos >= 0 ) {
        realFileName = filename.substring(0, pos);
        extension = filename.substring(pos);
      } else {
        realFileName = filename;
        extension = "";
      }

      Matcher localMatcher = duplicateNamePattern.matcher(realFileName);
      if (localMatcher.find()){
        realFileName = localMatcher.group(1);
        i = IntParser.parse(localMatcher.group(2));
      }

      String newFileName;
      do {
        i++;
        newFileName = realFileName + "(" + i + ")" + extension;
      } while (new File(directory, newFileName).exists());
      filename = newFileName;
    }
	return filename;
  }

  /**
   * Strips the final extension only when it is ".tmp" and the file exists: "a.apk.tmp" is renamed
   * to "a.apk"; other names are left alone.
   */
  public static void renameTmpFile(String tmpFile) {
	Logger.debug("jordan", "tmpFile = " + tmpFile);  
    int i = tmpFile.lastIndexOf('.');
    String basePath = tmpFile.substring(0, i);
    String extension = tmpFile.substring(i);

    if (extension.equals(".tmp")){
      File localFile = new File(tmpFile);
      if (localFile.exists()){
        localFile.renameTo(new File(basePath));
      }
    }
  }
}
