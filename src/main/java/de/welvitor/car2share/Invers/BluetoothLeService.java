/*
 * Runs a Bluetooth LE link to a car unit as a bound service reached through LocalBinder:
 * initialize gets the adapter, connect opens GATT, and callbacks turn connection changes and
 * service discovery into broadcasts. initializeIndications enables four indications one descriptor
 * write at a time, ending in ACTION_INDICATIONS_INITIALIZED, and startAuthentication sends the
 * token in chunks, each started from the previous write's callback, ending in ACTION_INIT_READY.
 * Challenge indications are kept for writeCommand, which signs each command; other indications and
 * reads are rebroadcast with their bytes under EXTRA_DATA.
 */
package de.welvitor.car2share.Invers;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import de.welvitor.car2share.Constants.Constants;

import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * Token packets still to send; set by startAuthentication and drained one per authorize write
     * callback.
     */
    private List<byte[]> mDividedTokenList;
    /**
     * Latest value indicated on the challenge characteristic; it stays null until the first
     * indication arrives, and writeCommand needs it set.
     */
    private byte[] commandChallenge;

    /**
     * Standard Client Characteristic Configuration descriptor UUID; writing it is what turns
     * indications on at the car unit.
     */
    private static final UUID CONFIG_DESCRIPTOR =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Must return true before connect, which uses mBluetoothAdapter without a null check; it
     * returns false when the system gives no manager or no adapter.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * connectGatt with autoConnect false makes one direct connection attempt, and its outcome
     * arrives later in mGattCallback.
     */
    public void connect(final BluetoothDevice device){

        // Only one connection is kept, so an earlier one is disconnected and closed first.
        if(mBluetoothGatt != null){
           try{
               disconnect();
               mBluetoothGatt.close();
           }catch (Exception e) {
               e.printStackTrace();
           }
        }

        mBluetoothAdapter.cancelDiscovery();
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);


    }

    /**
     * Only requests the disconnect; the gatt object stays open and ACTION_GATT_DISCONNECTED
     * follows from the callback. Calling it before any connect throws, since mBluetoothGatt is
     * still null.
     */
    public void disconnect() {
        mBluetoothGatt.disconnect();
    }


    /**
     * Android calls these on a binder thread, not the main thread, and several handlers start the
     * next GATT operation, since BluetoothGatt carries out one operation at a time.
     */
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    // Only the new state is checked, not status; a connection leads on to service
                    // discovery, whose result arrives in onServicesDiscovered.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        Log.i(TAG, "Connected to GATT server.");
                        broadcastUpdate(Constants.ACTION_GATT_CONNECTED);
                        // Attempts to discover services after successful connection.
                        mBluetoothGatt.discoverServices();

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        Log.i(TAG, "Disconnected from GATT server.");
                        broadcastUpdate(Constants.ACTION_GATT_DISCONNECTED);
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    // Only a successful discovery is broadcast, because the getService lookups in
                    // the write methods depend on discovered services; a failure just logs a
                    // warning.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Log.i(TAG, "Services discovered.");
                        onServiceDiscoveryReady();
                    } else {
                        Log.w(TAG, "onServicesDiscovered received: " + status);
                    }
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    // Enables the indications one after another: challenge, debug, status, card monitoring
                    if (descriptor.getCharacteristic().getUuid().equals(Constants.UUID_COMMAND_CHALLENGE)) {
                        setCharacteristicNotification(Constants.UUID_DEBUG, true);
                    } else if (descriptor.getCharacteristic().getUuid().equals(Constants.UUID_DEBUG)) {
                        setCharacteristicNotification(Constants.UUID_STATUS_1, true);
                    } else if (descriptor.getCharacteristic().getUuid().equals(Constants.UUID_STATUS_1)) {
                        setCharacteristicNotification(Constants.CARD_MONITORING, true);
                    } else {
                        onIndicationsInitialized();
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        broadcastUpdate(characteristic);
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    // Challenge values are stored, not broadcast, each one replacing the last, so
                    // writeCommand signs against the newest.
                    if (characteristic.getUuid().equals(Constants.UUID_COMMAND_CHALLENGE)) {
                        commandChallenge = characteristic.getValue();
                    } else {
                        broadcastUpdate(characteristic);
                    }
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic, int status) {
                    // Each finished authorize write triggers the next packet, keeping one write in
                    // flight; completed writes to other characteristics, such as commands, stop
                    // here.
                    if (Constants.UUID_AUTHORIZE_PHONE.equals(characteristic.getUuid())) {
                        writeNextPartToken();
                    }
                }

            };

    /**
     * Starts the indication chain with the challenge characteristic; the rest follows from
     * onDescriptorWrite. Services must be discovered first, or the failing service lookup throws
     * and is caught here.
     */
    public void initializeIndications() {
        try {
            setCharacteristicNotification(Constants.UUID_COMMAND_CHALLENGE, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onIndicationsInitialized() {
        final Intent intent = new Intent();
        intent.setAction(Constants.ACTION_INDICATIONS_INITIALIZED);
        sendBroadcast(intent);
    }

    /**
     * Decodes the base64 token into 20-byte length-prefixed packets and sends the first; an empty
     * token sends nothing and broadcasts ACTION_INIT_READY at once, while a 40-byte token gives
     * three packets.
     */
    public void startAuthentication(String token) {
        mDividedTokenList = Tools.divideArray(Tools.decodeBase64(token));
        writeNextPartToken();
    }

    private void onServiceDiscoveryReady() {
        final Intent intent = new Intent();
        intent.setAction(Constants.ACTION_GATT_SERVICES_DISCOVERED);
        sendBroadcast(intent);
    }

    private void writeNextPartToken() {
        // An empty list means every packet's write has completed, so the whole token has been
        // sent.
        if (mDividedTokenList.isEmpty()) {
            broadcastUpdate(Constants.ACTION_INIT_READY);
        } else {
            writeValue(Constants.UUID_AUTHORIZE_PHONE, mDividedTokenList.remove(0));
        }
    }


    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Looks the characteristic up in the car control service only, and silently does nothing until
     * initialize and connect have run.
     */
    public void writeValue(final UUID characteristicUUID, byte[] valueBytes) {
        if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        BluetoothGattService service = mBluetoothGatt.getService(Constants.UUID_CAR_CONTROL_SERVICE);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        characteristic.setValue(valueBytes);
        mBluetoothGatt.writeCharacteristic(characteristic);
    }


    /**
     * Signs the command with the stored challenge and the decoded session key, then writes the
     * 20-byte result. It needs a challenge indication to have arrived and a command of at most 10
     * bytes, such as Command's 4-byte output.
     */
    public void writeCommand(byte[] command, String session_key) {
        byte[] safeCommand = Tools.generateSafeCommand(command, this.commandChallenge, Tools.decodeBase64(session_key));
        BluetoothGattCharacteristic commandCharacteristic =
                mBluetoothGatt.getService(Constants.UUID_CAR_CONTROL_SERVICE).getCharacteristic(Constants.UUID_COMMAND_PHONE);
        commandCharacteristic.setValue(safeCommand);
        mBluetoothGatt.writeCharacteristic(commandCharacteristic);
    }

    public void setCharacteristicNotification(final UUID characteristicUUID,
                                              boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        BluetoothGattService service = mBluetoothGatt.getService(Constants.UUID_CAR_INFORMATION_SERVICE);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);

        // This only routes changes to onCharacteristicChanged on the phone; the car unit starts
        // sending only after the descriptor write below.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CONFIG_DESCRIPTOR);
        // Without the descriptor no write happens and onDescriptorWrite never fires, so the
        // indication chain stops at this characteristic.
        if (descriptor != null) {
            // Indications rather than notifications are requested; disabling writes the value that
            // turns both off.
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Names the broadcast after the characteristic so receivers can tell status, card and debug
     * data apart; any other UUID goes out with no action set, and the raw bytes always ride in
     * EXTRA_DATA.
     */
    private void broadcastUpdate(final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent();
        if (Constants.UUID_STATUS_1.equals(characteristic.getUuid())) {
            intent.setAction(Constants.ACTION_STATUS_1_AVAILABLE);
        } else if (Constants.CARD_MONITORING.equals(characteristic.getUuid())) {
            intent.setAction(Constants.CARD_MONITORING_AVAILABLE);
        } else if (Constants.UUID_DEBUG.equals(characteristic.getUuid())) {
            intent.setAction(Constants.ACTION_DEBUG_AVAILABLE);
        }
        intent.putExtra(Constants.EXTRA_DATA, characteristic.getValue());
        sendBroadcast(intent);
    }

}
