/*
 * Opens a game page in an external browser, or helps the user get that browser. initViews works
 * out the URL and first redirects to AppUpdateActivity when the stored server version is newer. It
 * then asks MttLoader to load the URL. If that fails, it installs a browser APK already on the SD
 * card, or shows a download dialog through DownloadBrowserManager, whose onCancel and
 * openDownloadedFile callbacks come back here. A static receiver listens for the package install
 * that follows.
 */
package com.garbelix.flash.ui;

import MTT.MttLoader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.garbelix.flash.R;
import com.garbelix.flash.UpdateService;
import com.garbelix.flash.AppInfo;
import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.UserInfo;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.UserInfoTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.browser.DownloadBrowserManager;
import com.garbelix.flash.engine.browser.DownloadOperateListener;
import com.garbelix.flash.engine.config.NetworkConfig;
import com.garbelix.flash.engine.update.PluginUpdateInfo;
import com.garbelix.flash.ui.base.BaseActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallBrowserActivity extends BaseActivity implements DownloadOperateListener {
    
    Context context;
    
    /**
     * Static, so the value is shared by all instances. initViews overwrites it from each new
     * intent.
     */
    static String openUrl = null;
    
    private int gameId = 0;
    
    private int gameIsH5 = -1;
    
    private String fromSource = null;
    
    private String browserPath = null;
    
    private UserInfoTableManager userInfoProvider;
    
    private List userList = new ArrayList();
    
    /**
     * Kept static so that only one PACKAGE_ADDED receiver is registered on the application context
     * across instances. unregisterInstallReceiver clears it.
     */
    static BroadcastReceiver browserInstallReceiver = null;
    
    @Override
    public final void initViews() {
        context = this;
        
        openUrl = getIntent().getStringExtra("openUrl");
        // These reads need the intent to carry extras. A missing int key reads as 0, so gameIsH5
        // becomes 0 rather than its -1 default, and a missing boolean reads as false.
        gameId = getIntent().getExtras().getInt("gameId");
        gameIsH5 = getIntent().getExtras().getInt("gameIsH5");
        fromSource = getIntent().getStringExtra("g_from");
        Logger.debug("CallBrowserActivity", "gameid=" + gameId);
        Logger.debug("CallBrowserActivity", "gameIsH5=" + gameIsH5);
     
        // A missing g_from falls back to "3B0", which buildUrl then appends as the g_from
        // parameter.
        if(fromSource == null)
        	fromSource = "3B0";
        if (openUrl == null) {
            // A URL is built only when the caller passed none. A gameId of 0 selects the mygame
            // page; any other value selects the game page.
            openUrl = buildUrl(gameId);
            Logger.debug("CallBrowserActivity", "open url is :" + Uri.parse(openUrl).getPath());
        }
        
        boolean fromCancelUpdate = getIntent().getExtras().getBoolean("fromCancelUpdate");
        
        // The check is skipped when AppUpdateActivity sent the user back after a cancelled update,
        // which stops the two activities from sending the user back and forth.
        if(false == fromCancelUpdate) {
        	UpdateService.startUpdate(this);
        	String serverAppVersion = ConfigStore.getString("mAppUpdateVersion", "v0.000");
        	// Both versions go through PluginUpdateInfo.versionNumber and are compared as numbers.
        	// When no update was stored, the "v0.000" default is the value compared.
        	double serverVersion = PluginUpdateInfo.versionNumber(serverAppVersion);
        	double appVersion = PluginUpdateInfo.versionNumber(AppInfo.getAppVersion());
        	if(serverVersion > appVersion) {
        		
        		Logger.debug("CallBrowserActivity", "app need update");
        		Bundle b = new Bundle();
        	    // Only openUrl is passed on, and AppUpdateActivity returns it if the update is
        	    // cancelled.
        	    b.putString("openUrl", openUrl);
        		
        		ActivityLauncher.startActivityWithAction(
    	                this, getIntent().getAction(), b,
    	                AppUpdateActivity.class);		
    		
    			finish();
    			return;
        	}
        }
        
        if (openUrl != null) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("KEY_PID", "10217");
            data.put("KEY_EUSESTAT", "6");
            // A nonzero result from MttLoader.loadUrl counts as a failure to open the browser and
            // leads to installing or downloading one.
            if (MttLoader.loadUrl(this, openUrl, data) != 0) {
                
                DownloadBrowserManager browser = new DownloadBrowserManager();
                browser.setDownloadOperateListener(this);
                boolean isBrowserExist = findBrowserApk();
                if (isBrowserExist == false) {
                    Logger.debug("CallBrowserActivity", "need download Browser");
                    // The activity stays open under the download dialog. It is pushed on the
                    // ActivityStack so onCancel and openDownloadedFile can find it on top by page
                    // type 13.
                    setContentView(R.layout.callbrowser);
                    ((ActivityStack)(AppEngine.getInstance().getComponent((byte) 10))).push(this);
                    
                    browser.showBrowserDialog();
                    
                    
                } else {
                    Logger.debug("CallBrowserActivity", "need install Browser,path is :" + browserPath);
                    installBrowser(browserPath);
                    finish();
                }

            } else {
                
                // After a successful hand-off the flag is cleared, so later calls to buildUrl
                // leave out the sid and userlist parameters until something sets it again.
                ConfigStore.putBoolean("mSendSidToBrowser", Boolean.valueOf(false));
                
                finish();
                AppEngine.getInstance();
                AppEngine.exitApp();
            }

        } else {
            Logger.error("CallBrowserActivity", "getOpenUrl = null !!!");
            
            finish();
            AppEngine.getInstance();
            AppEngine.exitApp();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();        
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    
    /**
     * Appends sid and userlist only when mSendSidToBrowser is set, then gameId for the game page,
     * then g_from and fromapk=1, all through NetworkConfig.buildQueryParam. For example, gameId 7
     * with the flag off gives the game URL plus gameId=7, g_from=3B0 and fromapk=1. If an
     * exception occurs, the method returns url, which for a nonzero gameId is still the plain
     * mygame address.
     */
    private String buildUrl(int gameId) {
        String url = "http://fg.html5.qq.com/mygame?g_ut=3";
    	String gameurl = "http://fg.html5.qq.com/game?g_ut=3";
        boolean sendsid = ConfigStore.getBoolean("mSendSidToBrowser");
    	String sid = AppEngine.getInstance().getSid();
        try {
            
        	if(gameId == 0)
        	{
	        	if(sendsid)
	        	{
		        	
		            url += NetworkConfig.buildQueryParam("sid", URLEncoder.encode(sid, "UTF-8"));
		            url += NetworkConfig.buildQueryParam("userlist",
		            		URLEncoder.encode(buildUserList(), "UTF-8"));
	        	}
	        	url += NetworkConfig.buildQueryParam("g_from", fromSource);
	        	return url += NetworkConfig.buildQueryParam("fromapk", "1");        	
        	}
        	else
        	{
        		if(sendsid)
        		{
		        	gameurl += NetworkConfig.buildQueryParam("sid", URLEncoder.encode(sid, "UTF-8"));
		        	gameurl += NetworkConfig.buildQueryParam("userlist", URLEncoder.encode(buildUserList(), "UTF-8"));
        		}
        		gameurl += NetworkConfig.buildQueryParam("gameId", String.valueOf(gameId));
        		gameurl += NetworkConfig.buildQueryParam("g_from", fromSource);
        		return gameurl += NetworkConfig.buildQueryParam("fromapk", "1");
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return url;
    }
    
    
    /**
     * Joins every stored user as qq|token|nickname, with each field URL-encoded and ";" only
     * between users. For example, two users give "q1|t1|n1;q2|t2|n2", and an empty table gives "".
     * An exception stops the loop and returns what was built so far. buildUrl then encodes the
     * whole string again.
     */
    private String buildUserList() {
        
        userInfoProvider = (UserInfoTableManager)((DatabaseManager)AppEngine
                .getInstance().getComponent((byte) 4))
                .getTableManager("user_info");
        
        userList =userInfoProvider.queryAllUserInfo();
        
        int userListSize = userList.size();
        String userListString = "";
        Logger.debug("CallBrowserActivity", "userListSzie = "+userListSize+"!!!!!!!!!!");
        try{
            for(int i = 0; i < userListSize ; i++){
                userListString += URLEncoder.encode(((UserInfo)(userList.get(i))).qq,"UTF-8");
                userListString += "|";
                userListString += URLEncoder.encode(((UserInfo)(userList.get(i))).token,"UTF-8");
                userListString += "|";
                userListString += URLEncoder.encode(((UserInfo)(userList.get(i))).nickname,"UTF-8");
                if(i < (userListSize -1))
                    userListString += ";";
               
            }
            Logger.debug("CallBrowserActivity", "userList built for "+userListSize+" accounts!!!!!!!!!!!!!!!!!!");
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return userListString;
    }

    @Override
    public final byte getPageType() {
        return 13;
    }
    
    
    /**
     * Scans /sdcard/GameZone/Browsers for a file ending in "apk" in any case whose archive package
     * name is one of the two accepted names. On the first match it stores the path in browserPath
     * and returns true. A missing or empty directory returns false.
     */
    private boolean findBrowserApk(){
        
        String dir = "/sdcard/GameZone/Browsers";
        PackageInfo info = null;

        File file = new File(dir);
        if (!(file.exists())) {
            return false;
        }

         File[] files = file.listFiles();
         if( null == files || 0 == files.length)
         {
         return false;
         }
         
         for (int i=0;i<files.length;i++)
         {
         File f = files[i];
         int len = f.getName().length();
         String fileName = f.getName();
         
         if(f.isDirectory())
         { 
             continue;
         }
         else if(!fileName.substring(len -3 ,len).equalsIgnoreCase("apk"))
         {
             continue;
         }
         else
         {
             try {
                 info = this.context.getPackageManager().getPackageArchiveInfo(f.getAbsolutePath(),
                 PackageManager.GET_ACTIVITIES);
                 
                 if (info.packageName.equals("com.tencent.qbx") || info.packageName.equals("com.tencent.mtt")) {
                     this.browserPath = f.getAbsolutePath();
                     return true;
                 }else{
                     continue;
                 }
                 
             } catch (Exception e) {
                 // An archive that cannot be read is skipped, and the scan continues with the next
                 // file.
                 e.printStackTrace();
             }
         }
         }

        return false;
    }

    static void unregisterInstallReceiver(CallBrowserActivity activity) {
        if (browserInstallReceiver != null) {
            // The receiver was registered on the application context in installBrowser, so it must
            // be removed from that same context. Clearing the field lets a later install register
            // a new one.
            activity.context.getApplicationContext().unregisterReceiver(browserInstallReceiver);
            browserInstallReceiver = null;
        }
    }
    
    private void installBrowser(String browserFile) {
        if (null == browserFile) {
            return;
        }
       
        //注册PACKAGE_ADDED action接收广播
        if(browserInstallReceiver != null)
        {
            // An existing receiver is reused, so repeated installs never register a second one.
            Logger.debug("CallBrowserActivity", "mBrowserInstallReceiver is exist!!!!");
        }
        else
        {
            browserInstallReceiver = new CallBrowserInstallReceiver(this);
            IntentFilter filter = new IntentFilter();           
            filter.addAction("android.intent.action.PACKAGE_ADDED");   
            // PACKAGE_ADDED broadcasts carry a package: URI, so the filter needs this data scheme
            // to match them.
            filter.addDataScheme("package");   
            context.getApplicationContext().registerReceiver(browserInstallReceiver, filter);
        }
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is handed to the system installer through ACTION_VIEW with the APK MIME type.
        // The receiver registered above hears the install when it completes.
        intent.setDataAndType(Uri.parse("file://" + browserFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    

    @Override
    public final void onCancel() {
        // The app exits only when a page of type 13, as pushed in initViews, is on top of the
        // stack.
        ActivityStack activityStack = ((ActivityStack)(AppEngine.getInstance().getComponent((byte) 10)));
        BaseActivity topPage = activityStack.peek();
        
        if(topPage != null)
        {
            if(topPage.getPageType() == 13)
            {
                finish();
                AppEngine.getInstance();
                AppEngine.exitApp();
            }
        }    
    }

    @Override
    public final void openDownloadedFile(String pathName) {
        
        //下载文件成功后直接安装
        installBrowser(Uri.parse(pathName).getPath()); // pathName is a file:// URI
        
        // After the install starts, this activity finishes only if it is the top page. The install
        // receiver stays registered.
        ActivityStack activityStack = ((ActivityStack)(AppEngine.getInstance().getComponent((byte) 10)));
        BaseActivity topPage = activityStack.peek();
        
        if(topPage != null)
        {
            if(topPage.getPageType() == 13)
            {
                finish();            
            }
        }
    }
 
}
