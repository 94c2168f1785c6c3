/*
 * Owns one Baidu LocationClient built with a default option, and lets screens add listeners, swap
 * the option and start or stop the client. A shared lock makes start, stop and option changes
 * happen one at a time, so the restart inside setLocationOption is never split by another start or
 * stop.
 */
package com.lorlaren.decoration.baiduMap;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Wraps the app's one Baidu LocationClient. Listeners hear every fix, whoever started it.
 */
public class LocationService {
    private final LocationClient client;
    private final Object lock = new Object();
    /**
     * Built once on first request and then returned as the same object, so changes a caller makes
     * to it also change later defaults.
     */
    private LocationClientOption defaultOption;
    private LocationClientOption option;

    public LocationService(Context context) {
        // Uses the application context so the client does not hold onto an Activity passed in.
        client = new LocationClient(context.getApplicationContext());
        client.setLocOption(getDefaultLocationClientOption());
    }

    public LocationClient getClient() {
        return client;
    }

    public boolean registerListener(BDLocationListener listener) {
        // A null listener is refused with false and never reaches the client.
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * A running client is stopped for the change and started again with the new option.
     */
    public boolean setLocationOption(LocationClientOption locationOption) {
        if (locationOption == null) {
            return false;
        }
        synchronized (lock) {
            // Read before stopping, so only a client that was running is started again.
            boolean running = client.isStarted();
            if (running) {
                client.stop();
            }
            option = locationOption;
            client.setLocOption(locationOption);
            if (running) {
                client.start();
            }
        }
        return true;
    }

    /**
     * One high-accuracy fix in bd09ll with its address; the city is needed by every listener.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            defaultOption.setCoorType("bd09ll");
            defaultOption.setScanSpan(0);
            defaultOption.setIsNeedAddress(true);
            defaultOption.setOpenGps(true);
        }
        return defaultOption;
    }

    /** The option last set, or the default one. */
    public LocationClientOption getOption() {
        return option != null ? option : getDefaultLocationClientOption();
    }

    public void start() {
        synchronized (lock) {
            // Checking isStarted makes a second start a no-op.
            if (!client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            // Stopping an already stopped client is skipped.
            if (client.isStarted()) {
                client.stop();
            }
        }
    }
}
