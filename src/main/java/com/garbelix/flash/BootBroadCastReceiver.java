/*
 * Starts BootService on any broadcast this receiver gets, but only when the mShouldPollMsg flag in
 * ConfigStore is set, so message polling resumes without the app being opened.
 */
package com.garbelix.flash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbelix.flash.cache.ConfigStore;

public class BootBroadCastReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if (ConfigStore.getBoolean("mShouldPollMsg"))
      paramContext.startService(new Intent(paramContext, BootService.class));
  }
}
