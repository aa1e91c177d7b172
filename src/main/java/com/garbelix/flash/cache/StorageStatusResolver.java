/*
 * Builds a fixed chain of storage-state handlers and resolves a state string to a user-facing
 * message by starting at the chain's head.
 */
package com.garbelix.flash.cache;

public final class StorageStatusResolver {
	StorageStateHandler removedHandler;
	StorageStateHandler noFsHandler;
	StorageStateHandler mountedHandler;
	StorageStateHandler sharedHandler;
	StorageStateHandler readOnlyHandler;
	StorageStateHandler unmountedHandler;

	public StorageStatusResolver() {
		removedHandler = new StorageRemovedHandler();
		noFsHandler = new StorageNoFsHandler();
		sharedHandler = new StorageSharedHandler();
		readOnlyHandler = new StorageReadOnlyHandler();
		mountedHandler = new StorageMountedHandler();
		unmountedHandler = new StorageUnmountedHandler();

		// The order is removed, no-fs, unmounted, shared, read-only, mounted. Mounted comes last
		// with no next link, so an unmatched state, null included, ends at the base unknown-error
		// message.
		removedHandler.next = noFsHandler;
		noFsHandler.next = unmountedHandler;
		unmountedHandler.next = sharedHandler;
		sharedHandler.next = readOnlyHandler;
		readOnlyHandler.next = mountedHandler;
	}
	public final String resolve(String state) {
		return removedHandler.getStatusMessage(state);
	}

}
