package de.welvitor.car2share.Invers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Car control commands whose masks match the CAR_CONTROL_CMD_MASK_ constants.
 */
public enum Command {
    CENTRAL_LOCK_OPEN, CENTRAL_LOCK_CLOSE, IMMOBILIZER_LOCK, IMMOBILIZER_UNLOCK, LOCK, UNLOCK, BLE_RESET, BOARD_RESET, GSM_RESET, GPRS_RESET, TRIGGER_RELAY;


    /**
     * ORs the masks together. For example, CENTRAL_LOCK_OPEN and IMMOBILIZER_UNLOCK give 2|8 = 10,
     * the same as UNLOCK. No arguments gives 0.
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
        // Four bytes, little-endian, e.g. 256 becomes 00 01 00 00.
        final ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(i);
        return b.array();
    }

    public int toMask() {
        // The -1 fallback is reached only by a constant not listed here.
        return this == CENTRAL_LOCK_CLOSE ? 1 :
                this == LOCK ? 5 :
                this == UNLOCK ? 10 :
                this == CENTRAL_LOCK_OPEN ? 2 :
                this == IMMOBILIZER_LOCK ? 4 :
                this == IMMOBILIZER_UNLOCK ? 8  :
                this == BLE_RESET ? 128 :
                this == BOARD_RESET ? 16 :
                this == GPRS_RESET ? 64 :
                this == GSM_RESET ? 32 :
                this == TRIGGER_RELAY ? 256 : -1;
    }

    public byte[] toByteArray(){
        return toByteArray(this.toMask());
    }
}
