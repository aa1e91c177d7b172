/*
 * Receives the poll interval in seconds and stores it in BootService.loopInterval as milliseconds,
 * e.g. 300 becomes 300000.
 */
package com.garbelix.flash;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.config.LongCallback;

final class BootServiceIntervalListener
  implements LongCallback
{
  final BootService service;

  BootServiceIntervalListener(BootService paramBootService)
  {
    this.service = paramBootService;
  }

  @Override
  public final void onFailure()
  {
    Logger.debug("BootService", "get loop interval failed");
  }

  @Override
  public final void onTime(long paramLong)
  {
    // A zero or negative value keeps the current interval.
    if (paramLong > 0L)
      BootService.loopInterval = 1000L * paramLong;
    Logger.debug("BootService", "set loop interval = " + BootService.loopInterval);
  }
}
