// Stand-in for the Baidu location SDK's LocationClient: a device whose fix is read from location.properties.
package com.baidu.location;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * After start() or reStart() one fix is delivered to every registered listener on a worker
 * thread, as the SDK does. Address fields are only filled when the option asks for them.
 */
public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /**
     * The context is ignored and no location service is bound, while the SDK's client binds one
     * through it.
     */
    public LocationClient(Context context) {
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            requestFix();
        }
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized void reStart() {
        started = true;
        requestFix();
    }

    private void requestFix() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BDLocation location = readFix(option.isNeedAddress);
                List<BDLocationListener> targets;
                synchronized (LocationClient.this) {
                    if (!started) {
                        return;
                    }
                    targets = new ArrayList<>(listeners);
                }
                for (BDLocationListener l : targets) {
                    l.onReceiveLocation(location);
                }
            }
        }, "LocationClient").start();
    }

    private static BDLocation readFix(boolean withAddress) {
        Properties p = new Properties();
        InputStream in = LocationClient.class.getResourceAsStream("location.properties");
        try {
            if (in != null) {
                p.load(new InputStreamReader(in, "UTF-8"));
                in.close();
            }
        } catch (Exception e) {
            // keeps whatever was read
        }
        BDLocation location = new BDLocation();
        location.latitude = Double.parseDouble(p.getProperty("latitude", "0"));
        location.longitude = Double.parseDouble(p.getProperty("longitude", "0"));
        location.radius = Float.parseFloat(p.getProperty("radius", "0"));
        if (withAddress) {
            location.country = p.getProperty("country");
            location.countryCode = p.getProperty("countryCode");
            location.province = p.getProperty("province");
            location.city = p.getProperty("city");
            location.cityCode = p.getProperty("cityCode");
            location.district = p.getProperty("district");
            location.street = p.getProperty("street");
            location.addrStr = p.getProperty("address");
        }
        return location;
    }
}
