/*
 * Coordinates flash downloads. startInteraction prepares a FlashInfo, derives its save path and
 * starts FlashDownloader with DownloadHandler, which forwards messages it receives to the caller's
 * handler. startMainFlashTask turns a FlashInfo into a DownloadTask, stores it and queues it in
 * TaskQueue, keyed by the game id held in its result code. As the task's listener, the manager
 * saves task info and progress to the download table and forwards each callback to its observers.
 * A separate list of TaskState entries, guarded by its own monitor, holds per-task states that the
 * cancel, count and lookup methods read and change.
 */
package com.garbelix.flash.engine.download;

import android.os.Handler;
import android.text.TextUtils;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.model.TaskState;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.DownloadTableManager;
import com.garbelix.flash.database.GameInfoTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.Component;
import com.garbelix.flash.engine.download.task.AbstractTask;
import com.garbelix.flash.engine.download.task.DownloadTask;
import com.garbelix.flash.engine.download.task.TaskListener;
import com.garbelix.flash.engine.flash.FlashTrack;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.ui.downloadfloat.DownloadConstants;
import com.garbelix.flash.ui.downloadfloat.FloatWinManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Download component. It keeps one TaskState per task id (matched on TaskState.taskId), passes task
 * callbacks on to registered observers, and saves task info through the "download" table.
 */
public final class DownloadManager implements Component, TaskListener {
    public static String TAG = "DOWNLOAD_FLASH";
    public static int STATE_IDLE = 0;
    public static int STATE_READY = 1;
    
    /**
     * Reassigned by prepareFlashDownload on each call; null until the first prepare.
     */
    private String downloadDir;
    private String cancelLock = "";
    /**
     * Set true when prepareFlashDownload starts the loader; cancelTask, onSucceeded and onFailed
     * set it back to false.
     */
    private boolean ongoingTask = false;
    private FlashInfo currentFlashInfo = null; // current Flash info
    private FlashInfo lastFlashInfo = null; // last Flash info
    private FloatWinManager floatWinManager = null;
    private int interactionCount = 0;
    
    /**
     * Maps a game id (Integer) to the caller's Handler; DownloadHandler, in this package, reads
     * and removes entries.
     */
    Map interactionHandlers = new HashMap();
    
    private FlashDownloader flashLoader = new FlashDownloader();
    
    public String currentPath = null;
    /**
     * Given to FlashDownloader; it hands the messages it receives on to the handlers in
     * interactionHandlers.
     */
    private Handler handler = new DownloadHandler(this);
    
    /**tasks manager */
    private TaskQueue taskQueue;
    /**
     * TaskState entries, with at most one per taskId as addTaskState keeps it. Every method here
     * that reads or changes the list holds its monitor.
     */
    private List tasks;
    
    /**observers */
    private List observers; // TaskListener
    
    /** download manager data table */
    private DownloadTableManager downloadStore;
    
    private DownloadConstants downloadConstants;

    /**
     * Also used by DownloadHandler to report failed interactions.
     */
    StatisticsReporter statisticsReporter;
    
    private String separator = " ";
    
    public DownloadManager() {
    	statisticsReporter = (StatisticsReporter) AppEngine.getInstance().getComponent((byte) 1);
        taskQueue = new TaskQueue();
        // download data table
        downloadStore = (DownloadTableManager) ((DatabaseManager) AppEngine
                .getInstance().getComponent((byte) 4))
                .getTableManager("download");
        // create observers
        observers = new LinkedList();
        // tasks list
        tasks = new LinkedList();
        downloadConstants = new DownloadConstants();
        // Built on the engine's context; its visibility decides whether startInteraction runs at
        // all.
        floatWinManager = new FloatWinManager(AppEngine.getInstance().getContext());
    }

    /**
     * Returns false and does nothing while floatWinManager.getVisibility() is 0. Otherwise it
     * registers the handler, starts the download and returns true.
     */
    public final boolean startInteraction(FlashInfo flashInfo, Handler handler) {
        Logger.info("DownloadManager", "startDownloadInteraction()");
        
        if (this.floatWinManager.getVisibility() == 0) {
            return false;
        }
        
        Logger.debug("DownloadManager", "startDownloadFlash()-flashInfo = " + flashInfo);
        
        prepareFlashDownload(flashInfo);
        
        // The key is the game id as an Integer, which prepareFlashDownload has just re-derived
        // from flashUrl as the reply's msg.arg1 is. DownloadHandler looks it up by msg.arg1 and
        // removes it after one result, so a handler gets at most one reply. A second call for the
        // same game replaces the earlier handler.
        if (handler != null) {
        	interactionHandlers.put(Integer.valueOf(flashInfo.getGameId()), handler);
        }
        
        return true;
    }

    /**
     * 获取所有任务
     */
    public final List getTasks() {
        // Returns the shared list itself, not a copy, and the lock covers only the return. A
        // caller that iterates it should synchronize on the list as the methods here do.
        synchronized (tasks) {
            return tasks;
        }
    }
    
    /**
     *  设置任务状态
     */
    public final void setTaskState(int id, int state) {
        // Changes only the first entry with this id; an unknown id is ignored and no entry is
        // created.
        synchronized (tasks) {
            Iterator it = tasks.iterator();
            while (it.hasNext()) {
                TaskState task = (TaskState) it.next();
                if (task.taskId == id) {
                    task.state = state;
                    break;
                }
            }
        }
    }
    
    /**
     * 设置任务的处理类
     */
    public final void setTaskWorker(int taskId, DownloadTask task) {
        // Attaches the worker to an existing entry only; an unknown id is ignored.
        synchronized (tasks) {
            Iterator it = tasks.iterator();
            while (it.hasNext()) {
                TaskState tmp = (TaskState) it.next();
                if (tmp.taskId == taskId) {
                    tmp.task = task;
                    break;
                }
            }
        }
    }
    
    /**
     * 查询任务
     */
    private TaskState findTask(int taskId) {
        // Linear search that returns null for an unknown id; getTaskState maps that null to 0 and
        // getTaskWorker passes it through.
        TaskState ret = null;
        synchronized (tasks) {
            Iterator it = tasks.iterator();
            while (it.hasNext()) {
                TaskState task = (TaskState) it.next();
                if (task.taskId == taskId) {
                    ret = task;
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * 获取任务的状态
     */
    public final int getTaskState(int taskId) {
        TaskState task = findTask(taskId);
        // Gives 0 both for a missing task and for an entry whose state is 0, so callers cannot
        // tell the two apart.
        return task == null ? 0 : task.state;
    }
    
    /**
     * 获取指定任务的处理类
     */
    public final DownloadTask getTaskWorker(int taskId) {
        TaskState task = findTask(taskId);
        return task == null ? null : task.task;
    }
    
    /**
     * 获取下载中的任务
     */
    public final TaskState findDownloadingTask() {
        // State 2 counts as downloading here and in countDownloading; the first such entry in list
        // order is returned.
        TaskState ret = null;
        synchronized (tasks) {
            Iterator it = tasks.iterator();
            while (it.hasNext()) {
                TaskState task = (TaskState) it.next();
                if (task.state == 2) {
                    ret = task;
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * 重置任务列表
     */
    public final void clearTasks() {
        synchronized (tasks) {
            tasks.clear();
        }
    }
    
    /**
     * 添加任务
     */
    public final void addTaskState(int taskId) {
        // An existing entry is reset to state 1 rather than duplicated, which keeps one entry per
        // id. A new entry takes whatever state TaskState's constructor gives it.
        boolean changed = false;
        synchronized (tasks) {
            Iterator it = tasks.iterator();
            while (it.hasNext()) {
                TaskState task = (TaskState) it.next();
                if (task.taskId == taskId) {
                    task.state = 1;
                    changed = true;
                    break;
                }
            }
            if (!changed) {
                TaskState task = new TaskState(taskId);
                tasks.add(task);
            }
        }
    }

    /**
     * 移除任务
     */
    public final void removeTask(int taskId) {
        synchronized (tasks) {
            Iterator it = tasks.iterator();
            while (it.hasNext()) {
                TaskState task = (TaskState) it.next();
                if (task.taskId == taskId) {
                    // Removing through the list during iteration works only because the loop
                    // breaks right after. Using the iterator again would throw
                    // ConcurrentModificationException.
                    tasks.remove(task);
                    break;
                }
            }
        }
    }

    /**
     * 统计下载中的任务数
     */
    public final int countDownloading() {
        int ret = 0;
        synchronized (tasks) {
            Iterator it = tasks.iterator();
            while (it.hasNext()) {
                TaskState task = (TaskState) it.next();
                if (task.state == 2) {
                    ret++;
                }
            }
        }
        return ret;
    }

    /**
     * check if there is any ongoing task
     * @return true if there is ongoing task, otherwise false.
     */
    public final boolean isOngoingTask() {
        Logger.debug("DownloadManager", "isOngoingTask = " + ongoingTask);
        return ongoingTask;
    }
    
    /**
     * get flash information of current downloading flash.
     * @return current flash information
     */
    public final FlashInfo getCurrentFlashInfo() {
        return currentFlashInfo;
    }

    /**
     * add a download progress observer
     */
    public final void addObserver(TaskListener listener) {
        // Duplicates are ignored, compared with equals, so a listener gets each callback once.
        if (!observers.contains(listener)) {
            observers.add(listener);
        }
    }

    /**
     * remove a download progress observer
     */
    public final void removeObserver(TaskListener listener) {
        observers.remove(listener);
    }

    public final DownloadTask cancelTask(int id) {
        Logger.debug("DownloadManager", "cancelTask id = " + id);
        
        DownloadTask task = null;
        
        synchronized (cancelLock) {
            // dispatchTask takes the task out of the queue and either hands it to a worker or
            // cancels it. State 4 is recorded even when the queue had no such task.
            task = taskQueue.dispatchTask(id);
            setTaskState(id, 4);
            if (task != null) {
                // Detaching this manager means later callbacks from the task no longer reach it or
                // its observers.
                task.removeListener(this);
                downloadStore.saveDownloadInfo(task.getTaskInfo());
            }
        }
        
        // Cleared even when no task was found.
        ongoingTask = false;
        
        return task;
    }

    /**
     * Cancels every entry in state 3, then empties the whole list, including entries in other
     * states. cancelLock is taken before tasks, in cancelTask's order, so the two cannot deadlock.
     */
    public final void cancelFailedTasks() {
        synchronized (cancelLock) {
            synchronized (tasks) {
                Iterator it = tasks.iterator();
                
                while (it.hasNext()) {
                    TaskState taskState = (TaskState) it.next();
                    if (taskState.state == 3) {
                        // cancelTask re-enters both monitors, which Java allows. It changes only
                        // entry states, not the list's structure, so the iterator stays valid.
                        cancelTask(taskState.taskId);
                    }
                }
            }
        }
        
        clearTasks();
    }
    
    /**
     * add a new task 作为flash下载，比较特殊，path为主文件路径+.tmp
     */
    public synchronized final DownloadTask startMainFlashTask(FlashInfo flashInfo) {
    	Logger.debug("DownloadManager", "startDownloadMainFlashTask," + flashInfo);
    	// savePath holds the full path from calcPath, so the temp file is that path plus ".tmp".
    	// For example, "/sdcard/GameZone/flash/download/private/123.swf.tmp" splits into path
    	// "/sdcard/GameZone/flash/download/private/" and fileName "123.swf.tmp". With no '/', both
    	// stay null.
    	String tmpPath = flashInfo.savePath + ".tmp";
    	String path = null;
    	String fileName = null;
        int index;
        if (tmpPath != null && (index = tmpPath.lastIndexOf('/')) != -1) {
        	path = tmpPath.substring(0, index + 1);
            fileName = tmpPath.substring(index + 1, tmpPath.length());
            Logger.debug("DownloadManager", "path : " + path);
            Logger.debug("DownloadManager", "fileName : " + fileName);
        }
        
        FlashTrack.DownloadSwfOK(flashInfo.flashUrl,flashInfo.mainver);
        
    	Logger.debug("DownloadManager", "[startDownloadMainFlashTask]----------------flashInfo.swfDownloadUrl:" + flashInfo.swfDownloadUrl);
        // The task downloads swfDownloadUrl into the directory part of the temp path; the .tmp
        // file name is set just after.
        DownloadTask downloadTask = new DownloadTask(flashInfo.swfDownloadUrl, path);
        downloadTask.addListener(this);
        // swfPath comes from the FlashInfo the loader holds, not from the argument.
        flashInfo.swfPath = flashLoader.flashInfo.swfPath;
        downloadTask.setFileName(fileName);
        downloadTask.setFlashInfo(flashInfo);

    	Logger.debug("DownloadManager", "DownloadManagerflashInfo.mainSwfMd5 : " + flashInfo.swfFileName);
    	
        // A newly built task is expected to report -1, and only then is it keyed, stored and
        // queued. Any other code leaves the task unqueued, but it is still returned.
        int result = downloadTask.getResultCode();
        if (result != -1) {
        	Logger.debug("DownloadManager", "Add wrong task - " + downloadTask);
        }
        else {
        	Logger.debug("DownloadManager", "addTask " + downloadTask.getFlashInfo().gameName);
            // The result code becomes the task id: TaskQueue orders and finds tasks by it, and
            // onStarted keys progress on it. getGameId must hold a decimal integer, so "123" gives
            // 123; anything else makes parseInt throw NumberFormatException.
            downloadTask.setResultCode(Integer.parseInt(downloadTask.getFlashInfo().getGameId()));
            downloadTask.addListener(this);
            downloadStore.saveDownloadInfo(downloadTask.getTaskInfo());
            downloadStore.saveFlashInfo(downloadTask.getFlashInfo());
            // addTask restarts the task and may start a worker for it; an id already queued is
            // ignored.
            taskQueue.addTask(downloadTask);
        }
        
        return downloadTask;
    }
    
    /***
     * 任务创建时回调
     */
    @Override
    public final void onPending(AbstractTask abstractTask) {
        Logger.debug("DownloadManager", "onTaskCreated()");
        
        // Observers are notified in the order they were added.
        Iterator it = observers.iterator();
        while (it.hasNext()) {
            TaskListener listener = (TaskListener) it.next();
            listener.onPending(abstractTask);
        }
    }
    
    /***
     * 任务开始下载时回调
     */
    @Override
    public final void onStarted(AbstractTask abstractTask) {
        Logger.debug("DownloadManager", "onTaskStarted()");
        
        DownloadTask downloadTask = (DownloadTask) abstractTask;
        
        downloadStore.saveDownloadInfo(downloadTask.getTaskInfo());
        // Progress is stored under the result code as text, the same id the queue uses.
        downloadStore.updateDownloadProgress(String.valueOf(downloadTask
                .getResultCode()), downloadTask.getDownloadedBytes(), downloadTask
                .getTotalBytes());
        
        // For an entry in state 3, the state cancelFailedTasks cancels, the info is still saved
        // but observers are not told the task started.
        if(getTaskState(downloadTask.getResultCode()) != 3) {
        	Iterator it = observers.iterator();
            while (it.hasNext()) {
                TaskListener listener = (TaskListener) it.next();
                listener.onStarted(abstractTask);
            }
        }
    }

    /***
     * 任务在下载时的进度回调
     */
    @Override
    public final void onProgress(AbstractTask abstractTask) {
        Iterator it = observers.iterator();
        while (it.hasNext()) {
            TaskListener listener = (TaskListener) it.next();
            listener.onProgress(abstractTask);
        }
    }
    
    /***
     * 任务完成时回调
     */
    @Override
    public final void onSucceeded(AbstractTask abstractTask) {
        // Holds the task's monitor while saving, reporting and notifying, so these steps do not
        // interleave with other code synchronized on the same task.
        synchronized (abstractTask) {
            DownloadTask downloadTask = (DownloadTask) abstractTask;
            Logger.debug("DownloadManager", "onTaskCompleted() , this is = "
                    + downloadTask.getFlashInfo().gameName + " " + (int) downloadTask.getState());
            downloadStore.saveDownloadInfo(downloadTask.getTaskInfo());
            
            FlashTrack.DownloadSwfOK(downloadTask.getFlashInfo().flashUrl,downloadTask.getFlashInfo().mainver);
            
            Iterator it = observers.iterator();
            while (it.hasNext()) {
                TaskListener listener = (TaskListener) it.next();
                Logger.debug("DownloadManager", "observer = " + listener);
                listener.onSucceeded(abstractTask);
            }
            
            ongoingTask = false;
            
            Logger.debug("DownloadManager", downloadTask.getFlashInfo().gameName + "下载完成");
        }
    }
    
    /***
     * 任务下载失败时回调
     */
    @Override
    public final void onFailed(AbstractTask abstractTask) {
        Logger.debug("DownloadManager", "onTaskFailed() - "
                + ((DownloadTask) abstractTask).getFlashInfo().gameName + abstractTask.state);
        
        // Tasks in state 6 fail without a statistics report; every other failure reports the
        // task's error message with its result code.
        if(abstractTask.getState() != 6) {
        	Logger.error("StatisticsManager", "Worker - Task onTaskFailed.  in DownloadManager");
   		 	statisticsReporter.reportInfo(4, "downloading error,errorType = " + ((DownloadTask)abstractTask).getErrorMessage(), String.valueOf(((DownloadTask)abstractTask).getResultCode()), "");
        }
        
        synchronized (abstractTask.state) {
            // notify download error
            if (observers.size() != 0) {
                Iterator it = observers.iterator();
                while (it.hasNext()) {
                    TaskListener listener = (TaskListener) it.next();
                    listener.onFailed(abstractTask);
                }
            }
        }
        
        // The task info is saved only after every observer has run, and ongoingTask is cleared
        // last.
        downloadStore.saveDownloadInfo(((DownloadTask) abstractTask)
                .getTaskInfo());
        ongoingTask = false;
    }
        
    public static void saveGameInfo(byte[] icon,String id) {
   	 // Looks up the game_info table on each call. id must be a decimal integer, for example "42"
   	 // gives 42; otherwise valueOf throws NumberFormatException.
   	 GameInfoTableManager gameInfo = (GameInfoTableManager) ((DatabaseManager) AppEngine.getInstance().getComponent((byte) 4)).getTableManager("game_info");
   	 gameInfo.insertIcon(Integer.valueOf(id).intValue(), icon);
	}
    
    private synchronized void prepareFlashDownload(FlashInfo flashInfo) {
    	Logger.info("DownloadManager", "plugin version:" + AppInfo.getFormattedVersion() + " view instance:" + this);
    	
    	// Fixed base directory, reassigned on every call.
    	downloadDir = "/sdcard/GameZone/flash/download/";
    	
    	Logger.debug("DownloadManager", "flashInfo = " + flashInfo);
    	
    	if (flashInfo != null) {
    		currentFlashInfo = flashInfo;
    		// gameId is always recomputed from flashUrl, overriding any value the caller set.
    		currentFlashInfo.gameId = FlashInfo.parseGameIdFromUrl(currentFlashInfo.flashUrl);
    	
    		// A null guid is replaced with the empty string.
    		if (currentFlashInfo.guid == null) {
				currentFlashInfo.guid = "";
				Logger.debug("QUID", currentFlashInfo.guid);
			}
        
    		// With an empty URL nothing is downloaded and ongoingTask keeps its previous value,
    		// yet startInteraction still returns true.
    		if (TextUtils.isEmpty(currentFlashInfo.flashUrl)) {
    			Logger.debug("DownloadManager", "[FlashPluginView]mFlashSrcUrl is null or empty, mFlashSrcUrl:" + currentFlashInfo.flashUrl);
    		} else {
    			// savePath receives the target file path, which startMainFlashTask later extends
    			// with ".tmp".
    			currentFlashInfo.savePath = calcPath(currentFlashInfo.flashUrl); 
            
    			File downloadDirFile = new File(downloadDir);
    			if (!downloadDirFile.exists()) {
    				// mkdir creates only the last level of the path. The private directory below
    				// uses mkdirs, which creates any missing parents.
    				downloadDirFile.mkdir();
    			}
    			File downloadPrivateDirFile = new File("/sdcard/GameZone/flash/download/private/");
    			if (!downloadPrivateDirFile.exists()) {
    				downloadPrivateDirFile.mkdirs();
    			}

    			ongoingTask = true;
            
    			Logger.debug("DownloadManager", "need download");
            
    			// The loader gets this manager's DownloadHandler, not the caller's handler, which
    			// startInteraction stores only after this returns.
    			flashLoader.start(currentFlashInfo, handler);
    		}
    	}
    }

    /**
     * Directory for saved swf files; every path calcPath returns starts with it.
     */
    private static final String SWFPATH = "/sdcard/GameZone/flash/download/private/";
    /**
     * 计算url主文件的存储路径
     * @param url url
     * @return path
     */
    private String calcPath(String url) {
    	Logger.debug("DownloadManager", "[calcPath]--------------------url:" + url);
        String path = null;
        // A null or empty URL yields null.
        if (TextUtils.isEmpty(url)) {
            Logger.warn("DownloadManager", "[calcPath]url is null or empty, url:" + url);
            return null;
        } else if (url.startsWith("http")) {
            // Any URL starting with "http", https included, is named by its String.hashCode. The
            // hash may be negative, giving names such as "-1234.swf".
            path = SWFPATH + String.valueOf(url.hashCode()) + ".swf";
        } else {
            path = SWFPATH + url.replaceAll(":", "_").replaceAll("/", "_");
            Logger.debug("DownloadManager", "calPath result = " + path);
        }
        
        return path;
    }

    public final void setLastFlashInfo(FlashInfo flashInfo) {
        this.lastFlashInfo = flashInfo;
    }

    public final FlashInfo getLastFlashInfo() {
        return lastFlashInfo;
    }
    
    public final int getInteractionCount() {
    	return interactionCount;
    }
}
