/*
 * Runs one HTTP request on its own thread and hands the response body to a RequestCallback. The
 * caller builds it with a url (and optionally a method and body), then calls execute, which stores
 * the callback and starts the thread. run obtains a requester from RequesterFactory and asks
 * openConnection to build and send the request with user-agent and guid headers. It reads the body
 * only on status 200, closes the streams, and then calls onSuccess with the text or onFailure when
 * no text was read.
 */
package com.garbelix.flash.engine.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.apn.BaseRequester;
import com.garbelix.flash.apn.HttpRequest;
import com.garbelix.flash.apn.HttpResponse2;
import com.garbelix.flash.apn.RequesterFactory;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;

public final class NetworkRequest extends Thread {
    private String url;
    
    private String method;
    
    private String body;
    
    private RequestCallback listener;
    
    private String responseText;

    /**
     * Private, so every instance is created with at least a url.
     */
    @SuppressWarnings("unused")
    private NetworkRequest() {
    }

    /**
     * GET leaves body null; body is read only when method equals "POST".
     */
    public NetworkRequest(String url) {
        this.url = url;
        this.method = "GET";
    }

    /**
     * The method is compared case-sensitively with "POST", so "post" sends no body; a null body
     * with "POST" throws inside openConnection's try, leaving the response null and ending in
     * onFailure.
     */
    public NetworkRequest(String url, String method, String body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    public final void run() {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedWriter = null;
        
        BaseRequester http = RequesterFactory.getRequester();
        // Returning here skips the callback block at the end, so the listener gets neither
        // onSuccess nor onFailure.
        if (http == null) {
            return;
        }
        
        try {
            HttpResponse2 response = openConnection(http);
            if (response != null) {
                int responseCode = response.getStatusCode();
                Logger.debug("NetworkRequest", "[run] response code=" + responseCode);
                // Only 200 counts as success; any other code, including other 2xx codes, leaves
                // responseText null and leads to onFailure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = response.getBody().getInputStream();
                    inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    bufferedWriter = new BufferedReader(inputStreamReader);
                    StringBuffer stringBuffer = new StringBuffer();
                    String line = null;
                    // readLine strips line terminators and none are added back, so a body "a\nb"
                    // becomes "ab".
                    while ((line = bufferedWriter.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    responseText = stringBuffer.toString();
                    Logger.info("NetworkRequest", "[run] mResponseString=" + responseText);
                } else {
                    Logger.warn("NetworkRequest", "[run] error response");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.warn("NetworkRequest", "[run] IOException=" + e);
        } finally {
            // Each close has its own try, so a failure closing one stream still lets the others be
            // closed.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs on this worker thread, not the caller's; responseText is still null after no
        // response, a non-200 code or an IOException.
        if (listener != null) {
            if (responseText == null) {
                listener.onFailure();
            } else {
                listener.onSuccess(responseText);
            }
        }
    }

    /**
     * Thread.start may run only once, so calling execute twice on the same instance throws
     * IllegalThreadStateException.
     */
    public final void execute(RequestCallback listener) {
        this.listener = listener;
        start();
    }

    private HttpResponse2 openConnection(BaseRequester http) {
        // qguid is looked up in ConfigStore under QB_GUID with the app guid as the second
        // argument, while mguid is always the app guid itself.
        String qguid = ConfigStore.getString("QB_GUID", AppInfo.getGuid());
        String mguid = AppInfo.getGuid();

        Logger.debug("NetworkRequest", "[getConnection] url=" + url
                + " ua=" + AppInfo.getUserAgent()
                + " QUA=" + AppInfo.getReportParams()
                + " QGUID=" + qguid
                + " MGUID=" + mguid);

        HttpResponse2 response = null;
        if (http != null) {
            HttpRequest request = new HttpRequest();
            request.setUrl(url);
            Logger.debug("NetworkRequest", "mMethod = " + method);
            try {
                request.setHeader("User-Agent", AppInfo.getUserAgent());
                request.setHeader("Q-UA", AppInfo.getReportParams());
                request.setHeader("Q-GUID", qguid);
                request.setHeader("M-GUID", mguid);
                // The body is encoded as UTF-8; for any other method no post data is set.
                if ("POST".equals(method)) {
                    request.setPostData(body.getBytes("UTF-8"));
                }

                // Any exception from execute is swallowed and yields null, which run() treats as
                // failure.
                response = http.execute(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }
}
