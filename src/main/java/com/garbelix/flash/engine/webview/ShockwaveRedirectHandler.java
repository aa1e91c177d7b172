package com.garbelix.flash.engine.webview;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;

final class ShockwaveRedirectHandler extends DefaultRedirectHandler{
    final LoaderHttpClient client;
     private final LoadCallback callback;
     private final String url;
     
     ShockwaveRedirectHandler(LoaderHttpClient client, LoadCallback callback, String url)
     {
       this.client = client;
       this.callback = callback;
       this.url = url;
     }
     
	/**
	 * Always returns false, so the client never follows a redirect and only reads the Location. A
	 * response that is not a redirect, or a Location that cannot be read, leaves locationUrl empty. It
	 * then goes to onRedirect with the original url.
	 */
	@Override
	public final boolean isRedirectRequested(HttpResponse response,
			HttpContext context) {
		boolean redirectRequested = super.isRedirectRequested(response, context);
		URI location = null;
		String locationUrl = "";
		Logger.debug("Robin" , "isRedirectRequested=" + redirectRequested);
		if (redirectRequested)
		{
			//获取地址
			try {
				location = getLocationURI(response, context);
				locationUrl = location.toString();
			} catch (ProtocolException e1) {
				e1.printStackTrace();
			}
		}
		Logger.debug("Robin" , "getLocationURI=" + locationUrl);
		//处理地址跳转
		if( locationUrl.contains("qb://player/x-shockwave-flash") ){
			//获取参数
			client.loader.parseParams(locationUrl);
			
			// The params are only handed to the engine when a callback exists.
			if (this.callback != null) {
				//获取参数并分析
				AppEngine.getInstance().parseBundle(client.loader.params);				
		      this.callback.onFinish();
		    }
			
		}
		else
		{
			if (this.callback != null)
				this.callback.onRedirect(this.url);
		}
	    return false;
	}

}
