// Stand-in for the Material Design library's Switch view (com.gc.materialdesign, not served): a
// switch that toggles on click.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {
    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
