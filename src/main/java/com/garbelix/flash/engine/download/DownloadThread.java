/*
 * Downloads over HTTP on its own thread and reports the outcome to a Handler. Either start method
 * fills the fields for one kind of download, then calls start(), and run picks its branch from
 * downloadType. The resource branch reads the whole body into memory and sends it in a Bundle
 * under the caller's key, with resId in arg1. The file branch streams the body into savePath,
 * resuming with a Range header when given an offset, and sends progress and completion messages.
 * cancel sets a flag that both branches check, and each instance can be started only once.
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

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public final class DownloadThread extends Thread {
	/**
	 * typeRes and typeFile are the two values downloadType takes, and run compares against them to
	 * choose its branch.
	 */
	private final int typeRes = 0;
	private final int typeFile = 1;
	private int downloadType;
	private String url;
	private byte[] postBody;
	private String qua;
	private String quid;
	private Handler handler;
	private int msgType;
	private int resId;
	private byte mode = 1;
	private boolean cancelled;
	private Serializable handle;
	private String bundleDataKey;
	/**
	 * Count of bytes already on disk; above zero it adds a Range header and makes the file open in
	 * append mode.
	 */
	private long resumePoint = 0;
	private String savePath;
	private String extraPath;
	private int progressMsgType;
	private String sourceUrl = "";

	/** download data */
	public final void startResDownload(String resId, String url, byte[] postBody, String qua, String quid, Handler handler, String bundleDataKey) {
		Logger.debug("DownloadThread", "[startDownloadRes]start-----" + resId);
		// A non-numeric id throws NumberFormatException here, before the thread starts.
		this.resId = Integer.parseInt(resId);
		this.downloadType = this.typeRes;
		this.url = url;
		this.extraPath = null;
		this.postBody = postBody;
		this.qua = qua;
		this.quid = quid;
		this.handler = handler;
		this.msgType = 2;
		this.bundleDataKey = bundleDataKey;
		this.handle = null;
		this.cancelled = false;
		// Calling a start method a second time on the same instance makes Thread.start throw
		// IllegalThreadStateException.
		start();
	}

	/** download file */
	public final void startFileDownload(String url, String sourceUrl, String savePath, long resumePoint, String qua, String quid, Handler handler, int msgType, int progressMsgType) {
		Logger.debug("DownloadThread", "[startDownloadFile]start-----");
		this.downloadType = this.typeFile;
		this.url = url;
		this.sourceUrl = sourceUrl;
		this.savePath = savePath;
		this.qua = qua;
		this.quid = quid;
		this.handler = handler;
		this.msgType = msgType;
		this.progressMsgType = progressMsgType;
		this.bundleDataKey = null;
		this.resumePoint = resumePoint;
		this.cancelled = false;
		start();
	}

	public final void run() {
		if (this.downloadType == this.typeRes) {
			Logger.info(
			        "DownloadThread",
			        "[DOWNLOAD_TYPE_RES][run]" + "mUrl:" + this.url + " mQua:" + this.qua + " mQuid:" + this.quid + " mMsgType:" + this.msgType + " mBundleDataKey:"
			                + this.bundleDataKey);
			byte[] data = downloadData(this.url, this.postBody, this.qua, this.quid);
			// When cancelled, no message at all is sent, not even the failure one.
			if (!cancelled) {
				Message msg = new Message();
				// A null body and an empty body are both reported as failure, with what set to -1
				// instead of msgType.
				if (null == data || data.length == 0) {
					Logger.error("DownloadThread", "Simon:" + "DownloadThread::[DOWNLOAD_TYPE_RES] return data is null, MSG_TYPE_NETWORK_CONNECT_FAILED");
					msg.what = -1;
				} else {
					msg.what = this.msgType;
					Bundle bundle = new Bundle();
					bundle.putSerializable("handle", this.handle);
					bundle.putByteArray(this.bundleDataKey, data);
					msg.setData(bundle);
					Logger.info("DownloadThread", "!run passed DOWNLOAD_TYPE_RES, send mMsgType:" + msgType + ",mIMTTSavePath" + savePath);
				}
				// arg1 carries resId on both success and failure, so the receiver can tell which
				// resource the reply is for.
				msg.arg1 = this.resId;
				this.handler.sendMessage(msg);
			}
		} else if (this.downloadType == this.typeFile) {
			Logger.info("DownloadThread", "--mUrl:" + this.url);
			Logger.info("DownloadThread", "--mIMTTSavePath:" + this.savePath);

			Message msg = new Message();
			int result = downloadFileByRange(this.url, this.savePath, this.resumePoint, this.qua, this.quid);
			// A result of 1 or -1 sends nothing from here; for 1, downloadFileByRange has already
			// sent any error message itself.
			if (1 == result) {
				Logger.info("DownloadThread", "[DOWNLOAD_TYPE_FILE] downfile failed code = " + result);
			} else if (-1 == result) {
				Logger.debug("DownloadThread", "[DOWNLOAD_TYPE_FILE] user cancel");
			} else {
				msg.what = this.msgType;
				Bundle bundle = new Bundle();
				bundle.putString("urlSecond", this.url);
				bundle.putSerializable("handle", this.handle);
				bundle.putString("savePath", this.savePath);
				msg.setData(bundle);
				Logger.info("DownloadThread", "!run passed DOWNLOAD_TYPE_FILE, send mMsgType:" + msgType + ",mIMTTSavePath" + savePath);
				this.handler.sendMessage(msg);
			}
		}
	}

	/** download data */
	private byte[] downloadData(String sUrl, byte[] postData, String qua, String quid) {
		byte[] resp = null;
		Logger.info("DownloadThread", "[downloadData]" + "sUrl:" + sUrl + " qua:" + qua + " quid:" + quid);

		// With no requester, resp stays null and run reports the failure message.
		BaseRequester requester = RequesterFactory.getRequester();
		if (requester != null) {
			HttpRequest req = new HttpRequest();
			req.setRequestType((byte) 104);

			req.setUrl(sUrl);
			InputStream is = null;
			HttpResponse2 rsp = null;
			try {
				req.addHeader("Accept-Encoding", "identity");
				req.addHeader("User-Agent", AppInfo.getUserAgent());
				req.addHeader("Q-UA", AppInfo.getReportParams());
				req.addHeader("Q-GUID", AppInfo.getGuid());
				req.setMode(mode);
				req.setPostData(postData);
				rsp = requester.execute(req);

				is = rsp.getBody().getInputStream();
				byte[] dat = StreamUtils.toByteArray(is);
				Logger.info("DownloadThread", "[httpContect][httpPost]dat.length:" + dat.length);
				try {
					Logger.info("DownloadThread", "[httpPost]ResponseCode--1:" + rsp.getStatusCode());
				} catch (Exception e2) {
					Logger.error("DownloadThread", "[httpPost]Exception--2:" + e2.getMessage());
				}
				resp = dat;
			} catch (Exception e) {
				try {
					// rsp is still null if execute threw, so this inner try catches the resulting
					// exception and logs it instead.
					Logger.info("DownloadThread", "[httpPost]ResponseCode--3:" + rsp.getStatusCode());
				} catch (Exception e2) {
					Logger.error("DownloadThread", "[httpPost]Exception--4:" + e2.getMessage());
				}
				e.printStackTrace();
				Logger.error("DownloadThread", "[httpPost]Exception--5:" + e.getMessage());
			} finally {
				// The body stream is closed on every path, and an error from close is ignored.
				if (is != null) {
					try {
						is.close();
					} catch (Exception ex) {
					}
				}
			}
		}

		return resp;
	}

	/** download file */
	private int downloadFileByRange(String sUrl, String filePath, long bkPoint, String qua, String quid) {
		Logger.info("DownloadThread", "[downloadFileByRang]sUrl:" + sUrl + ",filePath:" + filePath + ",bkPoint:" + bkPoint + ",qua:" + qua + ",quid:" + quid);

		BaseRequester requester = RequesterFactory.getRequester();
		if (requester == null) {
			// This early return sends no message, and run then sends nothing for result 1.
			return 1;
		}

		HttpRequest req = new HttpRequest();
		req.setRequestType((byte) 104);

		req.setUrl(sUrl);
		InputStream is = null;
		// status stays 0 if execute throws, so the error message then carries 0 in arg1.
		int status = 0;
		try {
			req.addHeader("Accept-Encoding", "identity");
			req.addHeader("User-Agent", AppInfo.getUserAgent());
			req.addHeader("Q-UA", qua);
			req.addHeader("Q-GUID", quid);
			req.addHeader("M-GUID", AppInfo.getGuid());
			// For example, bkPoint 5000 sends "bytes=5000-", asking only for the rest of the file.
			if (bkPoint > 0) {
				req.addHeader("Range", "bytes=" + bkPoint + "-");
			}

			HttpResponse2 rsp = requester.execute(req);
			status = rsp.getStatusCode();

			// Only 200 and 206 are accepted; any other code sends what 4 with the code in arg1 and
			// returns 1.
			if (status != 200 && status != 206) {
				Message msg = Message.obtain();
				msg.what = 4;
				msg.arg1 = status;
				handler.sendMessage(msg);
				Logger.error("DownloadThread", "[download] response code error,code = " + status);
				return 1;
			}
			if (status == 200) { // the server ignored the Range and sends the whole file
				bkPoint = 0;
			}

			long contentLenth = rsp.getContentLength();

			Logger.info("DownloadThread", "[httpDownload] contentLength = " + contentLenth);
			Logger.info("DownloadThread", "[httpDownload] response code = " + status);

			// Total size used for progress; resuming at 5000 with a 206 carrying 15000 bytes gives
			// 20000. A zero content length returns success without opening the file.
			long fullSize = bkPoint + contentLenth;
			if (fullSize == bkPoint) {
				return 0;
			}

			Logger.info("DownloadThread", "[httpDownload] fileSize = " + fullSize);

			is = rsp.getBody().getInputStream();
			// Append mode on resume, so resumed bytes land after those already on disk.
			OutputStream fos = new FileOutputStream(filePath, bkPoint > 0);
			int size = -1;
			byte[] buf = new byte[1024];
			while ((size = is.read(buf)) != -1) {
				Logger.info("DownloadThread", "[httpDownload] write data to file,size = " + size);
				// Progress is counted and sent only when progressMsgType is nonzero, and it is
				// sent before the chunk is written. With 10000 of 20000 bytes done, arg1 is 100 *
				// 0.5 = 50.
				if (progressMsgType != 0) {
					Message msg = Message.obtain();
					bkPoint += size;
					msg.what = progressMsgType;
					msg.arg1 = (int) (100 * (bkPoint * 1.0 / fullSize));
					handler.sendMessage(msg);
				}
				fos.write(buf, 0, size);
				// Checked after each chunk is written, so a cancel leaves the bytes received so
				// far in the file and returns -1.
				if (cancelled) {
					fos.close(); // the response stream goes with the connection in disconnect
					return -1;
				}
			}
			fos.flush();
			fos.close();
			is.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("DownloadThread", "download exception");
			// Any exception after the request is built reports what 4 with the last status, then
			// returns 1.
			Message msg = Message.obtain();
			msg.what = 4;
			msg.arg1 = status;
			handler.sendMessage(msg);
			Logger.warn("DownloadThread", "[download]code:" + status + " Exception:" + e.getMessage());
			return 1;
		} finally {
			// Runs on every return after a requester was obtained, including success, cancel and
			// error.
			requester.disconnect();
		}
	}

	/**
	 * Only sets the flag; the thread is not interrupted and stops at its next check.
	 */
	public final void cancel() {
		if (this.cancelled == false) {
			this.cancelled = true;
		}
	}
}
