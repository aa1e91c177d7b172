// Stand-in for the location SDK's client (SDK not available). It reports the platform's location:
// a() starts, b() (on a Looper thread) takes the last known location of any provider or, when there
// is none, waits on that Looper for the first fix; the listener then gets a(1) and d() returns the
// location as the text "latitude,longitude,accuracy" in UTF-8. c() stops the updates, e() releases
// the client. The user, password and version are the SDK's credentials; no service checks them here.
package com.tencent.lbsapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

public class b_2 implements LocationListener
{
    private Context context;
    private a_2 listener;
    private volatile boolean started;
    private volatile byte[] data;

    public b_2(Context context, a_2 listener, String user, String pwd, String version)
    {
        this.context = context;
        this.listener = listener;
    }

    public void a()
    {
        started = true;
    }

    public void b() throws Exception
    {
        if (!started || context == null)
            throw new IllegalStateException("location client not started");
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true))
        {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        if (best != null)
        {
            onLocationChanged(best);
            return;
        }
        for (String provider : manager.getProviders(true))
            manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.myLooper());
    }

    public void c()
    {
        started = false;
        if (context != null)
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    public byte[] d()
    {
        return data;
    }

    public void e()
    {
        context = null;
        listener = null;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if (!started)
            return;
        data = (location.getLatitude() + "," + location.getLongitude() + "," + location.getAccuracy())
                .getBytes(StandardCharsets.UTF_8);
        a_2 target = listener;
        if (target != null)
            target.a(1);
    }

}
