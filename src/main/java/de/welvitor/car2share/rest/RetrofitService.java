/*
 * Declares the server's REST endpoints as Retrofit 1 asynchronous methods. Each returns void and
 * hands either the parsed result or a RetrofitError to its Callback. @Body objects are serialized
 * into the request body, @Path values fill the braces in the URL, and @QueryMap entries become
 * query parameters. The endpoints cover login, user edits and password reset, vehicles, locations,
 * gasoline cards, bookings with their lock, unlock, release, return, state and token actions, and
 * the driver list.
 */
package de.welvitor.car2share.rest;

import de.welvitor.car2share.models.Booking;
import de.welvitor.car2share.models.GasolineCard;
import de.welvitor.car2share.models.Locations;
import de.welvitor.car2share.models.Token;
import de.welvitor.car2share.models.User;
import de.welvitor.car2share.models.VehicleState;
import de.welvitor.car2share.models.Vehicles;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface RetrofitService {
    /**
     * The returned Token carries the logged-in user, which LoginPresenter reads for the session
     * and crash reports.
     */
    @POST("/users/auth")
    void authentification(@Body User user, Callback<Token> cb);

    @PUT("/users/{id}")
    void editUser(@Body User user, @Path("id") String userId, Callback<User> cb);

    /**
     * Multipart means the email is sent as a form part, not as a JSON body.
     */
    @Multipart
    @POST("/users/forgotpassword")
    void forgotPassword(@Part("email") String email, Callback<User> cb);

    @GET("/vehicles")
    void getVehicles(@QueryMap Map<String, String> options, Callback<ArrayList<Vehicles>> cb);

    @GET("/locations")
    void getLocations(Callback<ArrayList<Locations>> cb);

    @GET("/gasolinecards")
    void getGasolineCards(@QueryMap Map<String, String> params, Callback<ArrayList<GasolineCard>> callback);

    @GET("/bookings")
    void getBookings(@QueryMap Map<String, String> userOptions, Callback<ArrayList<Booking>> callback);

    /**
     * Of the booking action endpoints, lock is the only one with no request body; unlock, return,
     * release and bluetoothtoken all send the Booking.
     */
    @PUT("/bookings/{id}/lockvehicle")
    void lockVehicle(@Path("id") String bookingId, Callback<Booking> cb);

    @PUT("/bookings/{id}/unlockvehicle")
    void unlockVehicle(@Body Booking booking, @Path("id") String id, Callback<Booking> cb);

    @PUT("/bookings/{id}/return")
    void finishBooking(@Body Booking booking, @Path("id") String id, Callback<Booking> cb);

    @PUT("/bookings/{id}/release")
    void startBooking(@Body Booking booking, @Path("id") String id, Callback<Booking> cb);

    /**
     * The response is parsed straight into the nested Booking.Extended.Invers.bluetoothtoken type,
     * not into a whole Booking.
     */
    @PUT("/bookings/{id}/bluetoothtoken")
    void createInversToken(@Body Booking booking, @Path("id") String id, Callback<Booking.Extended.Invers.bluetoothtoken> cb);

    @GET("/bookings/{id}/getvehiclestate")
    void getVehicleState(@Path("id") String id, Callback<VehicleState> cb);

    /**
     * Sent as multipart form parts; the bracketed part names address nested fields under
     * extended.DaimlerVan.
     */
    @Multipart
    @PUT("/bookings/{bookingId}")
    void assignBookingDriver(@Path("bookingId") String bookingId, @Part("extended[DaimlerVan][disposed]") Boolean disposed,
                             @Part("extended[DaimlerVan][bookerId]") String bookerId, @Part("userId") String userId, Callback<Booking> cb);

    @GET("/users")
    void getDrivers(Callback<ArrayList<User>> callback);

}
