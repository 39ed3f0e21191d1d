/*
 * Checks through Robolectric's package manager that an INSTANCE_ID_EVENT intent, limited to the
 * app's package, resolves to MyFirebaseInstanceIDService. It then creates and starts that service
 * with the same intent, so its start path runs without throwing.
 */
package de.welvitor.car2share;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {
    /** The instance-ID event resolves to the app's service, which starts. */
    @Test
    public void instanceIdEventResolvesToTheServiceWhichStarts() {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage restricts resolution to this app's own components.
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(event, 0);
        assertEquals(MyFirebaseInstanceIDService.class.getName(), info.serviceInfo.name);
        // startCommand is called with no flags and start id 1.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
    }
}
