/*
 * Turns the notification poll reply into NotificationInfo objects, moves the stored last issue
 * time forward, and passes the list to the ListCallback. Only a non-empty array reaches the
 * callback. Empty bodies, empty arrays, network failures and parse errors all end quietly, so that
 * round of polling simply produces nothing.
 */
package com.garbelix.flash;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.NotificationInfo;
import com.garbelix.flash.engine.config.JsonParser;
import com.garbelix.flash.engine.config.ListCallback;
import com.garbelix.flash.engine.config.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NotificationInfoListener
  implements RequestCallback
{
  final BootService service;
  private final ListCallback callback;

  NotificationInfoListener(BootService paramBootService, ListCallback paramListCallback)
  {
    this.service = paramBootService;
    this.callback = paramListCallback;
  }

  @Override
  public final void onFailure()
  {
    Logger.debug("BootService", "getNotificationInfo onFailed!!!");
  }

  @Override
  public final void onSuccess(String paramString)
  {
    try
    {
      Logger.debug("BootService", "getNotificationInfo response=" + paramString + "!!!!!!!!!!!");
      if ((paramString != null) && (!"".equals(paramString)))
      {
        // the JSON array is embedded in the response between the first '[' and the last ']'
        JSONArray localJSONArray = new JSONArray(paramString.substring(paramString.indexOf("["), 1 + paramString.lastIndexOf("]")));
        int i = localJSONArray.length();
        Logger.debug("jdoe", "[getNotificationInfo] JsonArray size=" + i);
        if (i != 0)
        {
          List localArrayList = new ArrayList();
          // Running maximum of the nonzero issue times seen so far in this reply.
          long l1 = 0L;
          for (int j = 0; j < i; j++)
          {
            JSONObject localJSONObject = localJSONArray.getJSONObject(j);
            NotificationInfo localNotificationInfo = JsonParser.parseMessage(localJSONObject);
            Logger.info("BootService", "[getNotificationInfo] NotificationInfo=" + localNotificationInfo.toString());
            // Zero issue times are skipped, e.g. times 5, 0 and 9 leave l1 at 9.
            if ((localNotificationInfo.issueTime != 0L) && (localNotificationInfo.issueTime > l1))
              l1 = localNotificationInfo.issueTime;
            localArrayList.add(localNotificationInfo);
            // This is called for each item with the running maximum, so the stored time can move
            // forward even if a later item fails to parse and the list is never delivered. When
            // the first item's time is 0, it passes 0, which updateLastIssueTime ignores.
            BootService.updateLastIssueTime(l1);
          }
          this.callback.onList(localArrayList);
          return;
        }
      }
    }
    catch (JSONException | IndexOutOfBoundsException localException)
    {
      // a reply without the array's brackets is no list, as an unparsable one is
      localException.printStackTrace();
    }
  }
}
