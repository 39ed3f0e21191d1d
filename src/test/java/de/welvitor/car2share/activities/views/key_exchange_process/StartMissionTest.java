/*
 * Runs BookingDetailsDriversActivity through the start-mission path against the test backend. The
 * first test shows the licence switch gating the start; once it is set, the booking turns
 * keyreleased and OngoingActivity opens with it. The second test shows the conflict, no-key-box
 * and unregistered-key-box refusals, each ending in its own dialog.
 */
package de.welvitor.car2share.activities.views.key_exchange_process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;

import de.welvitor.car2share.AppTestSupport;
import de.welvitor.car2share.DaimlerApplication;
import de.welvitor.car2share.R;
import de.welvitor.car2share.activities.views.BookingListActivity;
import de.welvitor.car2share.models.BookingItem;

import org.junit.Test;

/** A driver starts a mission from the booking details. */
public class StartMissionTest extends AppTestSupport {
    @Test
    public void licenceConfirmedStartReleasesKeyAndOpensOngoingScreen() {
        DaimlerApplication app = logIn("max.driver@car2share.test", "driver123");
        BookingDetailsDriversActivity screen = open(BookingDetailsDriversActivity.class, bookingItem(app, "booking-driver-today"));
        assertEquals("B-CS 202", text(screen.numberPlate));
        assertTrue(text(screen.startTime).matches("\\d\\d:\\d\\d"));
        // The duration text is relative to now, so only its "in " prefix is fixed.
        assertTrue(text(screen.durationTime).startsWith("in "));

        // Tapped before the licence switch is set, so the start is refused with the
        // driving-licence dialog, which is confirmed here to close it.
        click(screen.startMissionButton);
        click(shownDialog(text -> text.startsWith("Driving licence|")).getActionButton(DialogAction.POSITIVE));

        click(screen.driveLicenceSwitchBt);
        click(screen.startMissionButton);
        // The button is disabled once the start goes ahead; compare the refused start at the end
        // of the next test, where it stays enabled.
        assertFalse(screen.startMissionButton.isEnabled());
        // The booking handed to OngoingActivity already carries the released state and a bluetooth
        // session key.
        BookingItem started = handedOnBooking(nextStarted(screen, OngoingActivity.class));
        assertEquals("keyreleased", started.booking.state);
        assertNotNull(started.booking.extended.Invers.bluetoothtoken.sessionKey);
        assertEquals("B-CS 202", started.vehicle.numberPlate);
        // The application's cached booking list is updated too, not just the handed-on item.
        assertTrue(app.bookingList.stream().anyMatch(b -> b._id.equals("booking-driver-today") && b.state.equals("keyreleased")));
    }

    @Test
    public void conflictMissingKeyBoxAndUnregisteredKeyBoxEachShowTheirDialog() {
        // Eva's vehicle is held by Max's released booking; a tap on her booking fetches that before opening the details.
        BookingListActivity list = logInOnLoginScreen("eva.driver@car2share.test", "driver123");
        RecyclerView bookings = list.findViewById(R.id.bookingListRv);
        // Waits until the asynchronously loaded list shows Eva's single booking before tapping it.
        idleUntil(() -> bookings.getChildCount() == 1);
        click(bookings.getChildAt(0));
        BookingDetailsDriversActivity screen = openStarted(list, BookingDetailsDriversActivity.class);
        click(screen.driveLicenceSwitchBt);
        click(screen.startMissionButton);
        click(shownDialog(text -> text.startsWith("Booking conflict|")).getActionButton(DialogAction.POSITIVE));

        // Tom's vehicle has no Invers block.
        DaimlerApplication app = logIn("tom.terms@car2share.test", "terms123");
        screen = open(BookingDetailsDriversActivity.class, bookingItem(app, "booking-tom-today"));
        click(screen.driveLicenceSwitchBt);
        click(screen.startMissionButton);
        // The whole title-bar-content text is matched, which separates this no-key-box case from
        // the unregistered case below.
        click(shownDialog("Mission cannot start|This vehicle has no key box that the app can open. Please contact your disponent."::equals).getActionButton(DialogAction.POSITIVE));

        // An Invers block without a device id.
        BookingItem item = bookingItem(logIn("max.driver@car2share.test", "driver123"), "booking-driver-today");
        // Keeps the Invers block but blanks its device id, which gives the not-registered message
        // instead of the no-key-box one.
        item.vehicle.extended.Invers.deviceId = "";
        screen = open(BookingDetailsDriversActivity.class, item);
        click(screen.driveLicenceSwitchBt);
        click(screen.startMissionButton);
        shownDialog("Mission cannot start|The key box of this vehicle is not registered. Please contact your disponent."::equals);
        assertTrue(screen.startMissionButton.isEnabled());
    }
}
