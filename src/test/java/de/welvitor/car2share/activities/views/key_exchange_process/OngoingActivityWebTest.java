/*
 * Drives OngoingActivity for a driver's released booking against the test backend held in server,
 * checking the countdown, the location-permission request, and the unlock and lock outcomes. Each
 * flow clicks a button, then either waits with idleUntil for lockMessage or looks up the dialog
 * the click raised, so assertions run only after the asynchronous backend call has answered.
 * vehicleState reaches into the backend's private data so the test can change what the vehicle
 * reports between clicks; the lock case depends on doors being opened before the lock click and
 * closed before the checklist is dismissed.
 */
package de.welvitor.car2share.activities.views.key_exchange_process;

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

import de.welvitor.car2share.AppTestSupport;
import de.welvitor.car2share.backend.BackendServer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OngoingActivityWebTest extends AppTestSupport {
    @Test
    public void countsDownUnlocksWithThePositionAndLocksOnlyASafeVehicle() throws Exception {
        OngoingActivity activity = open(OngoingActivity.class, bookingItem(logIn("max.driver@car2share.test", "driver123"), "booking-driver-released"));
        idleUntil(() -> activity.countDownTimer.getText().length() > 0);
        // The countdown reads hours:minutes:seconds and starts just below three hours, e.g.
        // 02:59:41.
        assertTrue(text(activity.countDownTimer).matches("02:5\\d:\\d\\d"));

        // Without the fine-location grant the first tap only asks for it, and the Robolectric
        // shadow records that request.
        assertTrue(click(activity.unlockBtn));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // No position known: 0/0 is sent and the backend unlocks.
        assertTrue(click(activity.unlockBtn));
        idleUntil(() -> "The vehicle is unlocked.".equals(text(activity.lockMessage)));

        // A door left open: the fresh state stops the lock with a checklist.
        vehicleState().addProperty("doors", "opened");
        assertTrue(click(activity.lockBtn));
        MaterialDialog checklist = shownDialog(text -> text.contains("close all doors"));
        assertEquals("The vehicle cannot be locked", text(checklist.getTitleView()));
        // Doors are closed again before the checklist is dismissed, so the next lock click reads a
        // closed state.
        vehicleState().addProperty("doors", "closed");
        assertTrue(click(checklist.getActionButton(DialogAction.POSITIVE)));
        assertTrue(click(activity.lockBtn));
        idleUntil(() -> "The vehicle is locked.".equals(text(activity.lockMessage)));

        // Far from the vehicle (Munich): the backend refuses, the user unlocks anyway.
        Location munich = new Location(LocationManager.GPS_PROVIDER);
        munich.setLatitude(48.137);
        munich.setLongitude(11.575);
        // Stamped with the current time and set below as the GPS provider's last known location,
        // so the unlock reads this position.
        munich.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, munich);
        assertTrue(click(activity.unlockBtn));
        MaterialDialog tooFar = shownDialog(text -> text.startsWith("Too far from the vehicle|"));
        // While the refusal is shown, the booking still holds the sent latitude; after the forced
        // unlock it is back to 0, the same as in the no-position case.
        assertEquals(48.137, activity.bookingItem.booking.extended.Invers.user.lat, 0);
        assertTrue(click(tooFar.getActionButton(DialogAction.POSITIVE)));
        idleUntil(() -> "The vehicle is unlocked.".equals(text(activity.lockMessage)));
        assertEquals(0, activity.bookingItem.booking.extended.Invers.user.lat, 0);
    }

    /**
     * Returns the live state object of the first vehicle in the backend's data, so addProperty
     * changes what the backend answers next.
     */
    private JsonObject vehicleState() throws Exception {
        Field data = BackendServer.class.getDeclaredField("data");
        data.setAccessible(true);
        return ((JsonObject) data.get(server)).getAsJsonArray("vehicles").get(0).getAsJsonObject().getAsJsonObject("state");
    }
}
