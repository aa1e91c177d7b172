/*
 * Sends the task's request up to three times, two seconds apart, and keeps the body of the first
 * 200 response as responseBytes. The final state is set inside the loop. Listeners hear about it
 * once, through a single notifyListeners call after the loop ends.
 */
package com.garbelix.flash.engine.download.task;

import com.garbelix.flash.apn.CountingStream;
import com.garbelix.flash.apn.HttpResponse2;
import com.garbelix.flash.apn.RequesterFactory;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.cache.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class WupTask extends AbstractTask {

	private byte[] responseBytes;
	
	
	private boolean cancelled;
	
	

	public final byte[] getResponseBytes() {
		return responseBytes;
	}
	
	
	public final void run() {
		long time = System.currentTimeMillis();
		// Starts as STATE_ERROR, but each pass that neither succeeds nor sees a cancel replaces it
		// with STATE_WUP_FAILED.
		state = STATE_ERROR;
		Logger.debug("WUPTask", "--- wup task run---");
		for (int i = 0; i < 3 && !cancelled; i++) {
			this.connection = RequesterFactory.create();
			if (this.connection != null) {
				this.connection.prepare();
				try {
					state = STATE_STARTED;
					HttpResponse2 response = this.connection.execute(request);
					attachResponse(response);
					int statusCode = response.getStatusCode();
					Logger.debug("WUPTask", "MttResponse : " + statusCode);
					// Any other status, a missing connection or an exception falls through to the
					// retry pause; elapsedMillis is measured only on success.
					if (statusCode == 200) {
						InputStream inputStream = null;
						CountingStream contentStream = response.getContentStream();
						if (contentStream != null) {
							inputStream = contentStream.getInputStream();
						}
						Logger.debug("WUPTask", "inputStream = " + inputStream);
						if (inputStream != null) {		
							ByteArrayOutputStream outstream = new ByteArrayOutputStream();
							StreamUtils.copyStream(inputStream, outstream);
							this.responseBytes = outstream.toByteArray();
							Logger.debug("WUPTask", "MttResponse : "
									+ new String(this.responseBytes, "UTF-8"));
						}
						elapsedMillis = (int) (System.currentTimeMillis() - time);
						state = STATE_SUCCEEDED;
						break;
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.debug("WUPTask", "type = " + taskType);
				}
			}
			// The pause follows every failed pass, including the last, before the loop ends.
			if (!cancelled) {
					state = STATE_WUP_FAILED;
				try {
					Thread.sleep(2000);
					continue;
				} catch (InterruptedException e) {
				}
			}else{
				Logger.debug("WUPTask", "Check update task canceled!");
				state = STATE_CANCELED;
				break;
			}
		}
		notifyListeners();
	}
}
