/*
 * Turns a failed request's error into a user-facing text taken from the app's localized string
 * resources. The error's message is treated as a key and compared against a fixed set of known
 * keys, grouped as connection, reservation, unlock, general API, usage and other errors. The first
 * key that matches selects a string resource. Errors with no message, or with a message that
 * matches no key, fall back to the throwable's own toString() text. Lookups read no shared mutable
 * state, so calls can be repeated in any order.
 */
package de.welvitor.car2share.utils;

import android.content.Context;

import de.welvitor.car2share.R;
import de.welvitor.car2share.models.DaimlerBodyServerError;

/**
 * One instance is bound to the Context it was built with, and each call to getServerErrorMessage
 * resolves strings through that Context.
 */
public class ServerErrorMessage {

    /**
     * Used only to reach getResources(), so returned texts follow that Context's current locale
     * and configuration.
     */
    private Context context;


    /**
     * Built once per instance in the constructor.
     */
    private DaimlerBodyServerError serverErrorBody;

    /**
     * The context is stored as given; it is only dereferenced when a message matches one of the
     * keys.
     */
    public ServerErrorMessage(Context context){
        this.context = context;
        serverErrorBody = new DaimlerBodyServerError();
    }

    /**
     * Return the localized message string for all server error
     */
    public String getServerErrorMessage(Throwable error) {

        // Errors without a message have no key to look up
        if (error.getMessage() == null) {
            // Throwable.toString() with a null message yields just the class name, for example
            // "java.net.SocketTimeoutException", so callers still get a non-null string.
            return error.toString();
        }

        return error.getMessage().equals("authFailed") ? context.getResources().getString(R.string.Invalid_credentials) :
                error.getMessage().equals("Connection_Timeout") ? context.getResources().getString(R.string.Connection_Timeout) :
                        error.getMessage().equals("No_Connection") ? context.getResources().getString(R.string.No_Connection) :
                                error.getMessage().equals("HTTP_CREATED") ? context.getResources().getString(R.string.HTTP_CREATED) :
                                        error.getMessage().equals("HTTP_NO_CONTENT") ? context.getResources().getString(R.string.HTTP_NO_CONTENT) :
                                                error.getMessage().equals("HTTP_INTERNAL_ERROR") ? context.getResources().getString(R.string.HTTP_INTERNAL_ERROR) :

                                                        //---------- +++++++++++++  reservation ++++++++++++++++++-----------------------

                                                        error.getMessage().equals("startDateGtEndDate") ? context.getResources().getString(R.string.startDateGtEndDate) :
                                                                error.getMessage().equals("requiredVehicleId") ? context.getResources().getString(R.string.requiredVehicleId) :
                                                                        error.getMessage().equals("startDateInThePast") ? context.getResources().getString(R.string.startDateInThePast) :
                                                                                error.getMessage().equals("inactiveVehicle") ? context.getResources().getString(R.string.inactiveVehicle) :
                                                                                        error.getMessage().equals("userAlreadyBookedAtThisTime") ? context.getResources().getString(R.string.userAlreadyBookedAtThisTime) :
                                                                                                error.getMessage().equals("notAllowedOnVehicle") ? context.getResources().getString(R.string.notAllowedOnVehicle) :
                                                                                                        error.getMessage().equals("vehicleAlreadyBookedAtThisTime") ? context.getResources().getString(R.string.vehicleAlreadyBookedAtThisTime) :
                                                                                                                error.getMessage().equals("startMileageGtEndMileage") ? context.getResources().getString(R.string.startMileageGtEndMileage) :
                                                                                                                        error.getMessage().equals("wrongState") ? context.getResources().getString(R.string.wrongState) :

                                                        //---------- +++++++++++++  Unlock ++++++++++++++++++-----------------------

                                                                                                                                error.getMessage().equals("keyReleaseNotAllowed24h") ? context.getResources().getString(R.string.keyReleaseNotAllowed24h) :
                                                                                                                                        error.getMessage().equals("keyReleasePrivateNotAllowed15m") ? context.getResources().getString(R.string.keyReleasePrivateNotAllowed15m) :
                                                                                                                                                error.getMessage().equals("keyReleaseNotAllowedOtherBookingInCreatedOrKeyreleasedState") ? context.getResources().getString(R.string.keyReleaseNotAllowedOtherBookingInCreatedOrKeyreleasedState) :


                                                        //----------  ++++++++++++++  General API error messages  ++++++++++++++++++++---------------------------

                                                        error.getMessage().equals("HTTP_BAD_REQUEST") ?context.getResources().getString(R.string.HTTP_BAD_REQUEST):
                                                        error.getMessage().equals("HTTP_ACCESS_DENIED") ? context.getResources().getString(R.string.HTTP_ACCESS_DENIED) :
                                                        error.getMessage().equals("HTTP_FORBIDDEN") ? context.getResources().getString(R.string.HTTP_FORBIDDEN) :
                                                        error.getMessage().equals("HTTP_NOT_FOUND") ? context.getResources().getString(R.string.HTTP_NOT_FOUND) :
                                                        error.getMessage().equals("HTTP_TOKEN_EXPIRED") ? context.getResources().getString(R.string.HTTP_TOKEN_EXPIRED) :
                                                        error.getMessage().equals("HTTP_NOT_MODIFIED") ? context.getResources().getString(R.string.HTTP_NOT_MODIFIED) :
                                                        error.getMessage().equals("permission_error") ? context.getResources().getString(R.string.permission_error) :

                         //---------- +++++++++++++  USAGE ++++++++++++++++++-----------------------

                                                        error.getMessage().equals("USAGE_BEGIN_VALIDATING") ? context.getResources().getString(R.string.USAGE_BEGIN_VALIDATING) :
                                                        error.getMessage().equals("USAGE_BEGIN_FAILED") ? context.getResources().getString(R.string.USAGE_BEGIN_FAILED) :
                                                        error.getMessage().equals("USAGE_BEGIN_FAILED_VEHICLE_HAS_USAGE") ? context.getResources().getString(R.string.USAGE_BEGIN_FAILED_VEHICLE_HAS_USAGE) :
                                                        error.getMessage().equals("USAGE_FINISH_FAILED") ? context.getResources().getString(R.string.USAGE_FINISH_FAILED) :
                                                        error.getMessage().equals("USAGE_FINISH_FAILED_HAS_NO_USAGE") ? context.getResources().getString(R.string.USAGE_FINISH_FAILED_HAS_NO_USAGE) :
                                                        error.getMessage().equals("USAGE_FINISH_FAILED_DOORS_OPEN") ? context.getResources().getString(R.string.USAGE_FINISH_FAILED_DOORS_OPEN) :
                                                        error.getMessage().equals("USAGE_FINISH_FAILED_VEHICLEKEY_MISSING") ? context.getResources().getString(R.string.USAGE_FINISH_FAILED_VEHICLEKEY_MISSING) :
                                                        error.getMessage().equals("USAGE_FINISH_FAILED_DOORS_UNLOCKED") ? context.getResources().getString(R.string.USAGE_FINISH_FAILED_DOORS_UNLOCKED) :
                                                        error.getMessage().equals("USAGE_FINISH_FAILED_PARKINGBREAK_DISENGAGED") ? context.getResources().getString(R.string.USAGE_FINISH_FAILED_PARKINGBREAK_DISENGAGED) :
                                                        error.getMessage().equals("USAGE_FINISH_FAILED_ENGINE_ON") ? context.getResources().getString(R.string.USAGE_FINISH_FAILED_ENGINE_ON) :
                                                        error.getMessage().equals("USAGE_FINISH_FAILED_LIGHT_ON") ? context.getResources().getString(R.string.USAGE_FINISH_FAILED_LIGHT_ON) :
                                                        error.getMessage().equals("USAGE_FINISH_FAILED_FUELCARD_MISSING") ? context.getResources().getString(R.string.USAGE_FINISH_FAILED_FUELCARD_MISSING) :

                                                           //---------- +++++++++++++  OTHERS ++++++++++++++++++-----------------------

                                                         error.getMessage().equals("{\"error\":Device did not respond in time.}") ? context.getResources().getString(R.string.Device_did_not_respond_in_time) :
                                                         error.getMessage().equals("Timeout") ? context.getResources().getString(R.string.Timeout) : //general

                                                        error.toString();

    }
}
