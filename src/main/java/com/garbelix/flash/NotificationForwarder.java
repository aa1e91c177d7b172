/*
 * A ListCallback used by NotificationThread that passes each parsed NotificationInfo, in list
 * order, to the owning BootService's showNotification. An empty list posts nothing.
 */
package com.garbelix.flash;

import com.garbelix.flash.model.NotificationInfo;
import com.garbelix.flash.engine.config.ListCallback;

import java.util.List;

final class NotificationForwarder
  implements ListCallback
{
  final NotificationThread thread;

  NotificationForwarder(NotificationThread paramNotificationThread)
  {
    this.thread = paramNotificationThread;
  }

  @Override
  public final void onList(List paramList)
  {
    int i = 0;
    while (i < paramList.size())
    {
      this.thread.service.showNotification((NotificationInfo)paramList.get(i));
      i++;
    }
  }
}
