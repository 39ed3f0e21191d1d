/*
 * Screen for a running booking. It lets the user lock and unlock the vehicle over Bluetooth LE or
 * through the controller's web calls, counts down to the booking's end, and leads on to checkout.
 * onCreate loads the booking, or leaves for the booking list if it is incomplete. onStart connects
 * the location client and, for "Invers" bookings on BLE-capable devices, binds BluetoothLeService,
 * registers a broadcast receiver and starts scanning. The receiver drives the chain from connect
 * to authentication to status, and controller.bleConnected picks BLE or web for each lock action.
 * startAttempt and attemptFinished bracket each request, and onStop tears the BLE and location
 * setup down again.
 */
package de.welvitor.car2share.activities.views.key_exchange_process;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import de.welvitor.car2share.Constants.Constants;
import de.welvitor.car2share.Invers.BluetoothLeService;
import de.welvitor.car2share.Invers.Command;
import de.welvitor.car2share.Invers.Tools;
import de.welvitor.car2share.R;
import de.welvitor.car2share.activities.views.BookingListActivity;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.models.VehicleState;
import de.welvitor.car2share.utils.ISO8601DateParser;

import java.util.concurrent.TimeUnit;

public class OngoingActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Filled by ButterKnife.inject in onCreate. They stay null when the booking is incomplete,
     * because that path never sets the content view.
     */
    @InjectView(R.id.unlockBtn)
    ImageButton unlockBtn;
    @InjectView(R.id.lockBtn)
    ImageButton lockBtn;
    @InjectView(R.id.lock_message)
    TextView lockMessage;
    @InjectView(R.id.count_down_timer)
    TextView countDownTimer;
    @InjectView(R.id.ble_state)
    ImageView bleState;
    @InjectView(R.id.ble_advice_text)
    TextView bleAdviceText;
    @InjectView(R.id.ble_icon)
    ImageView bleIcon;
    @InjectView(R.id.ble_arrow)
    ImageView bleArrow;
    @InjectView(R.id.ble_advice)
    LinearLayout bleAdvice;

    @InjectView(R.id.logoHeader)
    ImageView logoHeader;
    @InjectView(R.id.toolbarTitle)
    TextView toolbarTitle;

    /**
     * Shared controller instance. It holds the bleConnected flag and the latest vehicleState that
     * this screen reads and writes.
     */
    private GeneralController controller;
    /**
     * The user lat/lon on this object is overwritten before each web unlock. It is also serialized
     * whole into the checkout intent.
     */
    public BookingItem bookingItem;
    /**
     * The progress dialog most recently opened by startAttempt, which attemptFinished cancels.
     */
    private MaterialDialog dialog;

    /**
     * REQUEST_ENABLE_BT is matched in onActivityResult. REQUEST_ENABLE_GPS only tags the location
     * permission requests made from webUnlock and onConnected.
     */
    private static final int REQUEST_ENABLE_BT = 1234;
    private static final int REQUEST_ENABLE_GPS = 1235;

    /**
     * Set in initInversBle. It stays null for non-Invers bookings, so scanLeDevice and enableBle
     * check it before use.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BluetoothDevice inversDevice;
    /**
     * Created in initInversBle. The BLE lock and unlock paths use it to re-enable the buttons
     * after 1000 ms; if it is null, their catch blocks fall back to the web path.
     */
    private Handler mHandler;

    /**
     * Set only once the async service binding completes, and cleared on disconnect. Callers check
     * it or rely on a catch block.
     */
    private BluetoothLeService mBluetoothLeService;
    private BroadcastReceiver mGattUpdateReceiver;
    private ServiceConnection mServiceConnection;

    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private MyCount myCount;

    /**
     * Becomes true when the user declines the system Bluetooth prompt. The next onStart then skips
     * BLE setup, and the flag is attached to the web lock and unlock analytics events.
     */
    private boolean bleRefused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controller = GeneralController.getInstance(this);
        bookingItem = controller.getBookingItem(getIntent());

        // All three parts are required because setToolbar reads vehicle.numberPlate and the
        // countdown reads booking.endDate.
        if (bookingItem != null && bookingItem.vehicle !=null && bookingItem.booking!=null) {
            // Window features must be requested before setContentView, so this line has to come
            // first.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.activity_ongoing);
            // Injection must follow setContentView so that the ids resolve to views in this
            // layout.
            ButterKnife.inject(this);

            initView();

            setToolbar();

            // Only builds the location client; onStart connects it.
            buildGoogleApiClient();

        } else {
            // This path runs with views uninjected and mGoogleApiClient null. The onStop call
            // inside onGoToBookingListActivity is written to cope with both.
            onGoToBookingListActivity();
        }
    }

    public void initView() {
        onStartCountDownTimer();
    }

    /**
     * Builds an indeterminate progress dialog with a cancel button. autoDismiss(false) keeps the
     * button from closing it directly; the callback instead routes through attemptFinished so the
     * lock buttons are re-enabled too.
     */
    private MaterialDialog showProgressDialog(String title) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(R.string.please_wait)
                .progress(true, 50)
                .autoDismiss(false)
                .widgetColor(getResources().getColor(R.color.car2ShareGreen))
                .positiveText(getResources().getString(R.string.cancel_message))
                .positiveColorRes(R.color.car2ShareRed)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        attemptFinished(dialog);
                    }
                })
                .build();

        // Blocks outside taps, so only the cancel button or a later attemptFinished can remove it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Here we block the user's access to the lock/unlock buttons while the request is processing
     */
    public void startAttempt() {
        // Each call replaces the dialog reference. Every path that calls this needs a matching
        // attemptFinished, or both buttons stay disabled. The BLE paths schedule one after 1000
        // ms; the web paths leave the dialog up until another call, such as lockStateSuccess or
        // the cancel button.
        dialog = showProgressDialog(getResources().getString(R.string.progress_dialog_processing));
        dialog.show();
        lockBtn.setEnabled(false);
        unlockBtn.setEnabled(false);
    }

    /**
     * May run several times for one attempt: from the delayed BLE Runnable, the receiver,
     * connected(), lockStateSuccess and the dialog's cancel button. It cancels only the dialog
     * currently referenced and re-enables both buttons, printing rather than throwing any
     * exception.
     */
    public void attemptFinished() {
        try {
            if (dialog != null) {
                dialog.cancel();
            }
            lockBtn.setEnabled(true);
            unlockBtn.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adopts the dialog whose cancel button was pressed, so that this exact dialog is the one
     * cancelled.
     */
    public void attemptFinished(MaterialDialog dialog) {
        this.dialog = dialog;
        attemptFinished();
    }

    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);

        setSupportActionBar(mToolbar);
        // getSupportActionBar is only non-null after setSupportActionBar, so these two lines must
        // stay in this order.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        mToolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoToBookingListActivity();
            }
        });

        logoHeader.setVisibility(View.GONE);
        toolbarTitle.setVisibility(View.VISIBLE);
        // The string concatenation shows a null number plate as the text "null" instead of
        // throwing.
        toolbarTitle.setText("" + bookingItem.vehicle.numberPlate);
    }

    public void buildMessage(String title, String content) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText(getResources().getString(R.string.accept_message))
                .positiveColorRes(R.color.car2ShareGreen)
                .show();
    }

    public void buildErrorMessage(String errorMessage) {
        String errorTitle = getResources().getString(R.string.error);
        buildMessage(errorTitle, errorMessage);
    }

    /**
     * Starts from a generic line and appends one line, ending in a newline, for each unmet
     * condition in a fixed order. For example, open doors plus lights on gives the generic line,
     * the close-doors line and the close-lights line. Unlike buildPrepareForCloseMessage, it also
     * checks the central lock and the return of the gasoline cards.
     */
    public void buildCloseCarMessage(VehicleState vehicleState) {
        String messageContent = getResources().getString(R.string.booking_cannot_close_vehicle_content) + "\n";

        if (!vehicleState.doorClosed()) {
            messageContent += getResources().getString(R.string.action_close_doors) + "\n";
        }
        if (!vehicleState.windowsClosed()) {
            messageContent += getResources().getString(R.string.action_close_windows) + "\n";
        }
        if (!vehicleState.keyInPlace()) {
            messageContent += getResources().getString(R.string.action_key_in) + "\n";
        }
        if (!vehicleState.ignitionOff()) {
            messageContent += getResources().getString(R.string.action_engine_off) + "\n";
        }
        if (!vehicleState.lightsOff()) {
            messageContent += getResources().getString(R.string.action_close_lights) + "\n";
        }
        if (!vehicleState.centralLockLocked()) {
            messageContent += getResources().getString(R.string.action_lock_doors) + "\n";
        }
        if (!vehicleState.gasolineCardsIn(bookingItem)) {
            messageContent += getResources().getString(R.string.action_return_gasoline_cards) + "\n";
        }

        String title = getResources().getString(R.string.booking_close_vehicle_title);

        buildMessage(title, messageContent);
    }

    /**
     * Shown from lockDoorsEvent before a BLE lock, so it checks only the five conditions the user
     * must fix before locking. The lock state and card checks are left out.
     */
    public void buildPrepareForCloseMessage(VehicleState vehicleState) {
        String messageContent = getResources().getString(R.string.booking_cannot_close_vehicle_content) + "\n";

        if (!vehicleState.doorClosed()) {
            messageContent += getResources().getString(R.string.action_close_doors) + "\n";
        }
        if (!vehicleState.windowsClosed()) {
            messageContent += getResources().getString(R.string.action_close_windows) + "\n";
        }
        if (!vehicleState.keyInPlace()) {
            messageContent += getResources().getString(R.string.action_key_in) + "\n";
        }
        if (!vehicleState.ignitionOff()) {
            messageContent += getResources().getString(R.string.action_engine_off) + "\n";
        }
        if (!vehicleState.lightsOff()) {
            messageContent += getResources().getString(R.string.action_close_lights) + "\n";
        }

        String title = getResources().getString(R.string.booking_cannot_close_vehicle_title);

        buildMessage(title, messageContent);
    }

    public void buildUnlockErrorMessage(String title, String content) {
        // The activity is captured because inside the anonymous callback, this would refer to the
        // callback and not to the activity.
        final OngoingActivity activity = this;

        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText(getResources().getString(R.string.ongoingMission_unlock))
                .positiveColorRes(R.color.car2ShareGreen)
                .negativeText(getResources().getString(R.string.cancel_message))
                .negativeColorRes(R.color.car2ShareRed)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The retry sends coordinates 0.0/0.0, the same values webUnlock sends
                        // when it has no fix. Unlike webUnlock, no startAttempt runs here, so the
                        // buttons stay enabled during this request.
                        bookingItem.booking.extended.Invers.user.lat = 0.0;
                        bookingItem.booking.extended.Invers.user.lon = 0.0;
                        controller.unlockVehicle(bookingItem, activity);
                    }
                })
                .show();
    }

    public void buildTooFarFromVehicleMessage() {
        String title = getResources().getString(R.string.too_far_from_vehicle_title);
        String content = getResources().getString(R.string.too_far_from_vehicle_content);

        buildUnlockErrorMessage(title, content);
    }

    public void onGoToCheckOutActivity() {
        // Calls onStop directly to release location, scanning, the receiver and the service before
        // checkout. The lifecycle onStop runs again later, and its guards absorb the repeat.
        onStop();
        String BOOKING_TAG = "bookingItem";
        Intent intentCheckOutActivity = new Intent(this, CheckOutActivity.class);
        intentCheckOutActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle();
        // The whole booking travels as a Gson JSON string under the key "bookingItem", not as a
        // Parcelable.
        extras.putString(BOOKING_TAG, new Gson().toJson(bookingItem));
        intentCheckOutActivity.putExtras(extras);
        startActivity(intentCheckOutActivity);
    }

    public void onGoToBookingListActivity() {
        onStop();
        Intent intentBookingActivity = new Intent(this, BookingListActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so the booking list becomes its only
        // screen. finish() also ends this activity.
        intentBookingActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentBookingActivity);
        finish();
    }

    @OnClick(R.id.unlockBtn)
    void unlockDoorsEvent() {
        // bleConnected turns true only after the first status broadcast (see initBleReceiver), so
        // before that point every unlock goes over the web.
        if (controller.bleConnected) {
            unlockBle();
        } else {
            webUnlock();
        }
    }

    /**
     * Sends the UNLOCK command with the booking's session key but waits for no reply; the buttons
     * are released after a fixed 1000 ms. Any exception, such as an unbound service or a missing
     * token, releases the UI and falls back to webUnlock.
     */
    private void unlockBle() {
        try {
            Answers.getInstance().logCustom(new CustomEvent("Ble Unlock")
                    .putCustomAttribute("Booking", bookingItem.booking._id));

            startAttempt();
            mBluetoothLeService.writeCommand(Command.UNLOCK.toByteArray(),
                    bookingItem.booking.extended.Invers.bluetoothtoken.sessionKey);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attemptFinished();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            attemptFinished();
            webUnlock();
        }
    }

    public void webUnlock() {
        // A permission request is made only when both fine and coarse location are denied. That
        // request is asynchronous, and this call sends no unlock, so the user has to tap again
        // after granting.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(this, permissions, REQUEST_ENABLE_GPS);
        } else {
            // getLastLocation is read again here rather than reusing the value from onConnected.
            // It needs a connected client, so without one there is no fix; it may also be null.
            mLastLocation = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient) : null;

            // Without a fix, the request carries 0.0/0.0 and a "Gps not available" event is logged
            // together with bleRefused.
            if (mLastLocation != null) {
                bookingItem.booking.extended.Invers.user.lon = mLastLocation.getLongitude();
                bookingItem.booking.extended.Invers.user.lat = mLastLocation.getLatitude();
            } else {
                Answers.getInstance().logCustom(new CustomEvent("Gps not available")
                        .putCustomAttribute("Booking", bookingItem.booking._id)
                        .putCustomAttribute("Ble Refused", "" + bleRefused));
                bookingItem.booking.extended.Invers.user.lon = 0.0;
                bookingItem.booking.extended.Invers.user.lat = 0.0;
            }

            // Records the banner text shown at the moment of the tap, which reflects the BLE state
            // the user saw.
            Answers.getInstance().logCustom(new CustomEvent("Web Unlock")
                    .putCustomAttribute("Booking", bookingItem.booking._id)
                    .putCustomAttribute("Ble Refused", "" + bleRefused)
                    .putCustomAttribute("Displayed Text", bleAdviceText.getText().toString()));

            startAttempt();
            controller.unlockVehicle(bookingItem, this);
        }
    }

    /**
     * Marks unlock as the pressed button and shrinks the lock icon; setLockedState does the
     * reverse.
     */
    public void setUnlockedState() {
        unlockBtn.setImageResource(R.drawable.ic_unlock_press);
        lockBtn.setImageResource(R.drawable.ic_lock_second_size);
        lockMessage.setText(getResources().getString(R.string.ongoingMission_unlockPressed));
    }

    @OnClick(R.id.lockBtn)
    void lockDoorsEvent() {
        // Only the BLE path checks vehicleState.safeToLock locally, using the state last fed in by
        // status broadcasts; the web path sends the lock request without it. When the check fails,
        // the user sees which conditions block locking.
        if (controller.bleConnected) {
            if (!controller.vehicleState.safeToLock()) {
                Answers.getInstance().logCustom(new CustomEvent("Vehicle not ready to be closed")
                        .putCustomAttribute("Booking", bookingItem.booking._id));

                buildPrepareForCloseMessage(controller.vehicleState);
            } else {
                lockBle();
            }
        } else {
            webLock();
        }
    }

    /**
     * Mirrors unlockBle with the LOCK command: it releases the UI after a fixed 1000 ms and falls
     * back to webLock on any exception.
     */
    private void lockBle() {
        try {
            Answers.getInstance().logCustom(new CustomEvent("Ble Lock")
                    .putCustomAttribute("Booking", bookingItem.booking._id));

            startAttempt();
            mBluetoothLeService.writeCommand(Command.LOCK.toByteArray(),
                    bookingItem.booking.extended.Invers.bluetoothtoken.sessionKey);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attemptFinished();
                }
            }, 1000);
        } catch (Exception e) {
            attemptFinished();
            e.printStackTrace();
            webLock();
        }
    }

    /**
     * Unlike webUnlock, no location is set on the booking before the request.
     */
    public void webLock() {
        Answers.getInstance().logCustom(new CustomEvent("Web Lock")
                .putCustomAttribute("Booking", bookingItem.booking._id)
                .putCustomAttribute("Ble Refused", "" + bleRefused)
                .putCustomAttribute("Displayed Text", bleAdviceText.getText().toString()));

        startAttempt();
        controller.lockVehicle(bookingItem, this);
    }

    public void setLockedState() {
        lockBtn.setImageResource(R.drawable.ic_lock_press);
        unlockBtn.setImageResource(R.drawable.ic_unlock_second_size);
        lockMessage.setText(getResources().getString(R.string.ongoingMission_lockPressed));
    }

    /**
     * Releases the UI first, then maps central_lock "locked" or "unlocked" to the button images. A
     * null or any other value leaves the images as they were.
     */
    public void lockStateSuccess(VehicleState vehicleState) {
        attemptFinished();
        if(vehicleState.central_lock != null) {
            if (vehicleState.central_lock.equals("locked")) {
                setLockedState();
            } else if (vehicleState.central_lock.equals("unlocked")) {
                setUnlockedState();
            }
        }
    }

    @OnClick(R.id.finishMissionButton)
    public void setFinishMissionEvent() {
        // The countdown stops before the controller runs its checkout check.
        onCancelCountDownTimer();
        controller.checkVehicleReadyForCheckout(bookingItem, this);
    }

    @OnClick(R.id.ble_advice)
    public void enableBle() {
        // Does nothing below API 18. With the adapter present and on, it restarts scanning;
        // otherwise it asks the system to enable Bluetooth, and onActivityResult handles the
        // answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bleArrow.setVisibility(View.INVISIBLE);
                bleRefused = false;
                scanLeDevice(true);
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    /**
     * Runs on GATT connect. startAttempt blocks the buttons until the first status broadcast or
     * connected() calls attemptFinished.
     */
    public void authorizing() {
        if(inversDevice != null) {
            Log.i("Authorizing", inversDevice.toString());
        }

        startAttempt();

        bleAdviceText.setText(getResources().getString(R.string.bluetooth_authorizing));
        bleState.setImageDrawable(getResources().getDrawable(R.drawable.bluetooth_blue));
        bleAdvice.setBackgroundColor(getResources().getColor(R.color.car2ShareGreen));
        bleIcon.setColorFilter(getResources().getColor(R.color.car2ShareGreen));
    }

    /**
     * Expects bluetoothAdapter to be set. Its callers, onStart and connected(false), only reach it
     * after initInversBle has run under the same Invers and BLE conditions.
     */
    private void checkBleState() {
        if (!bluetoothAdapter.isEnabled()) {
            bleAdviceText.setText(getResources().getString(R.string.bluetooth_bluetoothOff));
            bleIcon.setColorFilter(getResources().getColor(R.color.car2ShareBlue));
            bleAdvice.setBackgroundColor(getResources().getColor(R.color.car2ShareBlue));
            bleArrow.setVisibility(View.VISIBLE);

            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    public void connected(Boolean state) {
        // Connecting stops the scan and losing the link restarts it. On loss, scanLeDevice(true)
        // sets the "scanning" text first, and the branch below keeps that text unless
        // checkBleState finds Bluetooth off.
        scanLeDevice(!state);

        // Writing this shared flag switches the lock and unlock handlers between BLE and web.
        controller.bleConnected = state;

        Log.i("Connected", state.toString());
        attemptFinished();

        if (state) {
            bleAdviceText.setText(getResources().getString(R.string.bluetooth_connected) +
                    bookingItem.vehicle.numberPlate);
            bleState.setImageDrawable(getResources().getDrawable(R.drawable.bluetooth_blue));
            bleAdvice.setBackgroundColor(getResources().getColor(R.color.car2ShareGreen));
            bleIcon.setColorFilter(getResources().getColor(R.color.car2ShareGreen));
        }
        else  {
            // The wifi icon signals that actions now go over the web path until a new connection
            // is made.
            bleState.setImageDrawable(getResources().getDrawable(R.drawable.wifi_blue));
            bleIcon.setColorFilter(getResources().getColor(R.color.car2ShareBlue));
            bleAdvice.setBackgroundColor(getResources().getColor(R.color.car2ShareBlue));

            checkBleState();
        }
    }

    public void initBleReceiver() {
        // The BLE chain runs in this order: GATT connected shows authorizing, services discovered
        // starts indications, and indications initialized starts authentication with the booking
        // token. The first status broadcast then marks the link connected and feeds vehicle
        // status. Card broadcasts feed the card status, and a debug broadcast that interprets to a
        // non-null error releases the UI and is logged.
        boolean inversBooking = controller.keyExchangeTypeForBooking(bookingItem).equals("Invers");
        if (inversBooking && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            mGattUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Exceptions thrown while handling one broadcast are printed and swallowed, so
                    // the receiver keeps handling the broadcasts that follow.
                    try {
                        final String action = intent.getAction();

                        if (Constants.ACTION_GATT_CONNECTED.equals(action)) {
                            authorizing();
                        } else if (Constants.ACTION_GATT_DISCONNECTED.equals(action)) {
                            connected(false);
                        } else if (Constants.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                            mBluetoothLeService.initializeIndications();
                        } else if (Constants.ACTION_INDICATIONS_INITIALIZED.equals(action)) {
                            mBluetoothLeService.startAuthentication(
                                    bookingItem.booking.extended.Invers.bluetoothtoken.token);
                        } else if (Constants.ACTION_STATUS_1_AVAILABLE.equals(action)) {
                            final byte[] data = intent.getByteArrayExtra(Constants.EXTRA_DATA);

                            // The check makes connected(true) run only once per connection, even
                            // though status broadcasts keep arriving.
                            if (!controller.bleConnected) {
                                connected(true);
                            }

                            controller.updateVehicleStatus(data);
                            attemptFinished();
                        } else if (Constants.CARD_MONITORING_AVAILABLE.equals(action)) {
                            final byte[] data = intent.getByteArrayExtra(Constants.EXTRA_DATA);

                            controller.updateCardStatus(data);
                        } else if (Constants.ACTION_DEBUG_AVAILABLE.equals(action)) {
                            final byte[] data = intent.getByteArrayExtra(Constants.EXTRA_DATA);
                            String errorText = Tools.interpretError(data);

                            if (errorText != null) {
                                attemptFinished();

                                Answers.getInstance().logCustom(new CustomEvent("Ble Error")
                                        .putCustomAttribute("Booking", bookingItem.booking._id)
                                        .putCustomAttribute("Error", errorText));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            mServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName componentName, IBinder service) {
                    mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
                    // If the service fails to initialize, the whole activity is closed.
                    if (!mBluetoothLeService.initialize()) {
                        Log.e("Init failure", "Unable to initialize Bluetooth");
                        finish();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // Clearing the flag makes the next lock or unlock go over the web.
                    controller.bleConnected = false;
                    mBluetoothLeService = null;
                }
            };

            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            // BIND_AUTO_CREATE creates the service if needed. Binding is asynchronous, so
            // mBluetoothLeService stays null until onServiceConnected runs.
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            registerReceiver(mGattUpdateReceiver, Constants.makeGattUpdateIntentFilter());
        }
    }

    public void initInversBle() {
        boolean inversBooking = controller.keyExchangeTypeForBooking(bookingItem).equals("Invers");

        if (inversBooking && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    // Scan results arrive off the main thread. Posting to the UI thread keeps
                    // inversDevice, bleConnected and the service access on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The device is matched when its advertised name equals the vehicle's
                            // deviceId. Until a status broadcast sets bleConnected, each matching
                            // scan result calls connect again.
                            if(bookingItem.vehicle.extended.Invers.deviceId.equals(device.getName()) &&
                                    !controller.bleConnected) {
                                inversDevice = device;

                                // If the service is not yet bound or the booking has no bluetooth
                                // token, the device is only remembered and no connection is made.
                                if(mBluetoothLeService != null &&
                                        bookingItem.booking.extended.Invers.bluetoothtoken != null) {
                                    mBluetoothLeService.connect(inversDevice);
                                }
                            }
                        }
                    });
                }
            };

            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();

            mHandler = new Handler();

            // The controller outlives this activity, so its flag is reset before every new scan.
            controller.bleConnected = false;

            // If Bluetooth is off there is no scan here. checkBleState, called next in onStart,
            // asks the user to enable it, and onActivityResult then starts the scan.
            if(bluetoothAdapter.isEnabled()) {
                bleArrow.setVisibility(View.INVISIBLE);
                scanLeDevice(true);
            }
        } else {
            bleAdviceText.setText(getResources().getString(R.string.bluetooth_missing));
            bleArrow.setVisibility(View.INVISIBLE);
        }
    }

    private void scanLeDevice(final boolean enable) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && bluetoothAdapter != null) {
            if (enable) {
                // Clearing the device keeps a stale match from a previous scan from being reused.
                inversDevice = null;

                bleAdviceText.setText(getResources().getString(R.string.bluetooth_scanning));
                bluetoothAdapter.startLeScan(leScanCallback);
            } else {
                // stopLeScan needs the same callback instance that startLeScan received, which the
                // shared leScanCallback field provides.
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
    }

    /**
     * Stop BLE when closing the app
     */
    @Override
    protected void onStop() {
        // Also called directly from the navigation methods and from onBackPressed, so it can run
        // twice. Each step is therefore null-checked or wrapped in try/catch, for example when
        // unregistering an already unregistered receiver.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        // The null check covers the invalid-booking path from onCreate, where onStop runs with no
        // booking loaded.
        boolean inversBooking = bookingItem != null && controller.keyExchangeTypeForBooking(bookingItem).equals("Invers");
        if (inversBooking && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            scanLeDevice(false);
        }

        if(mGattUpdateReceiver != null) {
            try {
                unregisterReceiver(mGattUpdateReceiver);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(mServiceConnection != null) {
            try {
                unbindService(mServiceConnection);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // The shared flag is cleared before disconnecting, so any handler that runs afterwards
        // sees the web path.
        if(mBluetoothLeService != null && controller.bleConnected) {
            try {
                controller.bleConnected = false;
                mBluetoothLeService.disconnect();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        super.onStop();
    }

    @Override
    protected void onStart() {
        // Connects on every start; onStop disconnects.
        mGoogleApiClient.connect();

        boolean inversBooking = controller.keyExchangeTypeForBooking(bookingItem).equals("Invers");
        // Once Bluetooth has been refused, a restart skips the whole BLE setup. The order is
        // fixed: bind the service and register the receiver, then set up scanning, then check
        // whether Bluetooth is on.
        if (inversBooking && !bleRefused && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            initBleReceiver();
            initInversBle();
            checkBleState();
        }

        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. The direct onStop then releases
        // resources right away, and the lifecycle onStop repeats that later.
        super.onBackPressed();
        try {
            onStop();
        } catch(Exception e) {e.printStackTrace();}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            // On cancel, the banner keeps its Bluetooth-off state and later actions use the web
            // path. Any other result hides the arrow and starts scanning.
            if (resultCode == RESULT_CANCELED) {
                bleRefused = true;
                Answers.getInstance().logCustom(new CustomEvent("Ble Refused")
                        .putCustomAttribute("Booking", bookingItem.booking._id));
            } else {
                bleArrow.setVisibility(View.INVISIBLE);
                bleRefused = false;
                scanLeDevice(true);

                Answers.getInstance().logCustom(new CustomEvent("Ble Accepted")
                        .putCustomAttribute("Booking", bookingItem.booking._id));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void buildGoogleApiClient() {
        // Registers this activity for both connection callbacks. The client is built here but not
        // connected.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Caches the last known location once permission is granted. webUnlock reads the location
        // again anyway.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(this, permissions, REQUEST_ENABLE_GPS);
        } else {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once, with no delay or retry limit.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the failure. webUnlock then finds the client disconnected and sends 0.0/0.0.
        Answers.getInstance().logCustom(new CustomEvent("GPS failed")
                .putCustomAttribute("Booking", bookingItem.booking._id)
                .putCustomAttribute("Error Code", connectionResult.getErrorCode()));
    }

    // MyCount setup
    public MyCount getCountDownTimer() {
        // Counts down the milliseconds that getDurationMillis returns for the booking end. The 1
        // ms interval makes onTick fire far more often than the displayed digits change.
        return new MyCount(ISO8601DateParser.getDurationMillis(bookingItem.booking.endDate), 1, this);
    }

    public void onStartCountDownTimer() {
        // A non-positive duration starts no timer and turns the text red right away, as onFinish
        // would.
        if (ISO8601DateParser.getDurationMillis(bookingItem.booking.endDate) > 0) {
            myCount = getCountDownTimer();
            myCount.start();
        } else {
            countDownTimer.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.car2ShareRed));
        }
    }

    public void onCancelCountDownTimer() {
        // Cancels the countdown that onStartCountDownTimer started, if any.
        if (myCount != null) {
            myCount.cancel();
        }
    }

    // countdowntimer is an abstract class, so extend it and fill in methods
    public static class MyCount extends CountDownTimer {

        /**
         * Must be an OngoingActivity, because onTick and onFinish cast it to one to reach the
         * countDownTimer view.
         */
        public Context context;

        public MyCount(long millisInFuture, long countDownInterval, Context context) {
            super(millisInFuture, countDownInterval);
            this.context = context;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each unit is taken as the whole count minus the larger unit already shown. For
            // example, 3,723,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3723 - 3720 = 3 seconds.
            if (TimeUnit.MILLISECONDS.toDays(millisUntilFinished)  == 0) {
                String countDownText = String.format(context.getResources().getString(R.string.countdown_timer_HHMMSS),
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                );

                OngoingActivity activity = (OngoingActivity) context;
                activity.countDownTimer.setText(countDownText);
            } else {
                // From one day upward, minutes replace seconds. For example, 90,000,000 ms gives 1
                // day, 25 - 24 = 1 hour and 1500 - 1500 = 0 minutes.
                String countDownText = String.format(context.getResources().getString(R.string.countdown_timer_DDHHMM),
                        TimeUnit.MILLISECONDS.toDays(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished) -
                                TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
                );

                OngoingActivity activity = (OngoingActivity) context;
                activity.countDownTimer.setText(countDownText);
            }
        }

        @Override
        public void onFinish() {
            OngoingActivity activity = (OngoingActivity) context;
            // Only the colour changes; the text keeps the last value that onTick wrote.
            activity.countDownTimer.setTextColor(ContextCompat.getColor(context, R.color.car2ShareRed));
        }
    }
}
