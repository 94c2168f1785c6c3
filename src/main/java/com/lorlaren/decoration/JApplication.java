/*
 * Application subclass that sets up the app-wide libraries once at start and keeps the location
 * service that the screens share.
 */
package com.lorlaren.decoration;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorlaren.decoration.baiduMap.LocationService;
import com.lorlaren.decoration.net.IntegratedServiceBiz;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class JApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static JApplication instance;

    /** Shared by the screens: MainActivity listens on it, SelectLocationActivity restarts its client. */
    public LocationService locationService;
    /** The client owned by locationService. */
    public LocationClient locationClient;

    public static JApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so anything called below that reaches getInstance already sees this
        // object.
        instance = this;
        RunTimeConstant.init(this);
        // Fresco must be initialized before any of its views or pipelines are used.
        Fresco.initialize(this);
        // ShareActivity reads shared images back from the disk cache.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCacheSize(50 * 1024 * 1024)
                .build());
        // The map SDK must be set up before any MapView is inflated.
        SDKInitializer.initialize(getApplicationContext());
        // Created after the map SDK setup and configured with the default option from
        // LocationService; it is not started here.
        locationService = new LocationService(getApplicationContext());
        locationClient = locationService.getClient();
        // Saves the app info (service phone, analytics URL) for the screens that read it.
        IntegratedServiceBiz.getInstance(this).fetchAppInfo(null);
    }
}
