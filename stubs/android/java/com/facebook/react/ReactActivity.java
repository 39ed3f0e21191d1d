// Stands in for React Native's com.facebook.react.ReactActivity (its runtime needs Android-only native libraries).
package com.facebook.react;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {

    protected abstract String getMainComponentName();
}
