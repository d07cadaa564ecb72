/*
 * Application subclass that adds nothing beyond the framework's own start-up.
 */
package com.welvetra.mquran;

import android.app.Application;

public class MobileQuranApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
    }
}
