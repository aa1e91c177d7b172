/*
 * Posts a byte body to a URL on its own thread and reports the reply to a Handler. startSubmit
 * stores the arguments and calls start(); run then calls submitData and sends one message. On
 * success the reply bytes go into a Bundle under bundleDataKey along with handle; a null or empty
 * reply sends what 6 with no data. There is no cancel, and each instance can be started only once.
 */
package com.garbelix.flash.engine.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.apn.BaseRequester;
import com.garbelix.flash.apn.HttpRequest;
import com.garbelix.flash.apn.HttpResponse2;
import com.garbelix.flash.apn.RequesterFactory;
import com.garbelix.flash.apn.StreamUtils;
import com.garbelix.flash.cache.Logger;

import java.io.Serializable;

public final class SubmitThread extends Thread {
	private String url;
	private byte[] postBody;
	private Handler handler;
	private int msgType;
	/**
	 * Passed to HttpRequest.setMode for every submit.
	 */
	private byte mode = 1;
	private String bundleDataKey;
	private Serializable handle;

	public final void startSubmit(String sUrl, byte[] postData, Handler handler, int msgType, String bundleDataKey, Serializable handle) {
		this.url = sUrl;
		this.postBody = postData;
		this.handler = handler;
		this.msgType = msgType;
		this.bundleDataKey = bundleDataKey;
		this.handle = handle;
		start();
	}

	public final void run() {
		Logger.info("SubmitThread", "[submit error info]" + "[run]" + "mUrl:" + url + " mMsgType:" + msgType + " mBundleDataKey:" + bundleDataKey);
		byte[] data = submitData(this.url, this.postBody);
		Message msg = new Message();
		// Covers a missing requester, any exception during the request, and an empty reply body.
		if (null == data || data.length == 0) {
			Logger.info("SubmitThread", "[submit thread] return data is null, MSG_TYPE_NETWORK_CONNECT_FAILED");
			msg.what = 6;
		} else {
			msg.what = this.msgType;
			Bundle bundle = new Bundle();
			bundle.putByteArray(this.bundleDataKey, data);
			bundle.putSerializable("handle", this.handle);
			msg.setData(bundle);
			// Decodes the reply with the platform default charset for logging only; the Bundle
			// keeps the raw bytes.
			Logger.debug("SubmitThread", "submit return data :" + new String(data));
			Logger.info("SubmitThread", "submit data success");
		}
		// Exactly one message is sent per run, whether it succeeded or failed.
		this.handler.sendMessage(msg);

	}

	/** submit data */
	private byte[] submitData(String sUrl, byte[] postData) {
		byte[] resp = null;
		BaseRequester requester = RequesterFactory.getRequester();
		if (requester != null) {
			HttpRequest req = new HttpRequest();
			// Uses request type 101, unlike the 104 used by DownloadThread, and sends only a
			// User-Agent header.
			req.setRequestType((byte) 101);

			req.setUrl(sUrl);
			HttpResponse2 rsp = null;
			try {
				req.addHeader("User-Agent", AppInfo.getUserAgent());
				req.setMode(mode);
				req.setPostData(postData);

				rsp = requester.execute(req);

				// Reads the whole reply body into memory before returning it.
				byte[] dat = StreamUtils.toByteArray(rsp.getBody().getInputStream());
				Logger.info("SubmitThread", "[httpContect][httpPost]dat.length:" + dat.length);
				try {
					Logger.info("SubmitThread", "[httpPost]ResponseCode--1:" + rsp.getStatusCode());
				} catch (Exception e2) {
					Logger.error("SubmitThread", "[httpPost]Exception--2:" + e2.getMessage());
				}
				resp = dat;
			} catch (Exception e) {
				try {
					// If execute threw, rsp is null, and this inner try catches the exception from
					// reading its status.
					Logger.info("SubmitThread", "[httpPost]ResponseCode--3:" + rsp.getStatusCode());
				} catch (Exception e2) {
					Logger.error("SubmitThread", "[httpPost]Exception--4:" + e2.getMessage());
				}
				e.printStackTrace();
				Logger.error("SubmitThread", "[httpPost]Exception--5:" + e.getMessage());
			}
		}
		
		return resp;
	}
	
	
}
