/*
 * Base link of a chain of responsibility, whose default message is the fallback when no handler
 * matches.
 */
package com.garbelix.flash.cache;

public abstract class StorageStateHandler {

	/**
	 * Linked by the resolver's constructor.
	 */
	protected StorageStateHandler next;

	public String getStatusMessage(String storageState) {
		return "存储卡未知错误，请更换后重试";
	}
}
