/*
 * Vehicle telemetry snapshot with checks used to decide whether a car may be locked or a booking
 * finished. Each single check treats a missing value as the good state. safeToLock combines five
 * of them. safeToFinish adds the central lock and the fuel card count for a booking.
 */
package de.welvitor.car2share.models;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class VehicleState {
    @Expose
    public String ignition;

    @Expose
    public String central_lock;

    @Expose
    public String lights;

    @Expose
    public String doors;

    @Expose
    public String windows;

    @Expose
    public String keyfob;

    @Expose
    public int mileage;

    @Expose
    public int fuel_level;

    @Expose
    public String electric_vehicle_state;

    /**
     * Gson turns the numeric JSON keys into Integer keys, and gasolineCardsIn reads slots 1 and 2
     * only.
     */
    @Expose
    public Map<Integer,String> rfid_tag_states = new HashMap<Integer, String>();

    public boolean ignitionOff() {
        // A null value passes the check, so a report that omits the field does not block locking.
        return ignition == null || ignition.equals("off");
    }

    public boolean centralLockLocked() {
        return central_lock == null || central_lock.equals("locked");
    }

    public boolean lightsOff() {
        return lights == null || lights.equals("off");
    }

    public boolean doorClosed() {
        return doors == null || doors.equals("closed");
    }

    public boolean windowsClosed() {
        return windows == null || windows.equals("closed");
    }

    public boolean keyInPlace() {
        return keyfob == null || keyfob.equals("in");
    }

    /**
     * The central lock state is left out here; only safeToFinish also requires it.
     */
    public boolean safeToLock() {
        return ignitionOff() && keyInPlace() && lightsOff() && doorClosed() && windowsClosed();
    }

    /**
     * Counts how many of tag slots 1 and 2 report "in" and passes when that count reaches the
     * booking's card count. For example, with two cards and only slot 1 in, 1 < 2 gives false,
     * while a booking with no cards always passes. The booking's gasolineCards list must be
     * non-null.
     */
    public boolean gasolineCardsIn(BookingItem booking) {
        int in = 0;

        if(rfid_tag_states.get(1) != null && rfid_tag_states.get(1).equals("in")) {
            in++;
        }

        if(rfid_tag_states.get(2) != null && rfid_tag_states.get(2).equals("in")) {
            in++;
        }

        return (in < booking.gasolineCards.size()) ? false : true;
    }

    public boolean safeToFinish(BookingItem booking) {
        return safeToLock() && centralLockLocked() && gasolineCardsIn(booking);
    }
}
