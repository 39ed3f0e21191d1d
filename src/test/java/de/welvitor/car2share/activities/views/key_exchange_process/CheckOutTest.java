package de.welvitor.car2share.activities.views.key_exchange_process;

import static de.welvitor.car2share.JobsBSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.Gson;

import de.welvitor.car2share.DaimlerApplication;
import de.welvitor.car2share.R;
import de.welvitor.car2share.backend.BackendServer;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.models.Booking;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.rest.RestClient;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;

/** C11: the driver rates, confirms the final check and returns the vehicle. */
@RunWith(RobolectricTestRunner.class)
public class CheckOutTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the check-out and waits for the Invers vehicle state (12535 km, 68 %) to replace the booking's values. */
    private static CheckOutActivity checkOut(BookingItem item) {
        CheckOutActivity screen = open(CheckOutActivity.class, item);
        idleUntil(() -> screen.mileageEt.getText().toString().equals("12535"));
        assertEquals("68%", screen.fuelValueTv.getText().toString());
        assertEquals("B-CS 101", screen.numberPlate.getText().toString());
        return screen;
    }

    @Test
    public void ratedReturnReloadsCoreDataAndBackLeadsToOngoingScreen() {
        DaimlerApplication app = logIn("max.driver@car2share.test", "driver123");
        BookingItem item = bookingItem(app, "booking-driver-released");

        CheckOutActivity back = checkOut(item);
        Toolbar bar = back.findViewById(R.id.tool_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        BookingItem handedBack = new Gson().fromJson(nextStarted(back, OngoingActivity.class)
                .getStringExtra(GeneralController.BOOKING_TAG), BookingItem.class);
        assertEquals(12535, (int) handedBack.booking.endMileage);

        CheckOutActivity screen = checkOut(item);
        assertEquals(3, screen.getRateValue());
        tap(screen.rateButton5);
        assertEquals(5, screen.getRateValue());
        tap(screen.rateButton1);
        tap(screen.rateButton1);
        assertEquals(0, screen.getRateValue());
        tap(screen.rateButton4);

        click(screen.findViewById(R.id.add_damage_bt));
        assertTrue(dialogText().startsWith("Damage|"));
        press(DialogAction.POSITIVE);

        click(screen.findViewById(R.id.returnVehicleButton));
        assertEquals(View.VISIBLE, screen.vehicleFinalCheckLayout.getVisibility());
        click(screen.findViewById(R.id.button_cancel));
        assertEquals(View.GONE, screen.vehicleFinalCheckLayout.getVisibility());
        click(screen.findViewById(R.id.returnVehicleButton));
        click(screen.findViewById(R.id.button_ok));
        nextStarted(screen, MissionAccomplishedActivity.class);
        assertFalse(app.bookingList.stream().anyMatch(b -> b._id.equals("booking-driver-released")));
        Booking returned = fetch((Callback<ArrayList<Booking>> answer) -> new RestClient(app).getRetrofitService()
                .getBookings(Collections.singletonMap("state", "returned"), answer)).get(0);
        assertEquals("booking-driver-released 12535 4 68", returned._id + " " + returned.endMileage + " "
                + returned.vehicleStatus.cleanliness + " " + returned.vehicleStatus.fillLevel);
    }
}
