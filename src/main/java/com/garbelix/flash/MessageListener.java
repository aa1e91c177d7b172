/*
 * An activity that logs the intent it was started with and then calls AppEngine.exitApp at once,
 * so opening it shuts the app down.
 */
package com.garbelix.flash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;

public class MessageListener extends Activity
{
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    Intent localIntent = getIntent();
    Logger.debug("MessageListener", localIntent.toString());
    AppEngine.getInstance();
    AppEngine.exitApp();
  }
}
