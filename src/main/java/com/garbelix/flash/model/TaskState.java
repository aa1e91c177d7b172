package com.garbelix.flash.model;

import com.garbelix.flash.engine.download.task.DownloadTask;

/**
 * 
 * @说明: 任务状态
 * 
 */
public final class TaskState {
    public int limit;
    public int attempts;
    public DownloadTask callback;
    
    /**
     * Creating the state already counts one attempt: attempts starts at 1, not 0.
     */
    public TaskState(int limit) {
        this.limit = limit;
        attempts = 1;
    }
}
