/*
 * Handles the "mounted" state in the storage-status chain by measuring the free space on external
 * storage, and passes other states to the next handler or to the base class's unknown-error
 * message.
 */
package com.garbelix.flash.cache;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

final class StorageMountedHandler extends StorageStateHandler {

	@Override
	public final String getStatusMessage(String storageState) {
		String statusInfo;
		if ("mounted".equals(storageState)) {
			File storageDirectory = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(storageDirectory.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// The multiplication is done in longs; e.g. 4096-byte blocks times 5120 free blocks is
			// 20,971,520 bytes, which divides to 20 MB and counts as enough.
			long availableSize = blockSize * availableBlocks;
			long availableMb = availableSize / (1024 * 1024);
			// Less than 20 MB free counts as not enough space
			if (20L > availableMb) {
				statusInfo = "存储卡空间不足，请清理部分文件后重试";
			} else {
				statusInfo = "存储卡可用";
			}
		} else if (next != null) {
			statusInfo = next.getStatusMessage(storageState);
		} else {
			statusInfo = super.getStatusMessage(storageState);
		}
		return statusInfo;
	}
	
}
