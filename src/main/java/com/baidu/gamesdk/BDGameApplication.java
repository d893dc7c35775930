/*
 * Initializes SdkContext with the Application when the process starts, when this class is the
 * app's Application.
 */
package com.baidu.gamesdk;

import android.app.Application;

import com.baidu.bdgame.sdk.core.SdkContext;

public class BDGameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SdkContext.init(this);
    }
}
