/*
 * Unit-tests GeneralController on the application context: how raw vehicle and card status bytes
 * update its vehicleState, and when a booking conflicts with the bookings in its conflict list.
 * Each test calls the same controller in sequence, so each assertion depends on the calls before
 * it.
 */
package de.welvitor.car2share.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.welvitor.car2share.models.Booking;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.models.VehicleState;
import de.welvitor.car2share.models.Vehicles;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralControllerTest {
    private final GeneralController controller = new GeneralController(RuntimeEnvironment.getApplication());

    /**
     * Prints seven state fields in a fixed order; an unset field shows as null and an empty card
     * map as {}.
     */
    private static String describe(VehicleState s) {
        return s.ignition + " " + s.central_lock + " " + s.doors + " " + s.windows + " " + s.lights + " " + s.keyfob + " " + s.rfid_tag_states;
    }

    @Test
    public void statusBytesSetTwoStatesAndOtherValuesKeepTheLast() {
        // Byte 2 is not a status slot; a context that is not the ongoing screen is not told.
        controller.updateVehicleStatus(new byte[]{2, 2, 1, 2, 2, 2});
        assertEquals("on unlocked opened open on null {}", describe(controller.vehicleState));
        controller.updateVehicleStatus(new byte[]{1, 1, 2, 1, 1, 1});
        // Values 0 and 3 change nothing, so the following assertion shows what the {1,1,2,1,1,1}
        // call set, e.g. doors closed and lights off.
        controller.updateVehicleStatus(new byte[]{0, 3, 0, 0, 0, 0});
        assertEquals("off locked closed closed off null {}", describe(controller.vehicleState));

        // The second and third bytes give cards 1 and 2, with 2 meaning in and 1 out, so {2,1,2}
        // gives 1=out, 2=in, and the zeros after it keep both.
        controller.updateCardStatus(new byte[]{2, 1, 2});
        controller.updateCardStatus(new byte[]{0, 0, 0});
        assertEquals("out in", controller.vehicleState.rfid_tag_states.get(1) + " " + controller.vehicleState.rfid_tag_states.get(2));
        controller.updateCardStatus(new byte[]{1, 2, 1});
        assertEquals("off locked closed closed off out {1=in, 2=out}", describe(controller.vehicleState));
    }

    private static Booking booking(String vehicleId, String state) {
        Booking booking = new Booking();
        booking.vehicleId = vehicleId;
        booking.state = state;
        return booking;
    }

    @Test
    public void onlyTheEarliestReleasedBookingOnTheSameVehicleIsAConflict() {
        BookingItem item = new BookingItem();
        item.vehicle = new Vehicles();
        item.vehicle._id = "vehicle-1";
        assertFalse(controller.bookingHasConflict(item));
        controller.setBookingConflictList(Arrays.asList(booking("vehicle-1", "keyreleased")));
        assertTrue(controller.bookingHasConflict(item));
        controller.setBookingConflictList(Arrays.asList(booking("vehicle-1", "created")));
        assertFalse(controller.bookingHasConflict(item));
        // List order decides: with vehicle-2's released booking listed first, vehicle-1's later
        // released one no longer counts.
        controller.setBookingConflictList(Arrays.asList(booking("vehicle-2", "keyreleased"), booking("vehicle-1", "keyreleased")));
        assertFalse(controller.bookingHasConflict(item));
    }
}
