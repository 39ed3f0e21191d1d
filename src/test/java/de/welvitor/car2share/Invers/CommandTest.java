/*
 * Pins each Command constant to its CAR_CONTROL_CMD_MASK constant by ordinal. It also checks that
 * generateCommand combines several masks into one four-byte array, lowest byte first, so that the
 * two combinations shown equal the LOCK and UNLOCK presets.
 */
package de.welvitor.car2share.Invers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.welvitor.car2share.Constants.Constants;

import org.junit.Test;

public class CommandTest {
    @Test
    public void masksMatchTheCarControlConstantsAndCombineIntoLittleEndianBytes() {
        // The array must follow the enum's declaration order, because the loop indexes it by
        // ordinal; reordering either side breaks the match.
        int[] masks = {Constants.CAR_CONTROL_CMD_MASK_CENTRAL_LOCK_OPEN, Constants.CAR_CONTROL_CMD_MASK_CENTRAL_LOCK_CLOSE,
                Constants.CAR_CONTROL_CMD_MASK_IMMOBILIZER_LOCK, Constants.CAR_CONTROL_CMD_MASK_IMMOBILIZER_UNLOCK,
                Constants.CAR_CONTROL_CMD_MASK_LOCK, Constants.CAR_CONTROL_CMD_MASK_UNLOCK, Constants.CAR_CONTROL_CMD_MASK_BLE_RESET,
                Constants.CAR_CONTROL_CMD_MASK_BOARD_RESET, Constants.CAR_CONTROL_CMD_MASK_GSM_RESET,
                Constants.CAR_CONTROL_CMD_MASK_GPRS_RESET, Constants.CAR_CONTROL_CMD_MASK_TRIGGER_RELAY};
        for (Command command : Command.values()) {
            assertEquals(command.name(), masks[command.ordinal()], command.toMask());
        }
        assertArrayEquals(Command.LOCK.toByteArray(), Command.generateCommand(Command.CENTRAL_LOCK_CLOSE, Command.IMMOBILIZER_LOCK));
        assertArrayEquals(Command.UNLOCK.toByteArray(), Command.generateCommand(Command.CENTRAL_LOCK_OPEN, Command.IMMOBILIZER_UNLOCK));
        // These two masks fall in different bytes, and the expected bytes read as the value
        // 0x00000180 stored lowest byte first.
        assertArrayEquals(new byte[]{(byte) 0x80, 1, 0, 0}, Command.generateCommand(Command.BLE_RESET, Command.TRIGGER_RELAY));
        // Calling it with no commands yields four zero bytes, not an empty array.
        assertArrayEquals(new byte[4], Command.generateCommand());
    }
}
