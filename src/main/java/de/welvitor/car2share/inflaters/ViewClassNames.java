package de.welvitor.car2share.inflaters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The support library and androidx appcompat ship layouts with the same names, and only one copy
 * of each is packaged. Their view inflaters map the other library's view class names to their own.
 */
final class ViewClassNames {

    private static final String[][] SUPPORT_TO_ANDROIDX = {
            {"android.support.v4.widget.NestedScrollView", "androidx.core.widget.NestedScrollView"},
            {"android.support.v7.widget.", "androidx.appcompat.widget."},
            {"android.support.v7.app.", "androidx.appcompat.app."},
            {"android.support.v7.view.menu.", "androidx.appcompat.view.menu."},
    };

    private ViewClassNames() {
    }

    /** Creates the view of the other library's class name, or returns null for any other name. */
    static View create(Context context, String name, AttributeSet attrs, boolean toAndroidx) {
        for (String[] pair : SUPPORT_TO_ANDROIDX) {
            String from = toAndroidx ? pair[0] : pair[1];
            String to = toAndroidx ? pair[1] : pair[0];
            if (name.startsWith(from)) {
                try {
                    return (View) Class.forName(to + name.substring(from.length()))
                            .getConstructor(Context.class, AttributeSet.class)
                            .newInstance(context, attrs);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
