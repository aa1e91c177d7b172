/*
 * Holds queued DownloadTasks keyed by their result code and starts TaskWorker threads for them.
 * taskIds keeps the ids in ascending order and tasksById maps each id to its task; both are
 * guarded by the taskIds monitor. addTask stores a task and starts a worker for the lowest-id task
 * still in state 0. dispatchTask removes a task and passes it to a worker that accepts it,
 * cancelling it if none does.
 */
package com.garbelix.flash.engine.download;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.download.task.DownloadTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public final class TaskQueue {
    private List taskIds = new LinkedList();
    private HashMap tasksById = new LinkedHashMap();
    private int maxWorkers = 2; 
    List workers = new LinkedList();
    
    public final void addTask(DownloadTask task) {
        Logger.debug("DownloadTaskManager", "addTask");
        if (task == null) {
            return;
        }
        
        synchronized (taskIds) {
            Integer taskId = Integer.valueOf(task.getResultCode());
            if (!taskIds.contains(taskId)) {
                int len = taskIds.size();
                int i;
                // keep ids sorted ascending
                for (i = 0; ((i < len) && (taskId.intValue() >= ((Integer) taskIds.get(i)).intValue())); i++) {
                    
                }
                taskIds.add(i, taskId);
                tasksById.put(taskId, task);
            } else {
                return;
            }
        }
        
        task.restart();

        // Each add starts at most one new worker, for the lowest task still in state 0. findIdleTask
        // marks that task 1 under the lock, so no other add picks it again.
        task = findIdleTask();
        if (task != null) {
        	Logger.debug("DownloadTaskManager", "Create new download task worker - " + task);
            TaskWorker worker = new TaskWorker(this, task);
            synchronized (workers) {
                workers.add(worker);
            }
			
            worker.start();
        }
    }

    public final DownloadTask dispatchTask(int id) {
        DownloadTask task = removeTask(id);
        
        // Tasks in state 3 are only removed and returned. Any other task is offered to each worker
        // in turn until one's handle accepts it, and is cancelled if none does.
        if (task != null && task.getState() != 3) {
            boolean taskAdded = false;
            synchronized (workers) {
                Iterator it = workers.iterator();
                while (it.hasNext()) {
                    TaskWorker worker = (TaskWorker) it.next();
                    taskAdded = worker.handle(task);
                    if (taskAdded) {
                        break;
                    }
                }
            }
            
            if (!taskAdded) {
                task.cancel();
            }
        }
        return task;
    }
    
    private DownloadTask findIdleTask() {
        DownloadTask task = null;
        synchronized (taskIds) {
            int len = taskIds.size();
            int i = 0;
            while (i < len) {
                DownloadTask candidate = (DownloadTask) tasksById.get(taskIds.get(i));
                // Scans in ascending id order and returns null when no task is in state 0.
                if (candidate.state.byteValue() == 0) {
                    candidate.state = (byte) 1;
                    task = candidate;
                    break;
                }
                i++;
            }
        }
        return task;
    }

    final DownloadTask removeTask(int id) {
        DownloadTask task = null;
        synchronized (taskIds) {
            Integer key = Integer.valueOf(id);
            // Removes by Integer key, not by list index. An unknown id leaves both collections
            // unchanged and returns null.
            taskIds.remove(key);
            task = (DownloadTask) tasksById.remove(key);
        }
        return task;
    }
}
