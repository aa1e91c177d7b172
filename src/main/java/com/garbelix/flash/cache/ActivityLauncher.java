/*
 * Starts activities by building an explicit Intent for the given activity class, copying an
 * optional Bundle into its extras, adding one launch flag and calling startActivity on the
 * supplied Context. The two flash methods wrap a FlashInfo in a new Bundle under "key_flashInfo",
 * so the started activity must read it back by that key as a Serializable.
 */
package com.garbelix.flash.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.flash.model.FlashInfo;

public final class ActivityLauncher
{
  /**
   * Adds FLAG_ACTIVITY_NEW_TASK, unlike every other method here, which each add
   * FLAG_ACTIVITY_REORDER_TO_FRONT instead.
   */
  public static void startFlashActivity(Context context, FlashInfo info, Class activityClass){
    Bundle bundle = new Bundle();
    bundle.putSerializable("key_flashInfo", info);
    Intent intent = buildIntent(context, bundle, activityClass);
    // Intent.FLAG_ACTIVITY_NEW_TASK is needed when the Context is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public static void startFlashActivityNoHistory(Context context, FlashInfo info, Class activityClass){
    Bundle bundle = new Bundle();
    bundle.putSerializable("key_flashInfo", info);
    Intent intent = buildIntent(context, bundle, activityClass);
    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead of stacking a
    // new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    context.startActivity(intent);
  }

  public static void startActivityWithBundle(Context context, Bundle bundle, Class activityClass)  {
    Intent intent = buildIntent(context, bundle, activityClass);
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    context.startActivity(intent);
  }

  /**
   * A null action leaves the Intent with only its explicit component; otherwise the action is set
   * alongside it.
   */
  public static void startActivityWithAction(Context context, String action, Bundle bundle, Class activityClass)  {
    Intent intent = buildIntent(context, bundle, activityClass);
    if (action != null)
      intent.setAction(action);
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    context.startActivity(intent);
  }

  public static void startActivity(Context context, Class activityClass)
  {
    Intent intent = buildIntent(context, null, activityClass);
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    context.startActivity(intent);
  }

  /**
   * Only a non-null bundle is merged into the extras, so startActivity passes null to send no
   * extras at all.
   */
  private static Intent buildIntent(Context context, Bundle bundle, Class activityClass){
    Intent intent = new Intent(context, activityClass);
    if (bundle != null){
      intent.putExtras(bundle);
    }
    return intent;
  }
}
