package com.lorlaren.decoration;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric, which takes this class as the application in place of JApplication:
 * Fresco's native loader runs in test mode, then the app's own start-up runs unchanged.
 */
public class TestJApplication extends JApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
