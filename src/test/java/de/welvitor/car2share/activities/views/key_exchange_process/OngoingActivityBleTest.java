/*
 * Plays the car's box with Robolectric Bluetooth shadows and drives OngoingActivity through
 * BluetoothLeService. The sequence covers scan, GATT connect, service discovery, indication setup,
 * token upload, then challenge, status and card indications, lock and unlock commands, a
 * disconnect and a reconnect. Indications are fed by setting a characteristic's value and calling
 * the GATT callback the app registered, and written bytes are read back from the shadow GATT. The
 * connection interceptor stores each new BluetoothGatt in the gatt field, which both helpers read.
 */
package de.welvitor.car2share.activities.views.key_exchange_process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import de.welvitor.car2share.AppTestSupport;
import de.welvitor.car2share.Constants.Constants;
import de.welvitor.car2share.Invers.BluetoothLeService;
import de.welvitor.car2share.controllers.GeneralController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The car's Invers box is played by Robolectric's Bluetooth shadows: a scan result, a GATT server with its two services, and its indications. */
public class OngoingActivityBleTest extends AppTestSupport {
    /**
     * The standard Client Characteristic Configuration descriptor, through which indications are
     * switched on.
     */
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristics the box reports through; each one can only indicate and carries a
     * configuration descriptor.
     */
    private final BluetoothGattService information = service(Constants.UUID_CAR_INFORMATION_SERVICE, BluetoothGattCharacteristic.PROPERTY_INDICATE,
            Constants.UUID_COMMAND_CHALLENGE, Constants.UUID_DEBUG, Constants.UUID_STATUS_1, Constants.CARD_MONITORING);
    /**
     * Write-only characteristics that receive the token chunks and the commands.
     */
    private final BluetoothGattService control = service(Constants.UUID_CAR_CONTROL_SERVICE, BluetoothGattCharacteristic.PROPERTY_WRITE,
            Constants.UUID_AUTHORIZE_PHONE, Constants.UUID_COMMAND_PHONE);
    /**
     * The interceptor replaces this on every connect, which lets the test detect a new connection.
     */
    private BluetoothGatt gatt;

    @Test
    public void connectsAuthenticatesFollowsTheStatusAndSendsSignedCommands() throws Exception {
        // Set before the activity opens, so it finds BLE available and the adapter switched on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The service is created here and its binder registered, so the activity's bindService
        // receives this very instance.
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class), service.onBind(null));
        OngoingActivity activity = open(OngoingActivity.class, bookingItem(logIn("max.driver@car2share.test", "driver123"), "booking-driver-released"));
        idleMainLooper();
        // With no device found yet, the activity reports that it is searching.
        assertEquals("Searching for the vehicle…", text(activity.bleAdviceText));

        BluetoothDevice box = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(box).setName("INVERS-0001");
        // Each connectGatt call passes its new BluetoothGatt here, and both services are made
        // discoverable on it.
        shadowOf(box).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            shadowOf(newGatt).addDiscoverableService(information);
            shadowOf(newGatt).addDiscoverableService(control);
        });
        // The activity's single LE scan callback receives the box as if it were found at RSSI -60
        // with empty scan data.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(box, -60, new byte[0]);
        shadowOf(box).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The service announces each setup step by broadcast; waiting for INIT_READY and then
        // comparing the list proves the steps ran in this order.
        idleUntil(() -> broadcasts().contains(Constants.ACTION_INIT_READY));
        assertEquals(Arrays.asList(Constants.ACTION_GATT_CONNECTED, Constants.ACTION_GATT_SERVICES_DISCOVERED,
                Constants.ACTION_INDICATIONS_INITIALIZED, Constants.ACTION_INIT_READY), broadcasts());
        assertEquals("Authorizing with the vehicle…", text(activity.bleAdviceText));
        // Indications are enabled on every characteristic of the information service.
        for (BluetoothGattCharacteristic indicated : information.getCharacteristics()) {
            assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, indicated.getDescriptor(CONFIG).getValue());
        }
        // The 40-byte token went in chunks; the last one holds its final 4 bytes.
        assertArrayEquals(new byte[]{4, 0, 0x23, 0x45, 0x67, (byte) 0x89}, written());

        byte[] challenge = {1, 2, 3, 4, 5, 6, 7, 8};
        // Challenge, status and card state arrive as indications, each followed by idling so the
        // activity handles it.
        indicate(Constants.UUID_COMMAND_CHALLENGE, challenge);
        indicate(Constants.UUID_STATUS_1, new byte[]{1, 1, 0, 2, 1, 1});
        indicate(Constants.CARD_MONITORING, new byte[]{2, 2, 1});
        GeneralController controller = GeneralController.getInstance(activity);
        // The test waits until the controller reports the BLE link as usable.
        idleUntil(() -> controller.bleConnected);
        assertEquals("Connected to B-CS 101", text(activity.bleAdviceText));
        assertEquals("The vehicle is locked.", text(activity.lockMessage));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The card indication fills the controller's keyfob and tag states.
        assertEquals("in", controller.vehicleState.keyfob);
        assertEquals("out", controller.vehicleState.rfid_tag_states.get(2));

        // The open door stops the lock before anything is written.
        byte[] tokenChunk = written();
        assertTrue(click(activity.lockBtn));
        shownDialog(text -> text.contains("close all doors"));
        assertArrayEquals(tokenChunk, written());

        // After this status change the doors count as closed, and the same lock tap now writes a
        // command.
        indicate(Constants.UUID_STATUS_1, new byte[]{1, 1, 0, 1, 1, 1});
        assertTrue(click(activity.lockBtn));
        // The lock command is padded to 10 bytes and followed by 10 MAC bytes, 20 bytes in all, in
        // the layout ToolsTest checks for generateSafeCommand.
        assertArrayEquals(new byte[]{5, 0, 0, 0, 0, 0, 0, 0, 0, 0}, Arrays.copyOf(written(), 10));
        assertEquals(20, written().length);
        // After a second of idle time the lock button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.lockBtn.isEnabled());

        // A debug indication with an error code ends the unlock attempt at once.
        assertTrue(click(activity.unlockBtn));
        // The unlock write starts with byte 10, and a dialog stays open while it waits.
        assertEquals(10, written()[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        indicate(Constants.UUID_DEBUG, new byte[]{3});
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // A disconnect sets bleConnected to false and returns the advice text to searching.
        shadowOf(box).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idleUntil(() -> !controller.bleConnected);
        assertEquals("Searching for the vehicle…", text(activity.bleAdviceText));

        // Found again: the earlier connection is closed before the new one.
        BluetoothGatt first = gatt;
        // A second scan hit makes the service connect anew, and the interceptor replaces gatt.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(box, -60, new byte[0]);
        idleUntil(() -> gatt != first);
        assertTrue(shadowOf(first).isClosed());
    }

    /**
     * The latest bytes the app wrote through the current GATT connection.
     */
    private byte[] written() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /**
     * Sets the value on the information service's characteristic, hands it to the app's registered
     * callback as a change, then runs the main looper so the app's handlers execute.
     */
    private void indicate(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = information.getCharacteristic(uuid);
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        idleMainLooper();
    }

    /**
     * The actions of every broadcast sent so far, in send order.
     */
    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Builds a primary service whose characteristics all share one property, each carrying a
     * writable configuration descriptor so the app can enable indications on it.
     */
    private static BluetoothGattService service(UUID uuid, int property, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID characteristicUuid : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid, property,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        return service;
    }
}
