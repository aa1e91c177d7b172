/*
 * Makes an HTTP client whose redirect decisions go to a ShockwaveRedirectHandler that carries the
 * same loader, callback and original URL.
 */
package com.garbelix.flash.engine.webview;

import org.apache.http.client.RedirectHandler;
import org.apache.http.impl.client.DefaultHttpClient;

final class LoaderHttpClient extends DefaultHttpClient {
	  final HttpLoader loader;
	  private final LoadCallback callback;
	  private final String url;

	  LoaderHttpClient(HttpLoader loader, LoadCallback callback, String url)
	  {
	    this.loader = loader;
	    this.callback = callback;
	    this.url = url;
	  }

	  /**
	   * DefaultHttpClient uses this handler in place of its default one.
	   */
	  protected final RedirectHandler createRedirectHandler()
	  {
	    return new ShockwaveRedirectHandler(this, this.callback, this.url);
	  }
	}
