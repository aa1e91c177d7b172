/*
 * Chain handler that returns the blank-or-damaged-card message for the nofs and unmountable
 * states, accepting both the bare state names and the matching broadcast action strings, and
 * passes anything else down the chain.
 */
package com.garbelix.flash.cache;

final class StorageNoFsHandler extends StorageStateHandler {

	@Override
	public final String getStatusMessage(String storageState) {
		String statusInfo;
		if ("nofs".equals(storageState) || "unmountable".equals(storageState)
				|| "android.intent.action.MEDIA_NOFS".equals(storageState)
				|| "android.intent.action.MEDIA_UNMOUNTABLE".equals(storageState)) {
			statusInfo = "空白存储卡或者文件系统被损坏，请检查后重试";
		} else if (next != null) {
			statusInfo = next.getStatusMessage(storageState);
		} else {
			statusInfo = super.getStatusMessage(storageState);
		}
		return statusInfo;
	}
}
