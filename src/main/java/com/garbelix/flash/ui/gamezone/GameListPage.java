/*
 * A reusable game list: the constructor inflates the layout, registers the page as a download
 * observer and requests page 0 for the given game type, subtype and page type. List results reach
 * the page through GameListLoadCallback, and download events through the TaskListener methods;
 * both forward work as numbered messages to handler, and PlayParamCallback handles play-parameter
 * replies. Rows are GameInfo objects in gameInfos, found by game id through gameIdToPosition, and
 * each row's action code drives its button through updateItemButton. Both reset methods rewrite
 * row state, clear every download task and then refresh the adapter.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.cache.UrlUtils;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.model.GameInfo;
import com.garbelix.flash.model.TaskState;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.DownloadTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.config.DataCallback;
import com.garbelix.flash.engine.config.NetworkManager;
import com.garbelix.flash.engine.config.GameListListener;
import com.garbelix.flash.engine.download.DownloadManager;
import com.garbelix.flash.engine.download.task.AbstractTask;
import com.garbelix.flash.engine.download.task.TaskListener;
import com.garbelix.flash.engine.flash.FlashTrack;
import com.garbelix.flash.engine.statistics.StatisticsReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 推荐页面
 * 可复用页面，通过传入不同的参数就可以得到不同的数据
 * */
public final class GameListPage extends LinearLayout implements TaskListener {

    GameGrid gameGrid;
    
    boolean loading = true;
    /**
     * Maps a game id to that game's index in gameInfos; this page and PlayParamCallback reach rows
     * only through it, so it must stay in step with gameInfos.
     */
    Map gameIdToPosition = new HashMap();

    DownloadTableManager gameDataManager;
    /**
     * Set to true by GameListLoadCallback when the loader reports error code 4.
     */
    boolean loadFailed = false;

    Context context;

    byte pageType; // 页面类别
    private String listKey; // 列表数据索引
    private String gameType; // 游戏类别
    private String subType; // 子分类别
    View loadingView;
    LinearLayout errorView;
    ListView listView;
    List gameInfos ; // 游戏列表
    private NetworkManager gameInfoLoader;
    int scrollState;
    StatisticsReporter statistics;
    DownloadManager downloadManager;
    BaseAdapter adapter;

    /** item 对应的操作 */
    private final int ACTION_DOWNLOAD = 0; // 去下载游戏
    /**
     * These codes are also stored in GameInfo.action, and other code writes the literals directly
     * (0 in DownloadMessageHandler, 2 after launching a game), so their values must stay as they are.
     */
    private final int ACTION_CANCEL = 1; // 取消下载
    private final int ACTION_PLAY = 2; // 直接玩
    private final int ACTION_WAITING = 3; // wait for download
    private final int ACTION_GETTING = 4; // 获取下载地址中

    /**
     * Passed unchanged to getGameList by loadPage; GameListLoadCallback also reads it to decide
     * between the error view and a toast.
     */
    int pageIndex = 0; // 加载的数据分页

    public GameListPage(Context context, String gameType, String subType,
            byte pageType) {
        super(context);
        // 初使化参数
        downloadManager = null;
        this.context = context;
        this.gameType = gameType;
        this.subType = subType;
        this.pageType = pageType;
        // Example: gameType "a", subType "b" and pageType 3 give "ab3"; a null type appears as the
        // text "null".
        listKey = this.gameType + this.subType + pageType;
        Logger.debug("ListPage", "mGameType = " + this.gameType
                + " mSubType = " + this.subType + " pageType = " + pageType
                + " key_gameListType = " + listKey);
        // The layout must be added first, because the findViewById calls below search this view's
        // children for the list and error views.
        addView(LayoutInflater.from(this.context).inflate(R.layout.recommend_layout, null),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
        // 加载更多布局
        loadingView = LayoutInflater.from(context).inflate(R.layout.loading, null);
        
        ImageView circle = (ImageView) loadingView.findViewById(R.id.circle);
        AnimationDrawable animation = (AnimationDrawable) circle
                .getBackground();
        // Posting defers start() until the footer's queue runs it, since starting an
        // AnimationDrawable while the view is still being inflated may have no effect.
        loadingView.post(new AnimationStarter(this, animation));
        listView = (ListView) findViewById(R.id.super_list);
        // The footer is added before setAdapter, as older Android versions require; false makes it
        // non-selectable.
        listView.addFooterView(loadingView, null, false);
      
        errorView = (LinearLayout) findViewById(R.id.loading_error_view);
        errorView.setOnClickListener(new FooterClickListener(this));
        gameInfos = new ArrayList(); // 游戏列表数据
        // Components are fetched from AppEngine by numeric id and cast to the type this page
        // expects.
        gameInfoLoader = (NetworkManager) AppEngine.getInstance().getComponent(
                (byte) 11);
        downloadManager = (DownloadManager) AppEngine.getInstance()
        .getComponent((byte) 6);
        // From here on the page receives the task callbacks below from the download manager.
        downloadManager.addObserver(this);
       
        gameDataManager = (DownloadTableManager) ((DatabaseManager)AppEngine.getInstance()
		.getComponent((byte) 4)).getTableManager("download");
       
        statistics = (StatisticsReporter) AppEngine.getInstance().getComponent(
                (byte) 1);
        listView.setOnItemClickListener(new ListItemClickListener(this)); // 列表监听器
        adapter = new RecommendedAdapter(this, context);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new LoadMoreScrollListener(this));
        // 加载数据
        pageIndex = 0;
        loadPage();
    }

    public final void setGameGrid(GameGrid gameGrid) {
        this.gameGrid = gameGrid;
        
    }
    
    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * 加载网络数据
     * */
    private GameListListener listCallback = new GameListLoadCallback(this);
    /**
     * Requests the page numbered pageIndex; the result or error is delivered to
     * GameListLoadCallback, so pageIndex must be set before calling.
     */
    final void loadPage() {
        Logger.debug("ListPage", "loadNum = " + pageIndex);
        gameInfoLoader.getGameList(pageIndex, gameType, subType,
                listCallback);
    }

    /**
     * 继续下载正在下载的游戏
     * */
    public final boolean retryDownload() {
        // Returns true only when a downloading task exists and its game is on this page. A task
        // whose game is not on this page is removed and false is returned. Otherwise progressText
        // becomes "0%" if it was null or empty (other text is kept), action becomes
        // ACTION_GETTING, and play parameters are requested, with playCallback handling the reply.
        boolean downloading = false;
        TaskState task = downloadManager.findDownloadingTask();
        if (task != null) { // 如果有下载的游戏
            if (!gameIdToPosition.containsKey(task.taskId)) {
                downloadManager.removeTask(task.taskId);
                return false;
            }
            int position = ((Integer) gameIdToPosition.get(task.taskId))
                    .intValue();
            downloading = true;
            int gameId = task.taskId;
            downloadManager.addTaskState(gameId);
            if (((GameInfo) gameInfos.get(position)).progressText != null) {
                if (((GameInfo) gameInfos.get(position)).progressText.equals("0%")
                        || ((GameInfo) gameInfos.get(position)).progressText
                                .equals("")) {
                    ((GameInfo) gameInfos.get(position)).progressText = "0%";
                }
            } else {
                ((GameInfo) gameInfos.get(position)).progressText = "0%";
            }
            ((GameInfo) gameInfos.get(position)).action = ACTION_GETTING;
            // The reply reaches PlayParamCallback, which starts a download, launches the game, or
            // on error code 3 sends the user to login.
            gameInfoLoader.play(gameId, playCallback, Intent.ACTION_MAIN,
                    AppEngine.getInstance().getSid());
        }

        return downloading;
    }

    /**
     * 根据操作状态更新列表项按钮
     * 
     * @param what
     *            区分是点直接玩还是下载
     **/
    public final void updateItemButton(int what, ViewHolder viewHolder,
            int position) {
        // Background, spinner and clickability are reset before the switch so that a ViewHolder
        // does not keep state from an earlier action, such as the unclickable button of
        // ACTION_GETTING.
        viewHolder.btn.setBackgroundResource(R.drawable.weak_button_bg);
        viewHolder.waiting.setVisibility(View.GONE);
        viewHolder.btn.setClickable(true);
        switch (what) {
        case ACTION_DOWNLOAD:
            viewHolder.btnText.setText(getResources().getString(
                    R.string.context_menu_download));
            break;
        case ACTION_CANCEL:
            viewHolder.btnText.setText(getResources().getString(
                    R.string.context_menu_cancel));
            break;
        case ACTION_PLAY:
            viewHolder.btnText.setText(getResources().getString(
                    R.string.context_menu_play));
            // Progress is hidden only for ACTION_PLAY and ACTION_GETTING; for other codes its
            // visibility is left as it was.
            viewHolder.progress.setVisibility(View.GONE);
            viewHolder.btn.setBackgroundResource(R.drawable.playbtn_bg);
            break;
        case ACTION_WAITING:
            viewHolder.btnText.setText(getResources().getString(
                    R.string.context_menu_waiting));
            break;
            
        // Example: what = 4 shows and animates the spinner, hides progress, shows the getting text
        // and is the only case that disables clicks.
        case ACTION_GETTING:
            viewHolder.waiting.setVisibility(View.VISIBLE);
            viewHolder.progress.setVisibility(View.GONE);
            viewHolder.btn.setClickable(false);
            AnimationDrawable animation = (AnimationDrawable) viewHolder.waiting
                    .getBackground();
            // Started through post, as with the footer animation, rather than directly while the
            // row is being updated.
            viewHolder.waiting.post(new StartLoadingAnimation(this, animation));
            viewHolder.btnText.setText(getResources().getString(
                    R.string.context_menu_getting));
            break;
        }
        
        // An unknown code changes no text but is still stored in the tag and in action.
        viewHolder.btn.setTag(what);
        ((GameInfo) gameInfos.get(position)).action = what; // 记录当前状态
    }

    /**
     * These field initializers run before the constructor body, so playCallback, handler,
     * buttonClickListener and listCallback already exist when the constructor calls loadPage.
     */
    private DataCallback playCallback = new PlayParamCallback(this);
    /**
     * The download callbacks below only post messages here; DownloadMessageHandler does the row
     * updates.
     */
    Handler handler = new DownloadMessageHandler(this);
    View.OnClickListener buttonClickListener = new ItemButtonClickListener(this);

    // =============下载回调方法===============//
    @Override
    public final void onPending(AbstractTask task) {
    }

    @Override
    public final void onStarted(AbstractTask task) {
        // Only a task whose state is 1 produces message 4; other states send nothing.
        if (task.getState() == 1) {
            Message msg = handler.obtainMessage(4, task);
            handler.sendMessage(msg);
        }

    }
    @Override
    public final void onProgress(AbstractTask task) {
        Message msg = handler
                .obtainMessage(6, task);
        // Each progress message is delivered after a 50 ms delay, while the other task callbacks
        // send immediately.
        handler.sendMessageDelayed(msg, 50L);
    }
    @Override
    public final void onSucceeded(AbstractTask task) {
        Message msg = handler.obtainMessage(7,
                task);
        handler.sendMessage(msg);
    }
    @Override
    public final void onFailed(AbstractTask task) {
        Message msg = handler.obtainMessage(5, task);
        handler.sendMessage(msg);
    }

    /**
     * Sets every task's row on this page back to action 0 (ACTION_DOWNLOAD) and clears a "0%"
     * progressText, keeping other progress text. Tasks for games not on this page are only logged.
     * All tasks are cleared afterwards either way.
     */
    public final void resetDownloadProgress() {
        List tasks = downloadManager.getTasks();
        // Example: tasks for games 7 and 9 with only 7 on this page: row 7 returns to action 0,
        // game 9 is only logged, and both tasks are then cleared.
        Iterator it = tasks.iterator();
        while (it.hasNext()) {
            TaskState task = (TaskState) it.next();
            if (gameIdToPosition.get(task.taskId) != null) {
                int position = ((Integer) gameIdToPosition.get(task.taskId))
                        .intValue();
                if ("0%".equals(((GameInfo) gameInfos.get(position)).progressText)) {
                    ((GameInfo) gameInfos.get(position)).progressText = null;
                }
                ((GameInfo) gameInfos.get(position)).action = ACTION_DOWNLOAD;
            } else {
                Logger.debug("ListPage", "gameId is null");
            }
        }
        // Tasks are cleared only after the loop has finished reading them.
        downloadManager.clearTasks();
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs one database query per row. Rows with no saved FlashInfo, or whose swf needs no
     * download, keep their state. The rest go back to action 0 with progressText cleared. All tasks
     * are then cleared.
     */
    public final void resetNeedDownloadState() {
        for (int i = 0; i < gameInfos.size(); i++) {
            // The row's game id is turned into a string because queryFlashInfo takes a string key.
            FlashInfo flashInfo = gameDataManager.queryFlashInfo(String.valueOf(((GameInfo) gameInfos
                    .get(i)).gameId));
            if (null != flashInfo) {
                // Uses the same isNeedDownloadSwf check, with the same arguments, that
                // PlayParamCallback uses before starting a download.
                if (FlashTrack.isNeedDownloadSwf(flashInfo.flashUrl,
                        flashInfo.mainver, UrlUtils
                                .getPrivateCachePath(flashInfo.flashUrl))) {
                    ((GameInfo) gameInfos.get(i)).progressText = null;
                    ((GameInfo) gameInfos.get(i)).action = ACTION_DOWNLOAD;
                }
            }
        }

        downloadManager.clearTasks();
        adapter.notifyDataSetChanged();
    }

    public final void refreshList() {
        // Only asks the adapter to redraw from gameInfos; no data is reloaded.
        adapter.notifyDataSetChanged();
    }
}
