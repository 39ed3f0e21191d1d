/*
 * Gathers the shared names of the Bluetooth link: the broadcast action strings the service sends,
 * the GATT service and characteristic UUIDs it looks up, and the bit masks that Command ORs into a
 * control word. makeGattUpdateIntentFilter builds a filter from the action strings, so a receiver
 * registered with it gets the updates the service broadcasts.
 */
package de.welvitor.car2share.Constants;

import android.content.IntentFilter;

import java.util.UUID;

public class Constants {
    public final static String ACTION_GATT_CONNECTED = "de.ngm.welvitor.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "de.ngm.welvitor.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "de.ngm.welvitor.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_INIT_READY = "de.ngm.welvitor.bluetooth.le.ACTION_INIT_READY";
    public final static String ACTION_INDICATIONS_INITIALIZED = "de.ngm.welvitor.bluetooth.le.ACTION_INDICATIONS_INITIALIZED";
    public final static String CARD_MONITORING_AVAILABLE = "de.ngm.welvitor.bluetooth.le.CARD_MONITORING_AVAILABLE";
    public final static String ACTION_STATUS_1_AVAILABLE = "de.ngm.welvitor.bluetooth.le.ACTION_STATUS_1_AVAILABLE";
    public final static String ACTION_DEBUG_AVAILABLE = "de.ngm.welvitor.bluetooth.le.ACTION_DEBUG_AVAILABLE";
    /**
     * Key of the intent extra that carries a characteristic's raw bytes; it is not an action, so
     * the filter leaves it out.
     */
    public final static String EXTRA_DATA = "de.ngm.welvitor.bluetooth.le.EXTRA_DATA";


    /**
     * The authorize and command characteristics are looked up under this car control service by
     * writeValue and writeCommand.
     */
    public static final UUID UUID_CAR_CONTROL_SERVICE = UUID.fromString ("869CEF80-B058-11E4-AB27-00025B03E1F4");
    public static final UUID UUID_AUTHORIZE_PHONE = UUID.fromString ("869CEF82-B058-11E4-AB27-00025B03E1F4");
    public static final UUID UUID_COMMAND_PHONE = UUID.fromString ("869CEF84-B058-11E4-AB27-00025B03E1F4");

    /**
     * Challenge, status, debug and card monitoring are all looked up under this information
     * service when indications are enabled.
     */
    public static final UUID UUID_CAR_INFORMATION_SERVICE = UUID.fromString ("869CEFA0-B058-11E4-AB27-00025B03E1F4");
    public static final UUID UUID_COMMAND_CHALLENGE = UUID.fromString ("869CEFA2-B058-11E4-AB27-00025B03E1F4");
    public static final UUID UUID_STATUS_1 = UUID.fromString ("869CEFA5-B058-11E4-AB27-00025B03E1F4");
    public static final UUID UUID_DEBUG = UUID.fromString ("869CEFB0-B058-11E4-AB27-00025B03E1F4");

    public static final UUID CARD_MONITORING = UUID.fromString("869CEFAA-B058-11E4-AB27-00025B03E1F4");

    /**
     * Combined masks: LOCK 5 is CENTRAL_LOCK_CLOSE|IMMOBILIZER_LOCK (1|4), and UNLOCK 10 is
     * CENTRAL_LOCK_OPEN|IMMOBILIZER_UNLOCK (2|8).
     */
    public static final int CAR_CONTROL_CMD_MASK_CENTRAL_LOCK_CLOSE = 1;
    public static final int CAR_CONTROL_CMD_MASK_LOCK = 5;
    public static final int CAR_CONTROL_CMD_MASK_UNLOCK = 10;

    /**
     * Each single mask is a distinct power of two from 1 up to 256, so ORing any set of them keeps
     * every bit apart.
     */
    public static final int CAR_CONTROL_CMD_MASK_CENTRAL_LOCK_OPEN = 2;
    public static final int CAR_CONTROL_CMD_MASK_IMMOBILIZER_LOCK = 4;
    public static final int CAR_CONTROL_CMD_MASK_IMMOBILIZER_UNLOCK = 8;
    public static final int CAR_CONTROL_CMD_MASK_BLE_RESET = 128;
    public static final int CAR_CONTROL_CMD_MASK_BOARD_RESET = 16;
    public static final int CAR_CONTROL_CMD_MASK_GPRS_RESET = 64;
    public static final int CAR_CONTROL_CMD_MASK_GSM_RESET = 32;
    public static final int CAR_CONTROL_CMD_MASK_TRIGGER_RELAY = 256;

    /**
     * A receiver registered with this filter gets all eight actions; an action added above must
     * also be added here, or that receiver never sees it.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_INIT_READY);
        intentFilter.addAction(CARD_MONITORING_AVAILABLE);
        intentFilter.addAction(ACTION_STATUS_1_AVAILABLE);
        intentFilter.addAction(ACTION_DEBUG_AVAILABLE);
        intentFilter.addAction(ACTION_INDICATIONS_INITIALIZED);
        return intentFilter;
    }

}
