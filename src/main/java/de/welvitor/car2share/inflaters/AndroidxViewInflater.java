package de.welvitor.car2share.inflaters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatViewInflater;

/** The androidx theme's view inflater: support library class names become androidx ones. */
public class AndroidxViewInflater extends AppCompatViewInflater {
    @Override
    protected View createView(Context context, String name, AttributeSet attrs) {
        return ViewClassNames.create(context, name, attrs, true);
    }
}
