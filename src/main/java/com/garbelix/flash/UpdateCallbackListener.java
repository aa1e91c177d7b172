/*
 * Ends an update check: every outcome stops UpdateService, and a non-null reply is first saved to
 * ConfigStore through saveAppUpdateInfo.
 */
package com.garbelix.flash;

import MTT.PluginRspInfo;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.config.PluginCallback;

final class UpdateCallbackListener
  implements PluginCallback
{
  final UpdateService service;

  UpdateCallbackListener(UpdateService paramUpdateService)
  {
    this.service = paramUpdateService;
  }

  @Override
  public final void onUpToDate()
  {
    UpdateService.stopUpdate();
  }

  @Override
  public final void onReply(PluginRspInfo paramPluginRspInfo)
  {
    Logger.debug("UpdateService", "onSuccess");
    // A null reply stops nothing, so the service stays running.
    if (paramPluginRspInfo != null)
    {
      UpdateService.saveAppUpdateInfo(paramPluginRspInfo);
      UpdateService.stopUpdate();
    }
  }

  @Override
  public final void onFailure()
  {
    UpdateService.stopUpdate();
  }
}
