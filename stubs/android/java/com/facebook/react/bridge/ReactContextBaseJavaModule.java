// Stands in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule.
package com.facebook.react.bridge;

import android.app.Activity;

/**
 * Unlike React Native's class, this extends nothing, so BaseJavaModule's members are absent.
 */
public abstract class ReactContextBaseJavaModule {

    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        reactApplicationContext = reactContext;
    }

    public abstract String getName();

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    protected final Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }
}
