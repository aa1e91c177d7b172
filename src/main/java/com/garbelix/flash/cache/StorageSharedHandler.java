/*
 * Chain handler that returns the in-use-as-disk-drive message when the card is shared, given by
 * state name or by broadcast action, and otherwise defers down the chain.
 */
package com.garbelix.flash.cache;

final class StorageSharedHandler extends StorageStateHandler {

	@Override
	public final String getStatusMessage(String storageState) {
		String statusInfo;
		if ("shared".equals(storageState) || "android.intent.action.MEDIA_SHARED".equals(storageState)) {
			statusInfo = "存储卡正作为磁盘驱动器在使用";
		} else if (next != null) {
			statusInfo = next.getStatusMessage(storageState);
		} else {
			statusInfo = super.getStatusMessage(storageState);
		}
		return statusInfo;
	}
}
