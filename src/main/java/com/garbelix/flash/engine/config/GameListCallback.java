/*
 * Handles the game-list reply by cutting the JSON array out of the body and parsing each element
 * into a GameInfo. Every entry is stored in the manager's game table and gets any cached icon
 * before the list goes to the listener. Afterwards, icons still missing are downloaded one by one,
 * saved to the table and announced per game. Bracket, parse and transport problems each end in
 * onError with a different byte, and most are logged or counted.
 */
package com.garbelix.flash.engine.config;

import android.graphics.Bitmap;

import com.garbelix.flash.cache.BitmapUtils;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.model.GameInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GameListCallback implements RequestCallback {
	private final GameListListener callback;
	final NetworkManager manager;
	
	GameListCallback(NetworkManager manager, GameListListener callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onSuccess(String resp) {
        try {
        	// The body may carry text around the array, so only the span from the first "[" to the
        	// last "]" is kept; for example, {"list":[{...},{...}]} becomes [{...},{...}]. With no
        	// "[", indexOf gives -1 and substring throws, which the IndexOutOfBoundsException
        	// branch handles.
        	String gameList = resp.substring(
        			resp.indexOf("["), 
        			resp.lastIndexOf("]")+1);
            JSONArray array = new JSONArray(gameList);
            
            int length = array.length();
            Logger.debug("NetworkManager", "[getGameList] JsonArray size="+length);
            
            // An empty array is reported as error byte 4 and nothing is stored.
            if(length==0) {
            	callback.onError((byte) 4);
            } else {
                List<GameInfo> games = new ArrayList<GameInfo>();
                
                for(int i=0;i<length;i++) {
                	JSONObject json = array.getJSONObject(i);
                	GameInfo gameInfo = JsonParser.parseGameInfo(json);
                    Logger.info("NetworkManager", "[getGameList] GameInfo="+gameInfo.toString());
                    games.add(gameInfo);
                }

                for(GameInfo gameInfo : games) {
                	// Each game is written to the table first, and an icon stored by an earlier
                	// load is then reused so no download is needed for it.
                	manager.gameDb.insertGameInfo(gameInfo);
                	
                	byte[] iconBytes = manager.gameDb.queryIcon(gameInfo.gameId);
                	if(iconBytes!=null) {
	                    Logger.debug("NetworkManager", "[getGameList] queryIcon");
                		gameInfo.icon = BitmapUtils.bytesToBitmap(iconBytes);
                	}
                }
                
                callback.onList(games);
                
                // icons missing from the database are downloaded after the list is delivered
                Bitmap bitmap;
                for(GameInfo gameInfo : games) {
                	if(gameInfo.icon==null) {
            			bitmap = NetworkManager.loadBitmap(gameInfo.iconSrc);
            			
            			if(bitmap!=null) {
            				gameInfo.icon = bitmap;
	            			manager.gameDb.insertIcon(
                                    gameInfo.gameId,
                                    BitmapUtils.bitmapToBytes(gameInfo.icon));
	            			
	            			callback.onIconLoaded(gameInfo.gameId);
            			}
                	}
                }
            }
        } catch(IndexOutOfBoundsException e) {
        	Logger.error("NetworkManager", e.toString());
        	
        	int length=resp.length();
            String overviewJson=resp;
            
        	int firstBracket = resp.indexOf("[");
        	int lastBracket = resp.lastIndexOf("]");
            
        	String errorMsg=String.format("substring error[%d,%d],json length=%d", firstBracket, lastBracket,length);
        	
        	// Long bodies are shortened for the report to their first and last 100 characters; a
        	// 500-character body keeps indexes 0-99 and 400-499. Bodies up to 200 characters are
        	// sent whole.
        	if(length>200) {
        		overviewJson=resp.substring(0, 100)+resp.substring(length-100);
        	}
            
        	manager.reporter.reportInfo(8,"malformed json in getGameList,json="+overviewJson+errorMsg,"0","AccountFailAction");
        	
        	callback.onError((byte) 2);
        } catch (JSONException e) {
            Logger.error("NetworkManager", "NetWork::getGameList error"+resp+e.toString());
            e.printStackTrace();
            
            int length=resp.length();
            String overviewJson=resp;
            if(length>200) {
            	overviewJson=resp.substring(0, 100)+resp.substring(length-100);
            }
            
            manager.reporter.reportInfo(8,"malformed json in getGameList,json="+overviewJson,"0","AccountFailAction");
            
            callback.onError((byte) 1);
            
    		// Counter k3 is bumped here and on transport failure, but not in the bracket branch
    		// above.
    		StatisticsReporter.incrementCounter("k3");
        }
	}

	@Override
	public void onFailure() {
        callback.onError((byte) 2);
        
		StatisticsReporter.incrementCounter("k3");
	}

}
