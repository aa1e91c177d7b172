/*
 * Base class for the app's activities. It keeps the AppEngine singleton alive and tracks
 * activities in the ActivityStack held as engine component 10. In onCreate, a relaunch from the
 * recent-tasks list is redirected: it goes to the stack's top activity, or to SplashActivity if
 * the stack is empty, and this instance then finishes. Any other launch calls the subclass's
 * initViews. onResume pushes the activity onto the stack and onDestroy removes it, and the
 * redirect depends on that bookkeeping.
 */
package com.garbelix.flash.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.ActivityStack;
import com.garbelix.flash.ui.SplashActivity;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 第一次进入时创建AppEngine实例
        AppEngine.getInstance();
        
        // Only an exact match of the whole flags value against these two fixed combinations
        // counts; any other flag set takes the normal path.
        boolean isFromRecentList = false;
        // 长按Home键从最近任务列表切换过来时的启动flags
        if (getIntent().getFlags() == 0x10500000 || getIntent().getFlags() == 0x10100000) {
            Logger.debug("AppEngine", "[recentList] true");
            isFromRecentList = true;
        }
        
        if(isFromRecentList) {
            Logger.debug("BaseActivity", "[onCreate] from recentList");
            Logger.debug("BaseActivity", "长按Home键切换过来的");
            if( ((ActivityStack)AppEngine.getInstance().getComponent(
                    (byte) 10)).peek() != null ) {
                // 回到栈顶的Activity
                ActivityLauncher.startActivity(this, ((ActivityStack)AppEngine.getInstance()
                        .getComponent((byte) 10)).peek().getClass());
            } else {
                // 栈中没有Activity时重新启动应用
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                startActivity(intent);
             }
            // Both branches finish this instance, so a redirected launch never reaches initViews.
            finish();
        }else {
            initViews();
        }
        
     }
    
    @Override
    protected void onResume() {
        super.onResume();
        ((ActivityStack)AppEngine.getInstance().getComponent(
                (byte) 10)).push(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ActivityStack)AppEngine.getInstance().getComponent(
                (byte) 10)).remove(this);
    }

    public abstract void initViews();
    
    public abstract byte getPageType();
    
}
