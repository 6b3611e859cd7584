package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (not served; plain, no Baidu service): start() delivers one
 * fix on the main looper from LocationManager's last known location (gps, then network; network
 * first when the option says so; gps only if opened). No known location: no callback.
 */
public class LocationClient {
    final Context context;
    final List<BDLocationListener> listeners = new ArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper());
    LocationClientOption option = new LocationClientOption();
    final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            Location fix = lastKnown();
            if (fix == null) return;
            BDLocation location = new BDLocation(fix);
            for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }
    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void start() {
        handler.post(deliver);
    }

    public void stop() {
        handler.removeCallbacks(deliver);
    }

    Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = option.priority == LocationClientOption.NetWorkFirst
                ? new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}
                : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            if (provider.equals(LocationManager.GPS_PROVIDER) && !option.openGps) continue;
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) return fix;
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: no fix from it
            }
        }
        return null;
    }
}
