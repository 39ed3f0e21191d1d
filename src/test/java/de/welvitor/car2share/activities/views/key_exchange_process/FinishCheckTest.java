package de.welvitor.car2share.activities.views.key_exchange_process;

import static de.welvitor.car2share.JobsBSupport.*;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import de.welvitor.car2share.R;
import de.welvitor.car2share.backend.BackendServer;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.models.BookingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C10: the finish button checks the vehicle before the check-out. */
@RunWith(RobolectricTestRunner.class)
public class FinishCheckTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void freshSafeStateOpensCheckOutAndCachedBleStateListsWhatToClose() {
        BookingItem item = bookingItem(logIn("max.driver@car2share.test", "driver123"), "booking-driver-released");
        OngoingActivity ongoing = open(OngoingActivity.class, item);

        // Over the web: the backend reports vehicle-1 locked and safe, its fuel card in.
        click(ongoing.findViewById(R.id.finishMissionButton));
        BookingItem handedOn = new Gson().fromJson(nextStarted(ongoing, CheckOutActivity.class)
                .getStringExtra(GeneralController.BOOKING_TAG), BookingItem.class);
        assertEquals("booking-driver-released", handedOn.booking._id);

        // Over BLE: the last status (doors open) and no card report decide without a request.
        GeneralController controller = GeneralController.getInstance(ongoing);
        controller.bleConnected = true;
        controller.updateVehicleStatus(new byte[]{1, 1, 0, 2, 1, 1});
        click(ongoing.findViewById(R.id.finishMissionButton));
        assertEquals("Please close the vehicle|Before the vehicle can be locked, please:\n"
                + "• close all doors\n• put the fuel cards back\n", dialogText());
    }
}
