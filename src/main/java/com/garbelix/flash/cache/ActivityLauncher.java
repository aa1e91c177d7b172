package com.garbelix.flash.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.flash.model.FlashInfo;

public final class ActivityLauncher
{
  public static void startFlashActivity(Context paramContext, FlashInfo paramFlashInfo, Class paramClass){
    Bundle localBundle = new Bundle();
    localBundle.putSerializable("key_flashInfo", paramFlashInfo);
    Intent localIntent = buildIntent(paramContext, localBundle, paramClass);
    // Intent.FLAG_ACTIVITY_NEW_TASK is needed when the Context is not an Activity.
    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    paramContext.startActivity(localIntent);
  }

  public static void startFlashActivityNoHistory(Context paramContext, FlashInfo paramFlashInfo, Class paramClass){
    Bundle localBundle = new Bundle();
    localBundle.putSerializable("key_flashInfo", paramFlashInfo);
    Intent localIntent = buildIntent(paramContext, localBundle, paramClass);
    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead of stacking a
    // new one.
    localIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    paramContext.startActivity(localIntent);
  }

  public static void startActivityWithBundle(Context paramContext, Bundle paramBundle, Class paramClass)  {
    Intent localIntent = buildIntent(paramContext, paramBundle, paramClass);
    localIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    paramContext.startActivity(localIntent);
  }

  public static void startActivityWithAction(Context paramContext, String action, Bundle paramBundle, Class paramClass)  {
    Intent localIntent = buildIntent(paramContext, paramBundle, paramClass);
    // With a null action, the intent keeps no action and is routed by class only.
    if (action != null)
      localIntent.setAction(action);
    localIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    paramContext.startActivity(localIntent);
  }

  public static void startActivity(Context paramContext, Class paramClass)
  {
    Intent localIntent = buildIntent(paramContext, null, paramClass);
    localIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    paramContext.startActivity(localIntent);
  }

  private static Intent buildIntent(Context paramContext, Bundle paramBundle, Class paramClass){
    Intent intent = new Intent(paramContext, paramClass);
    if (paramBundle != null){
      intent.putExtras(paramBundle);
    }
    return intent;
  }
}
