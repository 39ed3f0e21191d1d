package de.welvitor.car2share.activities.views.key_exchange_process;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import de.welvitor.car2share.AppTestSupport;
import de.welvitor.car2share.R;
import de.welvitor.car2share.controllers.GeneralController;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The finish button checks the vehicle before the check-out. */
public class FinishCheckTest extends AppTestSupport {
    @Test
    public void freshSafeStateOpensCheckOutAndCachedBleStateListsWhatToClose() {
        // Location allowed before, so the screen asks for no permission while the check runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        OngoingActivity ongoing = open(OngoingActivity.class, bookingItem(logIn("max.driver@car2share.test", "driver123"), "booking-driver-released"));

        // Over the web: the backend reports vehicle-1 locked and safe, its fuel card in.
        click(ongoing.findViewById(R.id.finishMissionButton));
        assertEquals("booking-driver-released", handedOnBooking(nextStarted(ongoing, CheckOutActivity.class)).booking._id);
        // The countdown stopped with the tap.
        String countdown = text(ongoing.countDownTimer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(countdown, text(ongoing.countDownTimer));

        // Over BLE: the last status (doors open) and no card report decide without a request.
        GeneralController controller = GeneralController.getInstance(ongoing);
        controller.bleConnected = true;
        controller.updateVehicleStatus(new byte[]{1, 1, 0, 2, 1, 1});
        click(ongoing.findViewById(R.id.finishMissionButton));
        shownDialog(("Please close the vehicle|Before the vehicle can be locked, please:\n"
                + "• close all doors\n• put the fuel cards back\n")::equals);
    }
}
