package de.welvitor.car2share.activities.views.key_exchange_process;

import static de.welvitor.car2share.JobsCSupport.click;
import static de.welvitor.car2share.JobsCSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import de.welvitor.car2share.JobsCSupport;
import de.welvitor.car2share.backend.BackendServer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OngoingActivityWebTest {
    @Test
    public void countsDownUnlocksWithThePositionAndLocksOnlyASafeVehicle() throws Exception {
        BackendServer server = JobsCSupport.startBackend();
        try {
            OngoingActivity activity = Robolectric.buildActivity(OngoingActivity.class, JobsCSupport.ongoingIntentForMax()).setup().get();
            waitFor(() -> activity.countDownTimer.getText().length() > 0);
            assertTrue(activity.countDownTimer.getText().toString().matches("02:5\\d:\\d\\d"));

            click(activity.unlockBtn);
            assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                    .contains(Manifest.permission.ACCESS_FINE_LOCATION));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

            // No position known: 0/0 is sent and the backend unlocks.
            click(activity.unlockBtn);
            waitFor(() -> "The vehicle is unlocked.".equals(activity.lockMessage.getText().toString()));

            // A door left open: the fresh state stops the lock with a checklist.
            vehicleState(server).addProperty("doors", "opened");
            click(activity.lockBtn);
            waitFor(() -> dialog().getContentView().getText().toString().contains("close all doors"));
            assertEquals("The vehicle cannot be locked", dialog().getTitleView().getText().toString());
            vehicleState(server).addProperty("doors", "closed");
            click(dialog().getActionButton(DialogAction.POSITIVE));
            click(activity.lockBtn);
            waitFor(() -> "The vehicle is locked.".equals(activity.lockMessage.getText().toString()));

            // Far from the vehicle (Munich): the backend refuses, the user unlocks anyway.
            Location munich = new Location(LocationManager.GPS_PROVIDER);
            munich.setLatitude(48.137);
            munich.setLongitude(11.575);
            munich.setTime(System.currentTimeMillis());
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, munich);
            click(activity.unlockBtn);
            waitFor(() -> "Too far from the vehicle".equals(dialog().getTitleView().getText().toString()));
            assertEquals(48.137, activity.bookingItem.booking.extended.Invers.user.lat, 0);
            click(dialog().getActionButton(DialogAction.POSITIVE));
            waitFor(() -> "The vehicle is unlocked.".equals(activity.lockMessage.getText().toString()));
            assertEquals(0, activity.bookingItem.booking.extended.Invers.user.lat, 0);
        } finally {
            server.stop();
        }
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static JsonObject vehicleState(BackendServer server) throws Exception {
        Field data = BackendServer.class.getDeclaredField("data");
        data.setAccessible(true);
        return ((JsonObject) data.get(server)).getAsJsonArray("vehicles").get(0).getAsJsonObject().getAsJsonObject("state");
    }
}
