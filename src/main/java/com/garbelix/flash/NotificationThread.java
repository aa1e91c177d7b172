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
        String str1 = "sleep interval is " + BootService.loopInterval;
        Logger.debug("BootService", str1);
        BootService.loadLastIssueTime();
        NotificationForwarder localNotificationForwarder = new NotificationForwarder(this);
        this.service.requestNotificationInfo(localNotificationForwarder);
        Thread.sleep(BootService.loopInterval);
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
  }
}
