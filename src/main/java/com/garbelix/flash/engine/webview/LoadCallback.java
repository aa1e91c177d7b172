/*
 * Receives the start, error, finish and redirect outcomes of one background load.
 */
package com.garbelix.flash.engine.webview;

public abstract interface LoadCallback
{
  public abstract void onError();

  public abstract void onStart();

  public abstract void onFinish();
  
  public abstract void onRedirect(String url);
}
