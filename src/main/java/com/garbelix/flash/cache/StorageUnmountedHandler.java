/*
 * Chain handler that gives the not-yet-mounted message for the unmounted state or its broadcast
 * action; it sits between the no-fs and shared handlers.
 */
package com.garbelix.flash.cache;

final class StorageUnmountedHandler extends StorageStateHandler {

	@Override
	public final String getStatusMessage(String storageState) {
		String statusInfo;

		if ("unmounted".equals(storageState)
				|| "android.intent.action.MEDIA_UNMOUNTED".equals(storageState)) {
			statusInfo = "存储卡尚未挂载，请检查后重试";
		} else if (next != null) {
			statusInfo = next.getStatusMessage(storageState);
		} else {
			statusInfo = super.getStatusMessage(storageState);
		}
		return statusInfo;
	}
}
