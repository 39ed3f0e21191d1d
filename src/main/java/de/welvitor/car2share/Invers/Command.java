/*
 * Names the car control actions and packs any combination of them into the 4-byte little-endian
 * control word sent as a command. generateCommand ORs the mask of each command from Constants,
 * while the instance toByteArray packs a single one.
 */
package de.welvitor.car2share.Invers;

import de.welvitor.car2share.Constants.Constants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public enum Command {
    CENTRAL_LOCK_OPEN, CENTRAL_LOCK_CLOSE, IMMOBILIZER_LOCK, IMMOBILIZER_UNLOCK, LOCK, UNLOCK, BLE_RESET, BOARD_RESET, GSM_RESET, GPRS_RESET, TRIGGER_RELAY;


    /**
     * Example: CENTRAL_LOCK_OPEN and IMMOBILIZER_UNLOCK give 2|8 = 10, packed as 0A 00 00 00;
     * repeating a command changes nothing, and passing no commands gives four zero bytes.
     */
    public static byte[] generateCommand(Command... commands) {
        int resultInt = 0;
        for (Command command : commands) {
            resultInt |= command.toMask();
        }

        return toByteArray(resultInt);
    }

    public static byte[] toByteArray(int i)
    {
        final ByteBuffer b = ByteBuffer.allocate(4);
        // Little-endian puts the low byte first, so TRIGGER_RELAY's 256 becomes 00 01 00 00.
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(i);
        return b.array();
    }

    public int toMask() {
        // Every current constant has its own branch, so -1 is reached only by a constant added
        // later without one.
        return this == CENTRAL_LOCK_CLOSE ? Constants.CAR_CONTROL_CMD_MASK_CENTRAL_LOCK_CLOSE :
                this == LOCK ? Constants.CAR_CONTROL_CMD_MASK_LOCK :
                this == UNLOCK ? Constants.CAR_CONTROL_CMD_MASK_UNLOCK :
                this == CENTRAL_LOCK_OPEN ? Constants.CAR_CONTROL_CMD_MASK_CENTRAL_LOCK_OPEN :
                this == IMMOBILIZER_LOCK ? Constants.CAR_CONTROL_CMD_MASK_IMMOBILIZER_LOCK :
                this == IMMOBILIZER_UNLOCK ? Constants.CAR_CONTROL_CMD_MASK_IMMOBILIZER_UNLOCK :
                this == BLE_RESET ? Constants.CAR_CONTROL_CMD_MASK_BLE_RESET :
                this == BOARD_RESET ? Constants.CAR_CONTROL_CMD_MASK_BOARD_RESET :
                this == GPRS_RESET ? Constants.CAR_CONTROL_CMD_MASK_GPRS_RESET :
                this == GSM_RESET ? Constants.CAR_CONTROL_CMD_MASK_GSM_RESET :
                this == TRIGGER_RELAY ? Constants.CAR_CONTROL_CMD_MASK_TRIGGER_RELAY : -1;
    }

    public byte[] toByteArray(){
        return toByteArray(this.toMask());
    }
}
