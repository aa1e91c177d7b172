/*
 * Builds request URLs for the game server's ajax endpoint and runs each through a NetworkRequest.
 * The reply goes to a matching package-level callback class that parses it and notifies the
 * caller's listener. Those callbacks reach back into this instance for the game table and the
 * statistics reporter, both looked up from AppEngine in the constructor, so AppEngine must already
 * hold those components when a NetworkManager is created. Static helpers download raw bytes or a
 * decoded Bitmap for icon and avatar URLs, and the config loaded at construction is handed out
 * through setConfigListener.
 */
package com.garbelix.flash.engine.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.apn.BaseRequester;
import com.garbelix.flash.apn.HttpRequest;
import com.garbelix.flash.apn.HttpResponse2;
import com.garbelix.flash.apn.RequesterFactory;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.GameInfoTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.Component;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.model.ConfigInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

// 网络管理器
public final class NetworkManager implements Component {
	
	private NetworkConfig netConfig=null;
	private Notifier session=null;
	private Observer listener;
	
	private ConfigInfo configInfo;
	
	/**
	 * Package-visible so GameListCallback can store games and icons; reporter is likewise reached
	 * by the other callbacks.
	 */
	GameInfoTableManager gameDb;
	StatisticsReporter reporter;
	
	public NetworkManager() {
		super();
		netConfig=new NetworkConfig();
		configInfo=netConfig.loadConfig();
		
		// The casts fail with ClassCastException if the components registered under these ids are
		// of other types.
		Component component = AppEngine.getInstance().getComponent((byte) 4);
		gameDb=(GameInfoTableManager)((DatabaseManager)component).getTableManager("game_info");
		reporter=(StatisticsReporter)AppEngine.getInstance().getComponent((byte) 1);
		
		Logger.debug("NetworkManager", "configInfo="+configInfo);
	}

	public final void play(int gameId,final DataCallback callback,String gFrom,String sid) {
		Logger.debug("NetworkManager", "[play] gameId="+gameId);
		
		// A null or empty gFrom falls back to "0U0"; the sid and game id come from the caller
		// rather than from AppEngine.
		String playUrl="http://games.example/ajax?g_ut=3"
				+NetworkConfig.buildParam("iAjaxType","39")
				+NetworkConfig.buildParam("iType","2")
				+NetworkConfig.buildParam("sid",sid)
				+NetworkConfig.buildParam("iGameID",String.valueOf(gameId))
				+NetworkConfig.buildParam("g_from",(gFrom==null || gFrom.equals("")) ? "0U0" : gFrom);
		
		Logger.debug("NetworkConfig", "[playUrl] url="+playUrl);
		
		NetworkRequest request=new NetworkRequest(playUrl);
		request.execute(new PlayParamCallback(this,callback,gameId));
	}
	
	public final void getGameList(int start, String type, String subType, final GameListListener callback) {
		String url="http://games.example/ajax?g_ut=3"
				+NetworkConfig.buildParam("iAjaxType","33")
				+NetworkConfig.buildParam("iType",type);
		// A null subType leaves iSubType out of the URL.
		if(subType!=null) {
			url=url+NetworkConfig.buildParam("iSubType",subType);
		}
		url=url+NetworkConfig.buildParam("iStart",String.valueOf(start))
				+NetworkConfig.buildParam("sid",AppEngine.getInstance().getSid());
		Logger.debug("NetworkConfig", "[getListUrl] url="+url);
		NetworkRequest request=new NetworkRequest(url);
		request.execute(new GameListCallback(this,callback));
	}

	public final void getUserInfo(String sid,final ActionCallback callback) {
		String url="http://games.example/ajax?g_ut=3"
				+NetworkConfig.buildParam("iAjaxType","3")
				+NetworkConfig.buildParam("sid",sid);
		Logger.debug("NetworkConfig", "[userInfoUrl] url="+url);
		NetworkRequest request=new NetworkRequest(url);
		request.execute(new UserInfoCallback(this,callback,sid));
	}

	public final void getBrowserDownloadUrl(final ErrorCallback callback) {
		String url="http://games.example/ajax?g_ut=3"
				+NetworkConfig.buildParam("iAjaxType","39")
				+NetworkConfig.buildParam("iType","9");
		Logger.debug("NetworkConfig", "[browserInfoUrl] url="+url);
		NetworkRequest request=new NetworkRequest(url);
		request.execute(new BrowserUrlCallback(this,callback));
	}

	public final void sendFeedback(String content,final ByteCallback callback){
		String url="http://games.example/ajax?g_ut=3"
				+NetworkConfig.buildParam("iAjaxType","40")
				+NetworkConfig.buildParam("iType","1")
				+NetworkConfig.buildParam("sid",AppEngine.getInstance().getSid())
				+NetworkConfig.buildParam("clientVer",AppInfo.getAppVersion().substring(1, 4));
		Logger.debug("NetworkConfig", "[feedBackUrl] url="+url);
		// The feedback text goes in the POST body rather than the URL.
		NetworkRequest request=new NetworkRequest(url,"POST",content);
		request.execute(new FeedbackCallback(this,callback));
	}
	
	/**
	 * Returns the full response body as bytes. It returns null for a null or empty URL and
	 * whenever the request or read throws; the stream, buffer and requester are closed in every
	 * case.
	 */
	public static byte[] downloadIcon(String url) {
		byte[] rawBytes = null;
		
		if(url==null || "".equals(url)) {
			return rawBytes;
		}
		
        ByteArrayOutputStream bos = null;
        InputStream is = null;
        
        BaseRequester httpClient = RequesterFactory.getRequester();
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setUrl(url);
		// Asks the server for an unencoded body so the bytes read are the image itself.
		httpRequest.addHeader("Accept-Encoding", "identity");
		HttpResponse2 httpResponse = null;
        
        try {
			httpResponse = httpClient.execute(httpRequest);
			is = httpResponse.getBody().getInputStream();
            
            bos = new ByteArrayOutputStream();
            // Reads in 512-byte chunks until read returns -1. Only the count actually read is
            // copied, so a short final chunk adds no stray bytes.
            byte[] buffer=new byte[512]; 
            int count =is.read(buffer);
            while(count !=-1){ 
            	bos.write(buffer, 0, count); 
            	bos.flush();
            	count =is.read(buffer);
            }
            
            rawBytes = bos.toByteArray();
            Logger.debug("NetworkManager", "icon bytes.length="+rawBytes.length);
        } catch (Exception ioe) {
        	ioe.printStackTrace();
        	try {
				// If execute itself threw, httpResponse is still null and this call throws, which
				// the inner catch absorbs.
				Logger.error("NetworkManager", "download shortcut icon faild and responsecode="+httpResponse.getStatusCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
        }  finally {
            if (is != null) {
                try {
                	is.close();
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
            if (bos != null) {
            	try {
            		bos.close();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
            try {
    			httpClient.close();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
        
        return rawBytes;
	}
	
	/**
	 * Null when the download fails or BitmapFactory cannot decode the bytes.
	 */
	public static Bitmap loadBitmap(String url) {
		byte[] iconBytes = downloadIcon(url);
		Bitmap bitmap = null;
		if(iconBytes!=null) {
			bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
		}
		return bitmap;
	}

	/**
	 * Stores the listener and returns the config loaded by the constructor; it does not reload it.
	 */
	public final ConfigInfo setConfigListener(Observer listener) {
		this.listener=listener;
		return configInfo;
	}
	
	/**
	 * 获取网游退出后显示的捞卖点
	 */
	public final void getQuitUrl(final StringCallback callback,String gameID){
		String quitUrl="http://games.example/ajax?g_ut=3"
				+NetworkConfig.buildParam("iAjaxType","39")
				+NetworkConfig.buildParam("iType","10")
				+NetworkConfig.buildParam("sid",AppEngine.getInstance().getSid())
				+NetworkConfig.buildParam("iGameID",gameID);
		NetworkRequest request=new NetworkRequest(quitUrl);
		// QuitUrlCallback stays silent when the request fails or no URL is found, so the caller
		// may never hear back.
		request.execute(new QuitUrlCallback(this,callback));
	}

	/**
	 * 检查游戏更新
	 */
	public final void checkUpdate(PluginCallback callback) {
		String checkUrl = NetworkConfig.buildCheckUpdateUrl();
		NetworkRequest request = new NetworkRequest(checkUrl);
		Logger.debug("NetworkManager","netConfig.CheckUpdateUrl() = " + NetworkConfig.buildCheckUpdateUrl() + "!!!!!!!!!!!!!!!!!!!!");
		request.execute(new CheckUpdateCallback(this,callback));
	}

}
