/*
 * Checks VehicleState's two gates: safeToLock, and safeToFinish, which also needs the central lock
 * locked and each expected card reported in.
 */
package de.welvitor.car2share.models;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

public class VehicleStateTest {
    private static BookingItem withCards(int count) {
        BookingItem item = new BookingItem();
        // Entries are null; only the number of cards varies.
        item.gasolineCards = new ArrayList<>(Arrays.asList(new GasolineCard[count]));
        return item;
    }

    @Test
    public void unreportedValuesCountAsSafeAndEachOpenOneBlocksLocking() {
        VehicleState state = new VehicleState();
        // A state with nothing reported passes both checks.
        assertTrue(state.safeToLock() && state.safeToFinish(withCards(0)));
        List<Consumer<VehicleState>> openOnes = Arrays.asList(s -> s.ignition = "on", s -> s.keyfob = "out",
                s -> s.lights = "on", s -> s.doors = "opened", s -> s.windows = "open");
        for (Consumer<VehicleState> open : openOnes) {
            VehicleState one = new VehicleState();
            open.accept(one);
            assertFalse(one.safeToLock() || one.safeToFinish(withCards(0)));
        }
    }

    @Test
    public void finishingAlsoNeedsCentralLockAndEveryCardIn() {
        VehicleState state = new VehicleState();
        // An unlocked central lock still allows locking but blocks finishing.
        state.central_lock = "unlocked";
        assertTrue(state.safeToLock());
        assertFalse(state.safeToFinish(withCards(0)));
        state.central_lock = "locked";
        // Card 2 being out only matters when two cards are expected: with one card, only card 1 is
        // checked.
        state.rfid_tag_states.put(1, "in");
        state.rfid_tag_states.put(2, "out");
        assertTrue(state.safeToFinish(withCards(1)));
        assertFalse(state.safeToFinish(withCards(2)));
        state.rfid_tag_states.put(2, "in");
        assertTrue(state.safeToFinish(withCards(2)));
    }
}
