/*
 * Handles the reply to BootService's interval request. A non-empty body is parsed as a JSON
 * object, JsonParser.parseInterval takes the value out, and it goes to the LongCallback. A network
 * failure or an empty or null body calls onFailure instead.
 */
package com.garbelix.flash;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.config.JsonParser;
import com.garbelix.flash.engine.config.LongCallback;
import com.garbelix.flash.engine.config.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class IntervalResponseListener
  implements RequestCallback
{
  final BootService service;
  private final LongCallback callback;

  IntervalResponseListener(BootService paramBootService, LongCallback paramLongCallback)
  {
    this.service = paramBootService;
    this.callback = paramLongCallback;
  }

  @Override
  public final void onFailure()
  {
    this.callback.onFailure();
    Logger.debug("BootService", "get notification interval info failed");
  }

  @Override
  public final void onSuccess(String paramString)
  {
    try
    {
      Logger.debug("BootService", "getInterval response =" + paramString + "!!!!!!!!!!!!!!");
      if ((paramString != null) && (!"".equals(paramString)))
      {
        JSONObject localJSONObject = new JSONObject(paramString);
        long l = JsonParser.parseInterval(localJSONObject);
        this.callback.onTime(l);
        return;
      }
      this.callback.onFailure();
      return;
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
  }
}
