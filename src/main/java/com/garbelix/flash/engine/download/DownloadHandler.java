/*
 * Relays a result for a game id to the handler registered for that id in the owner's
 * interactionHandlers, then drops the registration so each caller gets one reply. A result with
 * what -1 is also reported to the statistics component.
 */
package com.garbelix.flash.engine.download;

import android.os.Handler;
import android.os.Message;

final class DownloadHandler extends Handler {
    final DownloadManager owner;

    DownloadHandler(DownloadManager manager) {
        super();
        
        this.owner = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
	    	Handler interactionHandler = null;
        	Message interactionMsg = null;
	        switch (msg.what) {
		        case 3:
		        	
		        	// A fresh message carries arg1 (the id), what and, for code 3, the data
		        	// bundle, because the incoming msg is recycled once this method returns.
		        	interactionMsg = this.obtainMessage();
		        	interactionMsg.arg1 = msg.arg1;
		        	interactionMsg.what = 3;
		        	interactionMsg.setData(msg.getData());
		        	
		        	interactionHandler = (Handler)owner.interactionHandlers.get(msg.arg1);
		        	if (interactionHandler != null) {
		        		interactionHandler.sendMessage(interactionMsg);
		        	}
		        	owner.interactionHandlers.remove(Integer.valueOf(msg.arg1));
		        	
		        	break;
		        case -1: // download failed
		        	
		        	interactionMsg = this.obtainMessage();
		        	interactionMsg.arg1 = msg.arg1;
		        	interactionMsg.what = -1;
		        	
		    		interactionHandler = (Handler)owner.interactionHandlers.get(msg.arg1);
		        	if (interactionHandler != null) {
		        		interactionHandler.sendMessage(interactionMsg);
		        	}
		        	owner.interactionHandlers.remove(Integer.valueOf(msg.arg1));
		        	
		        	// report error
		        	owner.statisticsReporter.reportInfo(4, "download BgInteraction error", String.valueOf(msg.arg1), "");
		        	
		            break;
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
