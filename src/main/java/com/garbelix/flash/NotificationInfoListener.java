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
    ListCallback localListCallback = this.callback;
    Logger.debug("BootService", "getNotificationInfo onFailed!!!");
  }

  @Override
  public final void onSuccess(String paramString)
  {
    try
    {
      String str1 = "getNotificationInfo response=" + paramString + "!!!!!!!!!!!";
      Logger.debug("BootService", str1);
      if ((paramString != null) && (!"".equals(paramString)))
      {
        // the JSON array is embedded in the response between the first '[' and the last ']'
        JSONArray localJSONArray = new JSONArray(paramString.substring(paramString.indexOf("["), 1 + paramString.lastIndexOf("]")));
        int i = localJSONArray.length();
        String str2 = "[getNotificationInfo] JsonArray size=" + i;
        Logger.debug("jdoe", str2);
        if (i != 0)
        {
          List localArrayList = new ArrayList();
          long l1 = 0L;
          for (int j = 0; j < i; j++)
          {
            JSONObject localJSONObject = localJSONArray.getJSONObject(j);
            NotificationInfo localNotificationInfo = JsonParser.parseMessage(localJSONObject);
            String str3 = "[getNotificationInfo] NotificationInfo=" + localNotificationInfo.toString();
            Logger.info("BootService", str3);
            if ((localNotificationInfo.issueTime != 0L) && (localNotificationInfo.issueTime > l1))
              l1 = localNotificationInfo.issueTime;
            localArrayList.add(localNotificationInfo);
            BootService.updateLastIssueTime(l1);
          }
          this.callback.onList(localArrayList);
          return;
        }
        ListCallback localListCallback2 = this.callback;
      }
      else
      {
        ListCallback localListCallback3 = this.callback;
      }
    }
    catch (JSONException | IndexOutOfBoundsException localException)
    {
      // a reply without the array's brackets is no list, as an unparsable one is
      localException.printStackTrace();
    }
  }
}
