/*
 * Holds the query parameters parsed from a redirect URL and the in-flight GET request, which
 * LoadThread sets and abort cancels under this object's lock.
 */
package com.garbelix.flash.engine.webview;

import android.os.Bundle;

import java.net.URLDecoder;

import org.apache.http.client.methods.HttpGet;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;

public final class HttpLoader
{
  Bundle params = new Bundle();

  HttpGet request = null;

  public final void parseParams(String url)
  {
    // With no '?' in the URL, indexOf gives -1, so the whole URL is split as the query.
    String query = url.substring(url.indexOf("?") + 1);
    String[] pairs = query.split("&");
    this.params.clear();
    this.params.putString("qua", AppInfo.getReportParams());
    this.params.putString("guid", ConfigStore.getString("QB_GUID", AppInfo.getGuid()));
    // Query pairs are stored after qua and guid, so a key of the same name replaces them;
    // "x=1&y=a%20b" gives x="1" and y="a b".
    for (String pair : pairs)
    {
      String[] keyValue = pair.split("=");
      this.params.putString(keyValue[0], URLDecoder.decode(keyValue[1]));
    }
  }

  public final synchronized void abort()
  {
    if (this.request != null)
    {
      Logger.info("Robin", "abort!");
      this.request.abort();
      this.request = null;
    }
  }
}
