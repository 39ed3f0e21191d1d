package de.welvitor.car2share.activities.views.key_exchange_process;

import static de.welvitor.car2share.JobsBSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.Gson;

import de.welvitor.car2share.DaimlerApplication;
import de.welvitor.car2share.backend.BackendServer;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.models.BookingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C7: a driver starts a mission from the booking details. */
@RunWith(RobolectricTestRunner.class)
public class StartMissionTest {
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
    public void licenceConfirmedStartReleasesKeyAndOpensOngoingScreen() {
        DaimlerApplication app = logIn("max.driver@car2share.test", "driver123");
        BookingDetailsDriversActivity screen = open(BookingDetailsDriversActivity.class, bookingItem(app, "booking-driver-today"));
        assertEquals("B-CS 202", screen.numberPlate.getText().toString());
        assertTrue(screen.startTime.getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(screen.durationTime.getText().toString().startsWith("in "));

        click(screen.startMissionButton);
        assertTrue(dialogText().startsWith("Driving licence|"));
        press(DialogAction.POSITIVE);

        click(screen.driveLicenceSwitchBt);
        click(screen.startMissionButton);
        assertFalse(screen.startMissionButton.isEnabled());
        BookingItem started = new Gson().fromJson(nextStarted(screen, OngoingActivity.class)
                .getStringExtra(GeneralController.BOOKING_TAG), BookingItem.class);
        assertEquals("keyreleased", started.booking.state);
        assertNotNull(started.booking.extended.Invers.bluetoothtoken.sessionKey);
        assertEquals("B-CS 202", started.vehicle.numberPlate);
        assertTrue(app.bookingList.stream().anyMatch(b -> b._id.equals("booking-driver-today") && b.state.equals("keyreleased")));
    }

    @Test
    public void conflictAndMissingKeyBoxEachShowTheirDialog() {
        // Eva's vehicle is held by Max's released booking; the controller fetches that before opening the details.
        DaimlerApplication app = logIn("eva.driver@car2share.test", "driver123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GeneralController.getInstance(host).getConflictBookingList(bookingItem(app, "booking-eva-conflict"));
        BookingDetailsDriversActivity screen = Robolectric.buildActivity(BookingDetailsDriversActivity.class,
                nextStarted(host, BookingDetailsDriversActivity.class)).setup().get();
        click(screen.driveLicenceSwitchBt);
        click(screen.startMissionButton);
        assertTrue(dialogText().startsWith("Booking conflict|"));
        press(DialogAction.POSITIVE);

        // Tom's vehicle has no Invers device.
        app = logIn("tom.terms@car2share.test", "terms123");
        screen = open(BookingDetailsDriversActivity.class, bookingItem(app, "booking-tom-today"));
        click(screen.driveLicenceSwitchBt);
        click(screen.startMissionButton);
        assertEquals("Mission cannot start|This vehicle has no key box that the app can open. Please contact your disponent.", dialogText());
        assertTrue(screen.startMissionButton.isEnabled());
    }
}
