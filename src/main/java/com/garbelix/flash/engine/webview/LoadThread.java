/*
 * Runs one GET on its own thread, calling onStart first and onError on any exception; finish or
 * redirect is reported by the client's redirect handler while execute runs.
 */
package com.garbelix.flash.engine.webview;

import org.apache.http.client.methods.HttpGet;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;

final class LoadThread extends Thread{
	  final HttpLoader loader;
	  private final LoadCallback callback;
	  private final String url;

	  LoadThread(HttpLoader loader, String url, LoadCallback callback)
	  {
	    this.loader = loader;
	    this.url = url;
	    this.callback = callback;
	  }

	  @Override
	  public final void run()
	  {
	    if (this.callback != null)
	      this.callback.onStart();
	    try
	    {
	      LoaderHttpClient client = new LoaderHttpClient(this.loader, this.callback, this.url);
	      //修改连接超时时间
	      client.getParams().setIntParameter("http.socket.timeout", 5000);
	      // Both the connect and the socket read wait at most 5000 ms before execute throws and
	      // onError fires.
	      client.getParams().setIntParameter("http.connection.timeout", 5000);
	      
	      HttpGet request;
	      // Building the request under the loader's lock pairs with the synchronized abort, so
	      // abort sees either null or a request with all its headers set.
	      synchronized (this.loader) {
	    	  this.loader.request = new HttpGet(this.url);
	    	  this.loader.request.addHeader("User-Agent", AppInfo.getUserAgent());
	    	  this.loader.request.setHeader("Q-UA", AppInfo.getReportParams());
	    	  this.loader.request.setHeader("Cookie", QbWebView.getCookieValue("sid"));
	    	  this.loader.request.setHeader("Q-GUID", ConfigStore.getString("QB_GUID", AppInfo.getGuid()));
	    	  //增加本地化GUID
	    	  this.loader.request.setHeader("M-GUID" , AppInfo.getGuid());
	    	  // The local copy is executed outside the lock, so abort can still run and cancel it
	    	  // during the call.
	    	  request = this.loader.request;
	      }
	      Logger.info("Robin", "execute start");
	      client.execute(request);
	      Logger.info("Robin", "execute end");
	      this.loader.request = null;
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      if (this.callback != null)
	        this.callback.onError();
	    }
	  }
	}
