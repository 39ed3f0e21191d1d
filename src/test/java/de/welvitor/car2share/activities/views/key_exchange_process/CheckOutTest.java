/*
 * Tests CheckOutActivity on the driver's released booking. The screen's mileage and fuel fields
 * are replaced by the vehicle state fetched after it opens, and the toolbar's navigation button
 * hands the booking, with that mileage, back to OngoingActivity. A full return with rating, damage
 * dialog and final-check confirmation removes the booking from the local list and stores it on the
 * backend as returned, with the entered values.
 */
package de.welvitor.car2share.activities.views.key_exchange_process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.DialogAction;

import de.welvitor.car2share.AppTestSupport;
import de.welvitor.car2share.DaimlerApplication;
import de.welvitor.car2share.R;
import de.welvitor.car2share.models.Booking;
import de.welvitor.car2share.models.BookingItem;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

import retrofit.Callback;

/** The driver rates, confirms the final check and returns the vehicle. */
public class CheckOutTest extends AppTestSupport {
    /** Opens the check-out and waits for the Invers vehicle state (12535 km, 68 %) to replace the booking's values. */
    private static CheckOutActivity checkOut(BookingItem item) {
        // The mileage text turning into 12535 marks that the asynchronous state fetch has
        // finished.
        CheckOutActivity screen = open(CheckOutActivity.class, item);
        idleUntil(() -> text(screen.mileageEt).equals("12535"));
        assertEquals("68%", text(screen.fuelValueTv));
        assertEquals("B-CS 101", text(screen.numberPlate));
        return screen;
    }

    @Test
    public void ratedReturnReloadsCoreDataAndBackLeadsToOngoingScreen() {
        DaimlerApplication app = logIn("max.driver@car2share.test", "driver123");
        BookingItem item = bookingItem(app, "booking-driver-released");

        CheckOutActivity back = checkOut(item);
        Toolbar bar = back.findViewById(R.id.tool_bar);
        // The navigation button is found as the toolbar's ImageButton child.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        // Going back carries the fetched mileage into the booking handed to OngoingActivity.
        assertEquals(12535, (int) handedOnBooking(nextStarted(back, OngoingActivity.class)).booking.endMileage);

        CheckOutActivity screen = checkOut(item);
        // The rating starts at 3.
        assertEquals(3, screen.getRateValue());
        tap(screen.rateButton5);
        assertEquals(5, screen.getRateValue());
        // Two taps on the first star leave the rating at 0, so tapping the current value again
        // clears it.
        tap(screen.rateButton1);
        tap(screen.rateButton1);
        assertEquals(0, screen.getRateValue());
        // A rating of 4 is the value expected as cleanliness on the backend below.
        tap(screen.rateButton4);

        click(screen.findViewById(R.id.add_damage_bt));
        // The damage button shows a dialog titled Damage, which is dismissed with its positive
        // button.
        click(shownDialog(text -> text.startsWith("Damage|")).getActionButton(DialogAction.POSITIVE));

        click(screen.findViewById(R.id.returnVehicleButton));
        // Return first shows the final-check overlay; cancel hides it again, and OK goes on with
        // the return.
        assertEquals(View.VISIBLE, screen.vehicleFinalCheckLayout.getVisibility());
        click(screen.findViewById(R.id.button_cancel));
        assertEquals(View.GONE, screen.vehicleFinalCheckLayout.getVisibility());
        click(screen.findViewById(R.id.returnVehicleButton));
        click(screen.findViewById(R.id.button_ok));
        // MissionAccomplishedActivity is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((nextStarted(screen, MissionAccomplishedActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(app.bookingList.stream().anyMatch(b -> b._id.equals("booking-driver-released")));
        // fetch waits for the Retrofit callback's result; the backend is asked only for bookings
        // in the returned state.
        Booking returned = fetch((Callback<ArrayList<Booking>> answer) -> service()
                .getBookings(Collections.singletonMap("state", "returned"), answer)).get(0);
        // The fetched mileage, the rating 4 as cleanliness and the 68 % fuel as fill level all
        // reached the backend.
        assertEquals("booking-driver-released 12535 4 68", returned._id + " " + returned.endMileage + " "
                + returned.vehicleStatus.cleanliness + " " + returned.vehicleStatus.fillLevel);
    }
}
