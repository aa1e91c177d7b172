/*
 * Chain handler for the read-only "mounted_ro" state that matches only the bare state name, not a
 * broadcast action, and passes every other state on.
 */
package com.garbelix.flash.cache;

final class StorageReadOnlyHandler extends StorageStateHandler {

	@Override
	public final String getStatusMessage(String storageState) {
		String statusInfo;
		
		if ("mounted_ro".equals(storageState)) {
			statusInfo = "存储卡文件系统只读，请检查后重试";
		} else if (next != null) {
			statusInfo = next.getStatusMessage(storageState);
		} else {
			statusInfo = super.getStatusMessage(storageState);
		}
		return statusInfo;
	}
}
