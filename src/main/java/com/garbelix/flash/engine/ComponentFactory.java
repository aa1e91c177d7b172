/*
 * Builds and caches one instance of each component type, keyed by a byte code. create checks the
 * cache first, so the context passed in is used only when a type is first built. Later calls
 * return the same object whatever context they bring. AppEngine.getComponent is the caller that
 * chooses that context.
 */
package com.garbelix.flash.engine;

import android.content.Context;

import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.engine.download.DownloadManager;
import com.garbelix.flash.engine.download.DownloadNotifier;
import com.garbelix.flash.engine.location.LocationManager;
import com.garbelix.flash.engine.config.NetworkManager;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.ui.ActivityStack;
import com.garbelix.flash.ui.downloadfloat.FloatWinManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Create components
 * 
 *
 */
public final class ComponentFactory {
	private transient Map cache = null;

	protected ComponentFactory() {
		cache = new HashMap();
	}

	/**
	 * create component by stype
	 * 
	 * @param context context
	 * @param stype Component type
	 * @return Component 
	 */
	protected final Component create(Context context, byte stype) {
		Component component = (Component) cache.get(Byte.valueOf(stype));
		
		if (component == null) {
			switch (stype) {
			case 1:
				component = new StatisticsReporter();
				break;
			case 3:
				component = new LocationManager(context);
				break;
			case 4:
				// The database component comes from its own getInstance with the application
				// context rather than being constructed here.
				component = DatabaseManager.getInstance(context.getApplicationContext());
				break;
			case 6:
				component = new DownloadManager();
				break;
			case 7:
				component = new DownloadNotifier(context);
				break;
			case 9:
				component = new FloatWinManager(context);
				break;
			case 10:
				component = new ActivityStack();
				break;
			case 11:
				component = new NetworkManager();
				break;
			default:
				break;
			}
			
			// An unknown type caches null, so each later request for it runs the switch again and
			// returns null.
			cache.put(Byte.valueOf(stype), component);
		}

		return component;
	}
}
