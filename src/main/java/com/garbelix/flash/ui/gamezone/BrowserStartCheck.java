/*
 * Runs once, 5 seconds after a browser launch, and asks AppEngine whether the browser package is
 * alive. If it is not, it logs an error and sends a failure report carrying the game ID through
 * the owner's statistics. It reads the owner's tag, versionName and statistics when it runs, not
 * when it was built.
 */
package com.garbelix.flash.ui.gamezone;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;

/**
 * 浏览器启动检测，如果在5秒之后还是没有启动，发送消息通知平台
 * 
 */
final class BrowserStartCheck implements Runnable {
    /** 所属启动器 */
    final BrowserLauncher owner;
    /** 包名 */
    private final String packageName;
    /** 游戏ID */
    private final int gameId;
    
    /**
     * 一般构造函数
     * @param owner 启动H5游戏浏览器
     * @param packageName 浏览器包名
     * @param gameId 游戏ID
     */
    BrowserStartCheck(BrowserLauncher owner, String packageName, int gameId) {
        this.owner = owner;
        this.packageName = packageName;
        this.gameId = gameId;
    }
    
    public void run() {
        // Whatever versionName holds at this moment goes into the log and the report, even if
        // another launch has changed it since.
        if (!AppEngine.getInstance().isAppAlive(this.packageName)) {
            Logger.error(this.owner.tag, "check:qqbrowser is not started,version=" + this.owner.versionName);
            //通知平台浏览器启动失败
            this.owner.statistics.reportInfo(
                    5, 
                    "qq browser started failed when playing html5 game,qq version = " 
                            + this.owner.versionName, String.valueOf(this.gameId));
        } else {
            Logger.debug(this.owner.tag, "check:qqbrowser is started,version=" + this.owner.versionName);
        }
    }
}
