/*
 * A background loop that waits ten minutes, then repeatedly reloads the last issue time, asks for
 * new notifications, and sleeps for BootService.loopInterval. Interrupting it ends the loop.
 */
package com.garbelix.flash;

import com.garbelix.flash.cache.Logger;

public final class NotificationThread extends Thread
{
  final BootService service;

  public NotificationThread(BootService paramBootService)
  {
    super();
    this.service = paramBootService;
  }

  @Override
  public final void run()
  {
    try
    {
      Thread.sleep(600000L);
      while (true)
      {
        Logger.debug("BootService", "sleep interval is " + BootService.loopInterval);
        BootService.loadLastIssueTime();
        this.service.requestNotificationInfo(new NotificationForwarder(this));
        // loopInterval is read again each round, so an interval that arrives from the server takes
        // effect at the next sleep.
        Thread.sleep(BootService.loopInterval);
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
  }
}
