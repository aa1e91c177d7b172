/*
 * One thread runs each task. The finally block in run cleans up even if the task throws. handle
 * lets the queue find the worker that owns a given task and cancel it.
 */
package com.garbelix.flash.engine.download;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.download.task.DownloadTask;

/**
 * Runs one DownloadTask of a TaskQueue on its own thread. When the task ends, it leaves the queue
 * (unless it was cancelled, which dispatchTask has already removed) and the worker leaves the
 * queue's worker list.
 */
final class TaskWorker extends Thread {
    private final TaskQueue queue;
    private final DownloadTask task;

    TaskWorker(TaskQueue queue, DownloadTask task) {
        this.queue = queue;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            if (!task.isCancelRequested()) {
                // removeTask is given the task's result code, not the task object.
                queue.removeTask(task.getResultCode());
            }
            // workers is a list shared with TaskQueue, so this removal locks on the list itself.
            synchronized (queue.workers) {
                queue.workers.remove(this);
            }
            Logger.debug("DownloadTaskManager", "Task worker finished - " + task);
        }
    }

    /**
     * Accepts the task only if it is the one this worker runs, and cancels it.
     */
    final boolean handle(DownloadTask t) {
        // Tasks are compared by identity, so an equal but distinct task is not cancelled here.
        if (t != task) {
            return false;
        }
        t.cancel();
        return true;
    }
}
