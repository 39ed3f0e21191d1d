package de.welvitor.car2share.inflaters;

import android.content.Context;
import android.support.v7.app.AppCompatViewInflater;
import android.util.AttributeSet;
import android.view.View;

/** The support library theme's view inflater: androidx appcompat class names become support ones. */
public class SupportViewInflater extends AppCompatViewInflater {
    @Override
    protected View createView(Context context, String name, AttributeSet attrs) {
        return ViewClassNames.create(context, name, attrs, false);
    }
}
