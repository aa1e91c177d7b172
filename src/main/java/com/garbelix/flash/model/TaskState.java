package com.garbelix.flash.model;

import com.garbelix.flash.engine.download.task.DownloadTask;

/**
 * 
 * @说明: 任务状态
 * 
 */
public final class TaskState {
    public int taskId;
    public int state;
    public DownloadTask task;
    
    /**
     * A new task's state starts at 1, not 0.
     */
    public TaskState(int taskId) {
        this.taskId = taskId;
        state = 1;
    }
}
