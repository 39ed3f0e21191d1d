/*
 * Runs the app's booking and vehicle workflows from one shared instance that holds the current
 * screen's context. It decodes raw vehicle and card status bytes into a shared VehicleState, sends
 * REST calls through RestClient, and reloads booking data through DataManager. Results are sent
 * back by casting the stored context to a specific activity. A screen must register itself through
 * getInstance before it starts a request, so the callbacks can reach it. If the cast fails, the
 * exception is caught and printed and the callback has no visible effect. Booking items pass
 * between activities as Gson JSON strings under BOOKING_TAG.
 */
package de.welvitor.car2share.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import de.welvitor.car2share.DaimlerApplication;
import de.welvitor.car2share.R;
import de.welvitor.car2share.SessionManager.SessionManager;
import de.welvitor.car2share.activities.views.BookingListActivity;
import de.welvitor.car2share.activities.views.disposition_process.DriverListActivity;
import de.welvitor.car2share.activities.views.key_exchange_process.BookingDetailsDriversActivity;
import de.welvitor.car2share.activities.views.key_exchange_process.CheckOutActivity;
import de.welvitor.car2share.activities.views.key_exchange_process.OngoingActivity;
import de.welvitor.car2share.helpers.DialogManager;
import de.welvitor.car2share.managers.DataManager;
import de.welvitor.car2share.managers.RequestHandler;
import de.welvitor.car2share.models.Booking;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.models.Token;
import de.welvitor.car2share.models.User;
import de.welvitor.car2share.models.VehicleState;
import de.welvitor.car2share.rest.RestClient;
import de.welvitor.car2share.utils.ISO8601DateParser;
import de.welvitor.car2share.utils.ServerErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GeneralController {

    /**
     * Intent extra key for a BookingItem serialized as JSON; onGoToBookingDetailsDriverActivity
     * writes it and getBookingItem reads it back.
     */
    public static final String BOOKING_TAG = "bookingItem";
    /**
     * When true, checkVehicleReadyForCheckout trusts the locally decoded vehicleState and skips
     * the server query; nothing in this class sets it.
     */
    public boolean bleConnected = false;
    /**
     * Updated in place by updateVehicleStatus and updateCardStatus; a field whose status byte
     * matches neither known code keeps its previous value.
     */
    public VehicleState vehicleState = new VehicleState();
    private static GeneralController instance;
    /**
     * Replaced on every getInstance call, so a callback acts on whichever context registered last,
     * not necessarily the one that started the request.
     */
    private Context context;
    private SessionManager session;
    private DataManager dataManager;
    private RestClient restClient;
    private DialogManager dialogManager;
    /**
     * Null until getConflictBookingList succeeds; bookingHasConflict treats null and empty the
     * same way.
     */
    private List<Booking> bookingConflictList;

    /**
     * The application context must be the app's own Application subclass, or the cast throws
     * ClassCastException; all collaborators are built from the context given here.
     */
    public GeneralController(Context context) {
        this.dialogManager = new DialogManager(context);
        this.dataManager = new DataManager((DaimlerApplication) context.getApplicationContext());
        this.context = context;
        this.restClient = new RestClient(context);
        this.session = new SessionManager(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Synchronized so two concurrent first calls cannot create two instances; later calls only
     * swap the context, and the collaborators keep the context from the first call.
     */
    public static synchronized GeneralController getInstance(Context context) {
        if (instance == null) {
            instance = new GeneralController(context);
        } else {
            instance.setContext(context);
        }
        return instance;
    }

    /**
     * Reads indices 0, 1, 3, 4 and 5, so the array needs at least six bytes or an
     * ArrayIndexOutOfBoundsException is thrown. In each position 0x02 and 0x01 select the two
     * states; for example, {0x02, 0x01, x, 0x02, 0x01, 0x01} gives ignition on, central lock
     * locked, doors opened, windows closed and lights off. The updated state is then pushed to the
     * ongoing-trip screen.
     */
    public void updateVehicleStatus(byte[] rawState) {
        if (rawState[0] == (byte) 0x02)
        {
            vehicleState.ignition = "on";
        }
        else if (rawState[0] == (byte) 0x01)
        {
            vehicleState.ignition = "off";
        }

        if (rawState[1] == (byte) 0x02)
        {
            vehicleState.central_lock = "unlocked";
        }
        else if (rawState[1] == (byte) 0x01)
        {
            vehicleState.central_lock = "locked";
        }

        if (rawState[3] == (byte) 0x02)
        {
            vehicleState.doors = "opened";
        }
        else if (rawState[3] == (byte) 0x01)
        {
            vehicleState.doors = "closed";
        }

        if (rawState[4] == (byte) 0x02)
        {
            vehicleState.windows = "open";
        }
        else if (rawState[4] == (byte) 0x01)
        {
            vehicleState.windows = "closed";
        }

        if (rawState[5] == (byte) 0x02)
        {
            vehicleState.lights = "on";
        }
        else if (rawState[5] == (byte) 0x01)
        {
            vehicleState.lights = "off";
        }

        // If the current context is not an OngoingActivity, the cast throws and the exception is
        // printed; the decoded state is still kept in vehicleState.
        try{
            ((OngoingActivity) context).lockStateSuccess(vehicleState);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs at least three bytes: index 0 sets the key fob, and indices 1 and 2 write
     * rfid_tag_states under keys 1 and 2. Unlike updateVehicleStatus, it notifies no screen.
     */
    public void updateCardStatus(byte[] rawState) {
        if (rawState[0] == (byte) 0x02) { vehicleState.keyfob = "in"; }
        else if (rawState[0] == (byte) 0x01) { vehicleState.keyfob = "out"; }

        if (rawState[1] == (byte) 0x02) { vehicleState.rfid_tag_states.put(1, "in"); }
        else if (rawState[1] == (byte) 0x01) { vehicleState.rfid_tag_states.put(1, "out"); }

        if (rawState[2] == (byte) 0x02) { vehicleState.rfid_tag_states.put(2, "in"); }
        else if (rawState[2] == (byte) 0x01) { vehicleState.rfid_tag_states.put(2, "out"); }
    }

    /**
     * Returns null when the intent has no extras; otherwise the extra is turned into a string and
     * parsed by Gson into a BookingItem.
     */
    public BookingItem getBookingItem(Intent intent) {
        BookingItem bookingItem = null;
        Bundle b = intent.getExtras();
        if (b != null) {
            bookingItem = new Gson().fromJson(String.valueOf(b.get(GeneralController.BOOKING_TAG)),
                    BookingItem.class);
        }
        return bookingItem;
    }

    /**
     * On success it shows a dialog whose button triggers a data refresh and navigation. On failure
     * it shows the message from ServerErrorHandler; any exception inside the failure path is
     * printed.
     */
    public void assignBookingDriver(Booking booking, Boolean isDisponent, String bookerId, String userId){
        restClient.getRetrofitService().assignBookingDriver(booking._id, isDisponent, bookerId, userId, new Callback<Booking>() {
            @Override
            public void success(Booking booking, Response response) {
                buildAssignBookingSuccessMessage();
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    String message = ServerErrorHandler.handleError(error, context);
                    buildAssignBookingErrorMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates its own DataManager so this request's handler is set on a separate instance rather
     * than on the shared dataManager field. On success it moves DriverListActivity on to the
     * booking list; on failure it passes the decoded message to that screen.
     */
    public void getRefreshDispositionBookingList() {
        DataManager dataManager = new DataManager((DaimlerApplication) context.getApplicationContext());
        dataManager.setRequestHandler(new RequestHandler() {
            @Override
            public void requestSuccess() {
                try {
                    ((DriverListActivity) context).onGoToBookingListActivity();
                }catch( Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailed(RetrofitError error) {
                try {
                    String message = ServerErrorHandler.handleError(error, context);
                    ((DriverListActivity) context).onGetDataFailure(message);
                }catch( Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Must come after setRequestHandler so the outcome reaches the handler registered above.
        dataManager.getCoreData();
    }

    /**
     * After core data reloads, it looks the booking up again with getRefreshBookingItem before
     * opening the ongoing screen. That lookup reads the shared dataManager field, not the local
     * instance that fetched the data.
     */
    public void getRefreshBookingList(BookingItem bookingItem) {
        DataManager dataManager = new DataManager((DaimlerApplication) context.getApplicationContext());
        dataManager.setRequestHandler(new RequestHandler() {
            @Override
            public void requestSuccess() {
                try {
                    BookingItem bookingRefresh = getRefreshBookingItem(bookingItem);
                    ((BookingDetailsDriversActivity) context).onGoToOngoingActivity(bookingRefresh);
                }
                catch( Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailed(RetrofitError error) {
                try {
                    String errorMessage = ServerErrorHandler.handleError(error, context);
                    ((BookingDetailsDriversActivity) context).buildErrorMessage(errorMessage);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        dataManager.getCoreData();
    }

    /**
     * Both outcomes stop the checkout loading animation first, then either open the completion
     * screen or show an error dialog through onSendRequestFailed.
     */
    public void getRefreshFinishedBookingList() {
        DataManager dataManager = new DataManager((DaimlerApplication) context.getApplicationContext());
        dataManager.setRequestHandler(new RequestHandler() {
            @Override
            public void requestSuccess() {
                try {
                    ((CheckOutActivity) context).stopLoadingAnim();
                    ((CheckOutActivity) context).onMissionAccomplishedActivity();
                }catch( Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailed(RetrofitError error) {
                try {
                    ((CheckOutActivity) context).stopLoadingAnim();
                    String errorMessage = ServerErrorHandler.handleError(error, context);
                    onSendRequestFailed(errorMessage, context);
                }catch ( Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Catches exceptions thrown synchronously while the request is being started, which the
        // handler above would not see.
        try{
            dataManager.getCoreData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an error dialog with a single accept button; it is bound to the current context, so it
     * appears on whichever screen registered last.
     */
    public void buildAssignBookingErrorMessage(String message){
        new MaterialDialog.Builder(this.context)
                .title(context.getResources().getString(R.string.error))
                .content(message)
                .positiveText(context.getResources().getString(R.string.accept_message))
                .positiveColorRes(R.color.car2ShareGreen)
                .show();
    }

    /**
     * autoDismiss is false and cancelable is false, so the dialog closes only through onPositive.
     * That method starts the disposition refresh and then dismisses the dialog.
     */
    public void buildAssignBookingSuccessMessage()
    {
        new MaterialDialog.Builder(this.context)
                .title(context.getResources().getString(R.string.booking_success_title))
                .content(context.getResources().getString(R.string.booking_success_message))
                .autoDismiss(false)
                .cancelable(false)
                .positiveText(context.getResources().getString(R.string.accept_message))
                .positiveColorRes(R.color.car2ShareGreen)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        getRefreshDispositionBookingList();
                        dialog.dismiss();
                        super.onPositive(dialog);
                    }
                })
                .show();
    }

    /**
     * True when the logged-in user's id equals booking.userId; a null token or null user throws
     * NullPointerException.
     */
    public Boolean isDisponent(Booking booking){
        Token token = session.getUserToken();
        return (token.user._id.equals(booking.userId)) ? true : false;
    }

    /**
     * Stamps the current UTC time in ISO-8601 as the start date on the local booking before
     * sending it. On success the item takes the server's booking, and data is reloaded so the next
     * screen gets the refreshed item.
     */
    public void startMission(final BookingItem bookingItem) {
        bookingItem.booking.startDate = ISO8601DateParser.getCurrentUTCDateTime();
        restClient.getRetrofitService()
                .startBooking(bookingItem.booking, bookingItem.booking._id, new Callback<Booking>() {
                    @Override
                    public void success(Booking updatedBooking, Response response) {
                        bookingItem.booking = updatedBooking;
                        getRefreshBookingList(bookingItem);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        try {
                            String errorMessage = ServerErrorHandler.handleError(error, context);
                            ((BookingDetailsDriversActivity) context)
                                    .buildErrorMessage(errorMessage);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    public String keyExchangeTypeForBooking(BookingItem myNextBooking) {
        return dataManager.keyExchangeTypeForBooking(myNextBooking);
    }

    /**
     * Linear scan by booking id over the shared filtered list. With no match, the argument is
     * returned unchanged. With duplicate ids the last match wins; for ids [a, b, a], the item at
     * index 2 is returned.
     */
    public BookingItem getRefreshBookingItem(BookingItem bookingItem){
        List<BookingItem> bookingItemList = dataManager.getFilteredBookingList();
        for (int i = 0; i < bookingItemList.size(); i++) {
            if (bookingItemList.get(i).booking._id.equals(bookingItem.booking._id)) {
                bookingItem = bookingItemList.get(i);
            }
        }
        return bookingItem;
    }

    /**
     * Uses the context passed in rather than the field, so results reach the screen that asked.
     * Both outcomes call attemptFinished first.
     */
    public void unlockVehicle(final BookingItem bookingItem, final Context context) {
        restClient.getRetrofitService()
                .unlockVehicle(bookingItem.booking, bookingItem.booking._id,
                        new Callback<Booking>() {
                            @Override
                            public void success(Booking booking, Response response) {
                                try{
                                    ((OngoingActivity) context).attemptFinished();
                                    ((OngoingActivity) context).setUnlockedState();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                try{
                                    ((OngoingActivity) context).attemptFinished();
                                    String errorMessage = ServerErrorHandler.handleError(error, context);
                                    // The too-far case is recognized by comparing the decoded
                                    // message with the localized title string; a match shows the
                                    // dedicated dialog instead of the generic error.
                                    if (errorMessage.equals(context.getResources().getString(R.string.too_far_from_vehicle_title))) {
                                        ((OngoingActivity) context).buildTooFarFromVehicleMessage();
                                        return;
                                    }
                                    else {
                                        ((OngoingActivity) context).buildErrorMessage(errorMessage);
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    /**
     * With a BLE connection, it decides from the locally decoded vehicleState with no attempt
     * indicator. Otherwise it wraps a server query in startAttempt and attemptFinished. Either
     * way, safeToFinish picks between the checkout screen and the close-the-car dialog.
     */
    public void checkVehicleReadyForCheckout(final BookingItem bookingItem, final Context context) {
        if (bleConnected) {
            if (vehicleState.safeToFinish(bookingItem))
            {
                ((OngoingActivity) context).onGoToCheckOutActivity();
            }
            else
            {
                ((OngoingActivity) context).buildCloseCarMessage(vehicleState);
            }
        }
        else {
            ((OngoingActivity) context).startAttempt();
            // The vehicleState parameter of success shadows the field, so server state decides
            // only this check and is not stored.
            restClient.getRetrofitService().getVehicleState(bookingItem.booking._id, new Callback<VehicleState>() {
                @Override
                public void success(VehicleState vehicleState, Response response) {
                    try {
                        ((OngoingActivity) context).attemptFinished();
                        if (vehicleState.safeToFinish(bookingItem)) {
                            ((OngoingActivity) context).onGoToCheckOutActivity();
                        } else {
                            ((OngoingActivity) context).buildCloseCarMessage(vehicleState);
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    try{
                        String errorMessage = ServerErrorHandler.handleError(error, context);
                        ((OngoingActivity) context).attemptFinished();
                        ((OngoingActivity) context).buildErrorMessage(errorMessage);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Works in two steps: it fetches the server state, then sends the lock command only if
     * safeToLock passes; otherwise it shows what to prepare. attemptFinished runs after the state
     * response and again after the lock response.
     */
    public void lockVehicle(final BookingItem bookingItem, final Context context) {
        restClient.getRetrofitService().getVehicleState(bookingItem.booking._id, new Callback<VehicleState>() {
            @Override
            public void success(VehicleState vehicleState, Response response) {
                try{
                    ((OngoingActivity) context).attemptFinished();
                    if (vehicleState.safeToLock()) {
                        restClient.getRetrofitService()
                                .lockVehicle(bookingItem.booking._id,
                                        new Callback<Booking>() {
                                            @Override
                                            public void success(Booking booking, Response response) {
                                                try{
                                                    ((OngoingActivity) context).attemptFinished();
                                                    ((OngoingActivity) context).setLockedState();
                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                try{
                                                    String message = ServerErrorHandler.handleError(error, context);
                                                    ((OngoingActivity) context).attemptFinished();
                                                    ((OngoingActivity) context).buildErrorMessage(message);
                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                }                                            }
                                        });
                    } else {
                        ((OngoingActivity) context).buildPrepareForCloseMessage(vehicleState);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void failure(RetrofitError error) {
                try{
                    String message = ServerErrorHandler.handleError(error, context);
                    ((OngoingActivity) context).attemptFinished();
                    ((OngoingActivity) context).buildErrorMessage(message);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null message shows no dialog, so callers can pass the decoded error through without
     * checking it.
     */
    public void onSendRequestFailed(String message, Context context) {
        if (message != null) {
            dialogManager.confirmDialog(context.getResources().getString(R.string.error), message);
        }
    }

    /**
     * Stamps the current UTC end date on the local booking before sending it. Success reloads
     * data, and getRefreshFinishedBookingList then navigates. Failure stops the loading animation
     * and shows the error.
     */
    public void finishTrip(BookingItem bookingItem) {
        bookingItem.booking.endDate = ISO8601DateParser.getCurrentUTCDateTime();
        restClient.getRetrofitService()
                .finishBooking(bookingItem.booking, bookingItem.booking._id, new Callback<Booking>() {
                    @Override
                    public void success(Booking booking, Response response) {
                        getRefreshFinishedBookingList();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        try {
                            String message = ServerErrorHandler.handleError(error, context);
                            ((CheckOutActivity) context).stopLoadingAnim();
                            onSendRequestFailed(message, context);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns null when the intent has no extras or the key is absent.
     */
    public String getExtrasValue(Intent intent){
        String DAIMLER_TAG = "daimlerCode";
        String daimlerCode = null;
        Bundle b = intent.getExtras();
        if (b != null) {
            daimlerCode = b.getString(DAIMLER_TAG);
        }
        return daimlerCode;
    }

    public List<Booking> getBookingConflictList(){
        return this.bookingConflictList;
    }

    public void setBookingConflictList(List<Booking> bookingConflictList){
        this.bookingConflictList = bookingConflictList;
    }

    /**
     * The stored list is set before navigating, so the details screen can call bookingHasConflict
     * on it. The failure path has no try/catch, unlike the other callbacks.
     */
    public void getConflictBookingList(final BookingItem bookingItem){
        restClient.getRetrofitService().getBookings(this.buildGetConflictBookingsUrl(bookingItem.vehicle._id), new Callback<ArrayList<Booking>>() {
            @Override
            public void success(ArrayList<Booking> bookingList, Response response) {
                setBookingConflictList(bookingList);
                onGoToBookingDetailsDriverActivity(bookingItem);
            }

            @Override
            public void failure(RetrofitError error) {
                String message = ServerErrorHandler.handleError(error, context);
                onSendRequestFailed(message, context);
            }
        });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the details
     * screen in the task. The item travels as JSON that getBookingItem parses.
     */
    public void onGoToBookingDetailsDriverActivity(BookingItem bookingItem) {
        Intent intent = new Intent(context, BookingDetailsDriversActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BOOKING_TAG, new Gson().toJson(bookingItem));
        context.startActivity(intent);
    }

    /**
     * Builds query parameters, not a URL string. For vehicleId "v1" it yields {state=keyreleased,
     * vehicleId=v1, sort[startDate]=1}: bookings of that vehicle in that state, sorted on
     * startDate.
     */
    public Map<String, String> buildGetConflictBookingsUrl(String vehicleId) {
        Map<String, String> params = new HashMap<>();
        params.put("state", "keyreleased");
        params.put("vehicleId", vehicleId);
        params.put("sort[startDate]","1");
        return params;
    }

    /**
     * Checks only the first stored booking. There is a conflict when its vehicleId equals the
     * item's vehicle id and its state is keyreleased. The vehicle check rejects a list left over
     * from another vehicle's query.
     */
    public Boolean bookingHasConflict(BookingItem bookingItem){
        List<Booking> bookingList = this.getBookingConflictList();
        if ((bookingList != null) && (bookingList.size() > 0)) {
            return (bookingList.get(0).vehicleId.equals(bookingItem.vehicle._id) && bookingList.get(0).state.equals("keyreleased")) ? true : false;
        }
        return false;
    }

    public List<BookingItem> retrieveDispositionBookingList(){
        return this.dataManager.retrieveDispositionBookingList();
    }

    public List<BookingItem> retrieveBookingListForDrivers(){
        return this.dataManager.retrieveBookingListForDrivers();
    }

    /**
     * Success notifies BookingListActivity through userEdited only. Failure calls attemptFinished
     * and then shows the decoded error.
     */
    public void editUser(User user) {
        restClient.getRetrofitService()
                .editUser(user, user._id,
                        new Callback<User>() {
                            @Override
                            public void success(User user, Response response) {
                                try {
                                    ((BookingListActivity) context).userEdited();
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                try{
                                    ((BookingListActivity) context).attemptFinished();
                                    String errorMessage = ServerErrorHandler.handleError(error, context);
                                    onSendRequestFailed(errorMessage, context);
                                }
                                catch ( Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    /**
     * True only when the token user's permission list is non-null, non-empty and contains the one
     * permission string checked here.
     */
    public Boolean isDaimlerDisponent(){
        Token token = session.getUserToken();
        ArrayList<String> permissionList = token.user.permissions;
        return ((permissionList != null) && !permissionList.isEmpty()) && permissionList.contains("daimlerDisponent") ? true : false;
    }

    /**
     * Passes the current session token to DataManager along with the item.
     */
    public Boolean InversTypeForBooking(BookingItem bookingItem) {
        Token token = session.getUserToken();
        return dataManager.InversTypeForBooking(bookingItem, token);
    }

    /**
     * Passes the current session token to DataManager along with the item.
     */
    public Boolean vehicleHasDeviceId(BookingItem bookingItem) {
        Token token = session.getUserToken();
        return dataManager.vehicleHasDeviceId(bookingItem, token);
    }

    /**
     * Starts the loading animation synchronously before the request. Success hands the fetched
     * state to the checkout screen; failure only stops the animation and shows no message.
     */
    public void getVehicleStateForReturn(final BookingItem bookingItem)
    {
        ((CheckOutActivity) context).startLoadingAnim();
        restClient.getRetrofitService().getVehicleState(bookingItem.booking._id, new Callback<VehicleState>() {
            @Override
            public void success(VehicleState vehicleState, Response response) {
                try {
                    ((CheckOutActivity) context).stopLoadingAnim();
                    ((CheckOutActivity) context).vehicleStateRetrieved(vehicleState);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try{
                    ((CheckOutActivity) context).stopLoadingAnim();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
