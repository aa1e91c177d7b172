/*
 * Translates the feedback POST reply into ByteCallback calls by comparing the body with three
 * fixed strings: one means onSuccess, and the other two give error bytes 5 and 3. A failed request
 * gives error byte 2.
 */
package com.garbelix.flash.engine.config;

final class FeedbackCallback implements RequestCallback {
	private final ByteCallback callback;
	final NetworkManager manager;
	
	FeedbackCallback(NetworkManager manager, ByteCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onSuccess(String resp) {
		if(resp.equals("\u53d1\u8868\u8bc4\u8bba\u6210\u529f")) {
			callback.onSuccess();
		} else if(resp.equals("\u8d85\u8fc7\u9891\u7387\u9650\u5236")) {
			callback.onError((byte) 5);
		} else if(resp.equals("\u6ca1\u6709\u767b\u5f55")) {
			callback.onError((byte) 3);
		}
	}

	@Override
	public void onFailure() {
		callback.onError((byte) 2);
	}

}
