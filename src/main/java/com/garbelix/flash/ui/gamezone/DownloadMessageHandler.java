/*
 * Applies paging and download messages to a GameListPage by writing straight into its fields:
 * gameInfos, gameIdToPosition, adapter, listView, loading and scrollState. A batch message gives
 * each game an action and progress label and appends it to the list. Download start, progress,
 * completion and failure messages carry a game id, look up the row through gameIdToPosition, then
 * update that GameInfo, the download manager's task record and the screen. Messages are handled on
 * the thread whose Looper was current when the handler was created. Any exception in handling is
 * caught, logged with the whole position map, and the message is dropped.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.Toast;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.cache.UrlUtils;
import com.garbelix.flash.model.FileInfo;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.model.GameInfo;
import com.garbelix.flash.engine.download.task.DownloadTask;
import com.garbelix.flash.engine.flash.FlashTrack;

import java.util.Iterator;
import java.util.List;

/**
 * Keeps no state of its own beyond the page reference, so every case reads and changes the page's
 * shared fields.
 */
final class DownloadMessageHandler extends Handler {
    final GameListPage page;

    DownloadMessageHandler(GameListPage page) {
        this.page = page;
    }

    /**
     * msg.what picks the case. 1025, 1027 and 1029 handle list paging and refresh, while 3 to 7
     * and -1 handle download events. Any other code does nothing.
     */
    @Override
    public final void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
            switch(msg.what) {
            // A batch of games arrived. Each is given an action and a progress label, then
            // appended, and pageIndex advances by the batch size (20 games at index 40 gives 60).
            case 1025:
                List games = (List)msg.obj;
                if(games != null && games.size() > 0) {
                    this.page.pageIndex += games.size();
                    Iterator gameIterator = games.iterator();

                    while(gameIterator.hasNext()) {
                        GameInfo gameInfo = (GameInfo)gameIterator.next();
                        // The game id is looked up as a string. A null result means no flash
                        // metadata is cached for the game.
                        FlashInfo flashInfo = this.page.gameDataManager.queryFlashInfo(String.valueOf(gameInfo.gameId));
                        if(flashInfo != null) {
                            // A row keeps download state only while its SWF still needs
                            // downloading. Otherwise the cached flashInfo is attached and action
                            // becomes 2.
                            if(FlashTrack.isNeedDownloadSwf(flashInfo.flashUrl, flashInfo.mainver, UrlUtils.getPrivateCachePath(flashInfo.flashUrl))) {
                                FileInfo fileInfo = this.page.gameDataManager.queryDownloadInfo(String.valueOf(gameInfo.gameId));
                                // With no FileInfo, action and progressText keep whatever values
                                // the incoming GameInfo already had.
                                if(fileInfo != null) {
                                    int downloadProgress = this.page.gameDataManager.queryDownloadRate(String.valueOf(gameInfo.gameId));
                                    // A partial download (progress strictly between 0 and 100,
                                    // state not 3) maps task state to action: 1 or 3 give 1, 2
                                    // gives 3, anything else gives 0. The percentage text, such as
                                    // "45%", goes into progressText.
                                    if(fileInfo.state != 3 && downloadProgress < 100 && downloadProgress > 0) {
                                        int state = this.page.downloadManager.getTaskState(gameInfo.gameId);
                                        if(state != 1 && state != 3) {
                                            gameInfo.action = 0;
                                        } else {
                                            gameInfo.action = 1;
                                        }

                                        if(state == 2) {
                                            gameInfo.action = 3;
                                        }

                                        gameInfo.progressText = downloadProgress + "%";
                                    } else {
                                        // Covers a download that is finished, unstarted or in
                                        // state 3: progress 0 or 100, or fileInfo.state 3. For
                                        // example, progress 100 with isH5Game 1 gives action 2.
                                        if(gameInfo.isH5Game == 0) {
                                            gameInfo.action = 0;
                                        } else {
                                            gameInfo.action = 2;
                                        }

                                        gameInfo.progressText = null;
                                    }
                                }

                                // Whenever the SWF still needs downloading, the cached FlashInfo
                                // is not attached, whichever branch set the action.
                                gameInfo.flashInfo = null;
                            } else {
                                gameInfo.flashInfo = flashInfo;
                                gameInfo.action = 2;
                                gameInfo.progressText = null;
                            }

                            // Runs in both SWF branches. It sets the gameId parsed from the flash
                            // URL and ACTION_MAIN on the cached FlashInfo, which is the object the
                            // else branch attached to the row.
                            flashInfo.gameId = FlashInfo.parseGameIdFromUrl(flashInfo.flashUrl);
                            flashInfo.actionName = Intent.ACTION_MAIN;
                        } else {
                            // No FlashInfo is known for the game, so action follows isH5Game
                            // alone: 0 when it is 0, otherwise 2.
                            if(gameInfo.isH5Game == 0) {
                                gameInfo.action = 0;
                            } else {
                                gameInfo.action = 2;
                            }

                            gameInfo.progressText = null;
                        }

                        // Every game in the batch is appended, whatever action it was given.
                        this.page.gameInfos.add(gameInfo);
                    }
                }

                // Any batch, even a null or empty one, ends paging: loading is cleared and the
                // footer spinner removed.
                this.page.loading = false;
                this.page.listView.removeFooterView(this.page.loadingView);
                // The refresh comes after the appends, so the adapter sees the new rows.
                this.page.adapter.notifyDataSetChanged();
                break;
            // Ends a page load without adding rows: the loading flag is cleared and the footer
            // spinner removed.
            case 1027:
                this.page.loading = false;
                this.page.listView.removeFooterView(this.page.loadingView);
                this.page.adapter.notifyDataSetChanged();
                break;
            // Only redraws the list from the current gameInfos.
            case 1029:
                this.page.adapter.notifyDataSetChanged();
                break;
            default:
                break;
            // A game's SWF details are ready; arg1 carries the game id. The row's flashInfo
            // receives swfDownloadUrl from "sDownUrl", swfPath from "sGameIcon" and swfFileName
            // from "sMd5", and then the main flash task starts with it.
            case 3:
                Logger.debug("ListPage", "mira:receive ready message,gameId=" + msg.arg1);
                // An id missing from the map is ignored, because no listed row corresponds to it.
                if(this.page.gameIdToPosition != null && this.page.gameIdToPosition.size() != 0 && this.page.gameIdToPosition.get(msg.arg1) != null) {
                    int readyPosition = -1;

                    try {
                        // If the mapped value is not an Integer, the cast fails, readyPosition
                        // stays -1 and nothing is started.
                        readyPosition = ((Integer)this.page.gameIdToPosition.get(msg.arg1)).intValue();
                    } catch (Exception ignored) {
                        ;
                    }

                    if(readyPosition != -1) {
                        Bundle data = msg.getData();
                        ((GameInfo)this.page.gameInfos.get(readyPosition)).flashInfo.swfDownloadUrl = data.getString("sDownUrl");
                        ((GameInfo)this.page.gameInfos.get(readyPosition)).flashInfo.swfPath = data.getString("sGameIcon");
                        ((GameInfo)this.page.gameInfos.get(readyPosition)).flashInfo.swfFileName = data.getString("sMd5");
                        Logger.debug("ListPage", ((GameInfo)this.page.gameInfos.get(readyPosition)).flashInfo + "");
                        this.page.downloadManager.startMainFlashTask(((GameInfo)this.page.gameInfos.get(readyPosition)).flashInfo);
                    }
                }
                break;
            case 4:
                // The started DownloadTask's result code serves as the game id key into
                // gameIdToPosition.
                DownloadTask startedTask = (DownloadTask)msg.obj;
                if(startedTask == null || this.page.gameIdToPosition == null || this.page.gameIdToPosition.size() == 0 || this.page.gameIdToPosition.get(startedTask.getResultCode()) == null) {
                    return;
                }

                int startPosition = -1;

                try {
                    startPosition = ((Integer)this.page.gameIdToPosition.get(startedTask.getResultCode())).intValue();
                } catch (Exception ignored) {
                    ;
                }

                // Marks the task state 3 and registers the task as its worker. Later reads of this
                // state during a 1025 batch then give action 1.
                if(startPosition != -1) {
                    ((GameInfo)this.page.gameInfos.get(startPosition)).action = 1;
                    this.page.downloadManager.setTaskState(startedTask.getResultCode(), 3);
                    this.page.downloadManager.setTaskWorker(startedTask.getResultCode(), startedTask);
                    // An existing label, such as "45%" from an earlier partial download, is kept.
                    // Only a missing one is set to "0%".
                    if(((GameInfo)this.page.gameInfos.get(startPosition)).progressText == null) {
                        ((GameInfo)this.page.gameInfos.get(startPosition)).progressText = "0%";
                    }

                    Logger.debug("ListPage", "MSG_DOWNLOAD_START " + startedTask.getFlashInfo().gameName);
                    // The full refresh is skipped while the list is not idle or the row is off
                    // screen.
                    if(this.page.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && startPosition >= this.page.listView.getFirstVisiblePosition() && startPosition <= this.page.listView.getLastVisiblePosition()) {
                        this.page.adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Failure events. The game id comes from the task's result code, or from arg1 when
            // msg.obj holds no task.
            case 5:
            case -1:
                if(this.page.gameIdToPosition != null && this.page.gameIdToPosition.size() != 0) {
                    DownloadTask failedTask = (DownloadTask)msg.obj;
                    int failedGameId;
                    if(failedTask == null) {
                        failedGameId = msg.arg1;
                    } else {
                        failedGameId = failedTask.getResultCode();
                    }

                    if(this.page.gameIdToPosition.get(failedGameId) == null) {
                        return;
                    }

                    // The value is unboxed directly here, unlike the other cases, so a non-Integer
                    // value throws and is handled by the outer catch.
                    int failedPosition = ((Integer)this.page.gameIdToPosition.get(failedGameId)).intValue();
                    // A task in state 10 gets the "an error occurred, please download again"
                    // toast. A null task or any other state gets "download failed, please download
                    // again".
                    if(failedTask == null || failedTask.getState() != 10) {
                        Toast.makeText(this.page.context, ((GameInfo)this.page.gameInfos.get(failedPosition)).gameName + "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this.page.context, ((GameInfo)this.page.gameInfos.get(failedPosition)).gameName + "出现错误，请重新下载", Toast.LENGTH_SHORT).show();
                    }

                    // The row goes back to action 0 with no progress text, and its task is dropped
                    // before retryDownload runs.
                    if(failedPosition != -1) {
                        ((GameInfo)this.page.gameInfos.get(failedPosition)).progressText = null;
                        ((GameInfo)this.page.gameInfos.get(failedPosition)).action = 0;
                        // The task is removed under the row's own gameId.
                        this.page.downloadManager.removeTask(((GameInfo)this.page.gameInfos.get(failedPosition)).gameId);
                    }

                    // retryDownload then runs and the list is redrawn.
                    this.page.retryDownload();
                    this.page.adapter.notifyDataSetChanged();
                }
                break;
            // Progress updates. Only tasks in state 2 with a known row change anything.
            case 6:
                DownloadTask progressTask = (DownloadTask)msg.obj;
                if(this.page.gameIdToPosition == null || this.page.gameIdToPosition.size() == 0 || this.page.gameIdToPosition.get(progressTask.getResultCode()) == null || progressTask == null) {
                    return;
                }

                int progressPosition = -1;

                try {
                    progressPosition = ((Integer)this.page.gameIdToPosition.get(progressTask.getResultCode())).intValue();
                } catch (Exception ignored) {
                    ;
                }

                if(progressTask.getState() != 2 || progressPosition == -1) {
                    return;
                }

                // A row with no flashInfo takes the task's FlashInfo, so the row then holds the
                // metadata of the file being downloaded.
                if(((GameInfo)this.page.gameInfos.get(progressPosition)).flashInfo == null) {
                    ((GameInfo)this.page.gameInfos.get(progressPosition)).flashInfo = progressTask.getFlashInfo();
                }

                // An unchanged percentage returns early. For example, a second 45 when the row
                // already shows "45%" causes no redraw.
                if((progressTask.getProgress() + "%").equals(((GameInfo)this.page.gameInfos.get(progressPosition)).progressText)) {
                    return;
                }

                ((GameInfo)this.page.gameInfos.get(progressPosition)).progressText = progressTask.getProgress() + "%";
                // While the user is touch-scrolling, only progressText is stored and no view is
                // touched. The adapter shows the new value when the row is next bound.
                if(this.page.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // index of the row among the list's currently attached child views
                    int childIndex = progressPosition - (this.page.listView.getFirstVisiblePosition() - this.page.listView.getHeaderViewsCount());
                    // An off-screen row keeps the new text in progressText and shows it when next
                    // bound.
                    if(childIndex < 0 || childIndex >= this.page.listView.getChildCount()) {
                        Logger.warn("ListPage", "Unable to get view for desired position, because it's not being displayed on screen.");
                        return;
                    }

                    // Writes only the visible child's progress text through the ViewHolder in its
                    // tag, instead of calling notifyDataSetChanged for the whole list.
                    ViewHolder holder = (ViewHolder)this.page.listView.getChildAt(childIndex).getTag();
                    GameInfo progressGame = (GameInfo)this.page.gameInfos.get(progressPosition);
                    if(progressGame.progressText != null) {
                        holder.progress.setText(progressGame.progressText);
                    }
                }
                break;
            // Download completed. The row is found through the task's result code, as in the other
            // cases.
            case 7:
                DownloadTask completedTask = (DownloadTask)msg.obj;
                if(completedTask != null && this.page.gameIdToPosition != null && this.page.gameIdToPosition.size() != 0 && this.page.gameIdToPosition.get(completedTask.getResultCode()) != null) {
                    int completedPosition = -1;

                    try {
                        completedPosition = ((Integer)this.page.gameIdToPosition.get(completedTask.getResultCode())).intValue();
                    } catch (Exception ignored) {
                        ;
                    }

                    // The row returns to action 2 with no progress text.
                    if(completedPosition != -1) {
                        Logger.debug("ListPage", "MSG_DOWNLOAD_COMPLETED " + ((GameInfo)this.page.gameInfos.get(completedPosition)).gameName);
                        ((GameInfo)this.page.gameInfos.get(completedPosition)).progressText = null;
                        ((GameInfo)this.page.gameInfos.get(completedPosition)).action = 2;
                    }

                    this.page.adapter.notifyDataSetChanged();
                    // retryDownload runs unless the finished task's state is 4.
                    if(this.page.downloadManager.getTaskState(completedTask.getResultCode()) != 4) {
                        this.page.retryDownload();
                    }

                    // Removal comes after the state check above, which reads the same task id. The
                    // task is removed whether or not a retry ran.
                    this.page.downloadManager.removeTask(completedTask.getResultCode());
                }
            }
        } catch (Exception e) {
            // Every key and value in gameIdToPosition is logged to help find the row mismatch that
            // caused the failure.
            if(this.page.gameIdToPosition != null) {
                Iterator keyIterator = this.page.gameIdToPosition.keySet().iterator();

                while(keyIterator.hasNext()) {
                    Object key = keyIterator.next();
                    Object value = this.page.gameIdToPosition.get(key);
                    Logger.error("ListPage", "key==" + key + ";;;;value==" + value);
                }
            }

            // Logs the map size and msg.obj when both are present. Otherwise one line is logged,
            // naming the map as null even when only msg.obj is null.
            if(this.page.gameIdToPosition != null && msg.obj != null) {
                Logger.error("ListPage", "currentViewMap.size()" + this.page.gameIdToPosition.size() + "-(DownloadTask) msg.obj" + msg.obj);
            } else {
                Logger.error("ListPage", "currentViewMap=null");
            }

            e.printStackTrace();
            return;
        }

    }
}
