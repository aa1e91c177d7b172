/*
 * Callbacks a task invokes through notifyListeners; failures of every kind share onFailed.
 */
package com.garbelix.flash.engine.download.task;

public interface TaskListener {
 
	public void onPending(AbstractTask task);

	public void onStarted(AbstractTask task);

	public void onProgress(AbstractTask task);

	public void onSucceeded(AbstractTask task);

	public void onFailed(AbstractTask task);

}
