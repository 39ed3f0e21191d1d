/*
 * Fills the Robolectric application's bookingList with bookings whose state, start and Tiramizoo
 * login vary, then checks which ones DataManager returns for drivers and for disposition, and in
 * what order. A third test shows how the key-exchange type depends on the logged-in company's
 * features and the booking's vehicle. Robolectric gives each test a fresh application, so bookings
 * added in one test do not reach another.
 */
package de.welvitor.car2share.managers;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import de.welvitor.car2share.DaimlerApplication;
import de.welvitor.car2share.SessionManager.SessionManager;
import de.welvitor.car2share.models.Booking;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.models.Token;
import de.welvitor.car2share.models.User;
import de.welvitor.car2share.models.Vehicles;
import de.welvitor.car2share.utils.ISO8601DateParser;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private final DaimlerApplication application = (DaimlerApplication) RuntimeEnvironment.getApplication();
    /**
     * Midnight at the start of today, the boundary around which every date case here is placed.
     */
    private final DateTime today = new DateTime(ISO8601DateParser.getStartDayOfToday());

    @Test
    public void driversGetKeyReleasedBookingsAndTodaysCreatedOnes() {
        // A keyreleased booking is kept whatever its date; created ones are kept only from
        // midnight on, so one minute before is dropped, midnight itself is kept and tomorrow is
        // dropped, as is any returned booking.
        add("released-yesterday", "keyreleased", today.minusDays(1), null);
        add("created-before-today", "created", today.minusMinutes(1), null);
        add("created-at-midnight", "created", today, null);
        add("created-tomorrow", "created", today.plusDays(1), null);
        add("returned-today", "returned", today.plusHours(1), null);
        assertEquals(asList("released-yesterday", "created-at-midnight"), ids(new DataManager(application).retrieveBookingListForDrivers()));
    }

    @Test
    public void dispositionGetsTodaysCreatedNotDisposedTiramizooBookings() {
        // Only today's created bookings with a non-empty Tiramizoo login and disposed not true
        // pass; an unset disposed flag counts as not disposed.
        add("not-disposed", "created", today.plusHours(2), "tiramizoo").extended.DaimlerVan.disposed = false;
        add("disposed-unset", "created", today.plusHours(3), "tiramizoo");
        add("disposed", "created", today.plusHours(4), "tiramizoo").extended.DaimlerVan.disposed = true;
        add("empty-login", "created", today.plusHours(5), "");
        add("no-tiramizoo", "created", today.plusHours(5), null);
        add("released", "keyreleased", today.plusHours(6), "tiramizoo");
        add("tomorrow", "created", today.plusDays(1), "tiramizoo");
        assertEquals(asList("not-disposed", "disposed-unset"), ids(new DataManager(application).retrieveDispositionBookingList()));
    }

    @Test
    public void keyExchangeTypeFollowsCompanyFeaturesAndVehicle() {
        DataManager manager = new DataManager(application);
        BookingItem item = new BookingItem();
        // With no login session the type falls back to KeyManager.
        assertEquals("KeyManager", manager.keyExchangeTypeForBooking(item));

        Token token = new Token();
        token.user = new User("driver@car2share.test", null);
        token.company.features.addAll(asList("Sekor", "Invers"));
        new SessionManager(application).createLoginSession(token);
        // Company features alone are not enough; without a vehicle the type stays KeyManager.
        assertEquals("KeyManager", manager.keyExchangeTypeForBooking(item));
        item.vehicle = new Vehicles();
        item.vehicle.vin = "WDB9066331S000001";
        item.vehicle.extended.Invers = new Vehicles.Extended.Invers();
        item.vehicle.extended.Invers.deviceId = "INVERS-0001";
        // A VIN and an Invers device id give Sekor; a blank VIN gives Invers, and a blank device
        // id as well then falls back to KeyManager.
        assertEquals("Sekor", manager.keyExchangeTypeForBooking(item));
        item.vehicle.vin = "";
        assertEquals("Invers", manager.keyExchangeTypeForBooking(item));
        item.vehicle.extended.Invers.deviceId = "";
        assertEquals("KeyManager", manager.keyExchangeTypeForBooking(item));
    }

    /**
     * Returns the booking so a test can set fields add does not, such as the disposed flag;
     * startDate is the ISO text of the DateTime.
     */
    private Booking add(String id, String state, DateTime start, String tiramizooLogin) {
        Booking booking = new Booking();
        booking._id = id;
        booking.state = state;
        booking.startDate = start.toString();
        booking.extended.Tiramizoo.login = tiramizooLogin;
        application.bookingList.add(booking);
        return booking;
    }

    private static List<String> ids(List<BookingItem> items) {
        List<String> ids = new ArrayList<>();
        for (BookingItem item : items) {
            ids.add(item.booking._id);
        }
        return ids;
    }
}
