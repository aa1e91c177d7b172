/*
 * First link in the resolver's chain: the removed and bad_removal states, given as bare names or
 * as broadcast actions, get the card-missing message, and every other state goes to the next
 * handler.
 */
package com.garbelix.flash.cache;

final class StorageRemovedHandler extends StorageStateHandler {

	@Override
	public final String getStatusMessage(String storageState) {
		String statusInfo;
		if ("removed".equals(storageState)
				|| "bad_removal".equals(storageState)
				|| "android.intent.action.MEDIA_REMOVED".equals(storageState)
				|| "android.intent.action.MEDIA_BAD_REMOVAL".equals(storageState)) {
			statusInfo = "存储卡不存在";
		} else if (next != null) {
			statusInfo = next.getStatusMessage(storageState);
		} else {
			statusInfo = super.getStatusMessage(storageState);
		}
		return statusInfo;
	}
}
