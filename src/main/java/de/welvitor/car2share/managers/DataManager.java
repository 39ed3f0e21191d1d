/*
 * Loads the app's core lists from the REST service into the shared application object, then joins
 * them into booking items. getCoreData clears five load flags and fires five asynchronous
 * requests. Each success stores its list, sets its flag and calls getCoreDataFinished, which tells
 * the RequestHandler once all five flags are true, while a failure goes straight to the handler.
 * The filter methods then read the stored lists to pick today's bookings and to choose how a car's
 * key is exchanged.
 */
package de.welvitor.car2share.managers;

import de.welvitor.car2share.DaimlerApplication;
import de.welvitor.car2share.SessionManager.SessionManager;
import de.welvitor.car2share.models.Booking;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.models.GasolineCard;
import de.welvitor.car2share.models.Locations;
import de.welvitor.car2share.models.Token;
import de.welvitor.car2share.models.User;
import de.welvitor.car2share.models.Vehicles;
import de.welvitor.car2share.rest.RestClient;
import de.welvitor.car2share.utils.ISO8601DateParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DataManager {
    private DaimlerApplication daimlerApplication;
    private RequestHandler requestHandler;
    private SessionManager session;
    private RestClient restClient;

    /**
     * These boxed flags start as null and are unboxed in getCoreDataFinished, so getCoreData must
     * reset them before any request callback runs.
     */
    private Boolean loadedBookings, loadedVehicles, loadedLocations, loadedDrivers, loadedGasolineCards;

    public DataManager(DaimlerApplication daimlerApplication) {
        this.daimlerApplication = daimlerApplication;
        this.restClient = new RestClient(daimlerApplication.getApplicationContext());
        this.session = new SessionManager(daimlerApplication.getApplicationContext());
    }

    public void setRequestHandler(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    /**
     * Falls back to "KeyManager" when there is no session token or no matched vehicle. Sekor is
     * tested first, so a company with both features and a vehicle with a non-empty vin gets
     * "Sekor" even if an Invers deviceId is present.
     */
    public String keyExchangeTypeForBooking(BookingItem bookingItem){
        Token token = session.getUserToken();

        if (token == null || bookingItem.vehicle == null) {
            return "KeyManager";
        }

        Token.Company company = token.company;

        // vin is declared as a String, so the instanceof test acts as a null check.
        if (company.features.contains("Sekor") && (bookingItem.vehicle.vin instanceof String) && !bookingItem.vehicle.vin.isEmpty()) {
            return "Sekor";
        } else if (company.features.contains("Invers") && (bookingItem.vehicle.extended.Invers != null) && (bookingItem.vehicle.extended.Invers.deviceId instanceof String) && !bookingItem.vehicle.extended.Invers.deviceId.isEmpty()) {
            return "Invers";
        }
        return "KeyManager";
    }

    //Method to get a combined list containg the whole booking information
    public List<BookingItem> getFilteredBookingList() {
        // Builds one item per booking, in the order of daimlerApplication.bookingList, so index i
        // here matches index i there. A null or empty booking list gives an empty result. The
        // location, vehicle and fuel card lists must already be loaded, because the loops iterate
        // them directly.
        List<BookingItem> bookingList = new ArrayList<>();

        if (daimlerApplication.bookingList != null && daimlerApplication.bookingList.size() != 0) {
            for (Booking booking : daimlerApplication.bookingList) {
                BookingItem bookingListItem = new BookingItem();
                bookingListItem.booking = booking;

                //Match booking startLocation with locationsList
                for (Locations startLocation : daimlerApplication.locationsList) {
                    // No break is used, so if two locations share an id the last one wins, and a
                    // booking with no match keeps a null location.
                    if(startLocation._id.equals(booking.locationStartId)) {
                        bookingListItem.startLocation = startLocation;
                    }
                }

                //Match booking endLocation with locationsList
                for (Locations endLocation : daimlerApplication.locationsList) {
                    if(endLocation._id.equals(booking.locationEndId)) {
                        bookingListItem.endLocation = endLocation;
                    }
                }

                //Match booking vehicleId with vehiclesList _id
                for (Vehicles vehicle : daimlerApplication.vehiclesList) {
                    if(vehicle._id.equals(booking.vehicleId)) {
                        bookingListItem.vehicle = vehicle;
                    }
                }

                //Match booking vehicleId with gasolineCardsList vehicleId
                bookingListItem.gasolineCards = new ArrayList<>();
                for (GasolineCard gasolineCard : daimlerApplication.gasolineCardList) {
                    if(gasolineCard.vehicleId.equals(booking.vehicleId)) {
                        bookingListItem.gasolineCards.add(gasolineCard);
                    }
                }

                bookingList.add(bookingListItem);
            }
        }

        return bookingList;
    }

    /**
     * The five requests run in parallel and may finish in any order; completion is tracked only
     * through the flags.
     */
    public void getCoreData(){
        //Reset load flags and fetch all lists
        loadedBookings = false;
        loadedVehicles = false;
        loadedLocations = false;
        loadedDrivers = false;
        loadedGasolineCards = false;

        getGasolineCardList();
        getBookingList();
        getLocationList();
        getVehicleList();
        getDriverList();
    }

    public void getDriverList() {
        restClient.getRetrofitService().getDrivers(new Callback<ArrayList<User>>() {
            @Override
            public void success(ArrayList<User> driversList, Response response) {
                // Every success handler stores its list on the application object, sets its own
                // flag and then asks whether all five lists have arrived.
                daimlerApplication.driversList = driversList;
                loadedDrivers = true;
                getCoreDataFinished();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure leaves its flag false, so requestSuccess cannot fire in this round,
                // and up to five requestFailed calls may arrive for one getCoreData.
                requestHandler.requestFailed(error);
            }
        });
    }

    public void getLocationList() {
        restClient.getRetrofitService().getLocations(new Callback<ArrayList<Locations>>() {
            @Override
            public void success(ArrayList<Locations> locationsList, Response response) {
                daimlerApplication.locationsList = locationsList;
                loadedLocations = true;
                getCoreDataFinished();
            }

            @Override
            public void failure(RetrofitError error) {
                requestHandler.requestFailed(error);
            }
        });
    }

    public void getVehicleList() {
        restClient.getRetrofitService().getVehicles(buildGetVehiclesUrl(), new Callback<ArrayList<Vehicles>>() {
            @Override
            public void success(ArrayList<Vehicles> vehiclesList, Response response) {
                daimlerApplication.vehiclesList = vehiclesList;
                loadedVehicles = true;
                getCoreDataFinished();
            }

            @Override
            public void failure(RetrofitError error) {
                requestHandler.requestFailed(error);
            }
        });
    }

    /**
     * Returns an empty map when there is no token or the DaimlerRental feature is missing.
     * Otherwise it adds includeRental=true.
     */
    protected Map<String,String> buildGetGasolineCardsUrl() {
        Map<String,String> params = new HashMap<String,String>();
        Token token = session.getUserToken();

        if(token != null) {
            if(token.hasFeature("DaimlerRental")) {
                params.put("includeRental","true");
            }
        }
        return (params);
    }

    public void getGasolineCardList() {
        restClient.getRetrofitService().getGasolineCards(buildGetGasolineCardsUrl(),new Callback<ArrayList<GasolineCard>>() {
            @Override
            public void success(ArrayList<GasolineCard> gasolineCardList, Response response) {
                daimlerApplication.gasolineCardList = gasolineCardList;
                loadedGasolineCards = true;
                getCoreDataFinished();
            }

            @Override
            public void failure(RetrofitError error) {
                requestHandler.requestFailed(error);
            }
        });
    }

    /**
     * Always asks for active vehicles and adds includeRental=true for DaimlerRental companies.
     * Unlike the fuel card builder, it reads the token without a null check, so it expects a
     * stored session token.
     */
    protected Map<String,String> buildGetVehiclesUrl() {
        Map<String,String> params = new HashMap<String,String>();
        Token token = session.getUserToken();

        params.put("active","true");
        if(token.hasFeature("DaimlerRental")) {
            params.put("includeRental","true");
        }
        return (params);
    }
    public void getBookingList() {
        restClient.getRetrofitService().getBookings(buildGetBookingsUrl(), new Callback<ArrayList<Booking>>() {
            @Override
            public void success(ArrayList<Booking> bookingList, Response response) {
                daimlerApplication.bookingList = bookingList;
                loadedBookings = true;
                getCoreDataFinished();

            }

            @Override
            public void failure(RetrofitError error) {
                requestHandler.requestFailed(error);
            }
        });
    }

    /**
     * Restricts the query to the logged-in user's bookings whose state is either created or
     * keyreleased, using indexed $or keys, and sorts them by startDate.
     */
    protected Map<String,String> buildGetBookingsUrl() {
        Map<String,String> params = new HashMap<String,String>();

        params.put("userId",session.getUserToken().user._id);

        params.put("$or[0][state]","created");
        params.put("$or[1][state]","keyreleased");

        params.put("sort[startDate]","1");
        return(params);
    }

    /**
     * Runs after every success, and it signals only when the last of the five flags turns true.
     */
    private void getCoreDataFinished(){
        if(loadedLocations && loadedBookings && loadedVehicles && loadedDrivers && loadedGasolineCards) {
            requestHandler.requestSuccess();
        }
    }

    /**
     * A missing DaimlerVan block or a null disposed value both count as not disposed; only an
     * explicit true returns true.
     */
    public Boolean isDisposedBooking(Booking booking) {
        return ((booking.extended.DaimlerVan != null) && (booking.extended.DaimlerVan.disposed instanceof Boolean)  && booking.extended.DaimlerVan.disposed.equals(true));
    }

    /**
     * Keyreleased bookings are always kept. Created bookings are kept only when startDate lies in
     * the half-open range from the start of today to the start of tomorrow, so one starting
     * exactly at the start of tomorrow is left out. Any other state is dropped. The dates are
     * compared as strings, which orders them in time only when both sides share the same ISO 8601
     * layout.
     */
    public List<BookingItem> retrieveBookingListForDrivers() {
        List<BookingItem> bookingListTemp = new ArrayList<>();
        List<BookingItem> bookingItemList = getFilteredBookingList();

        if(bookingItemList!=null && !bookingItemList.isEmpty()){
            for (int i = 0; i < bookingItemList.size();i++){
                if(bookingItemList.get(i).booking.state.equals("keyreleased")) {
                    bookingListTemp.add(bookingItemList.get(i));
                } else {
                    // This reads the raw booking list by the same index, which works because
                    // getFilteredBookingList keeps one item per booking in order.
                    if (daimlerApplication.bookingList.get(i).state.equals("created")) {
                        if (bookingItemList.get(i).booking.startDate.compareTo(ISO8601DateParser.getStartDayOfToday()) >= 0 && (bookingItemList.get(i).booking.startDate.compareTo(ISO8601DateParser.getStartDayOfTomorrow())< 0)) {
                            bookingListTemp.add(bookingItemList.get(i));
                        }
                    }
                }
            }
        }

        return bookingListTemp;
    }

    /**
     * Keeps only Tiramizoo bookings, with a non-empty login, that are still in the created state,
     * are not disposed and start today, using the same half-open date range as the driver list.
     */
    public List<BookingItem> retrieveDispositionBookingList(){
        List<BookingItem> bookingListTemp = new ArrayList<>();
        List<BookingItem> bookingItemList = getFilteredBookingList();

        if(bookingItemList!=null && !bookingItemList.isEmpty()){
            for (int i = 0; i < bookingItemList.size();i++){
                if (isTiramizooBooking(bookingItemList.get(i))) {
                    if (bookingItemList.get(i).booking.state.equals("created") && !isDisposedBooking(bookingItemList.get(i).booking)) {
                        if (bookingItemList.get(i).booking.startDate.compareTo(ISO8601DateParser.getStartDayOfToday()) >= 0 && (bookingItemList.get(i).booking.startDate.compareTo(ISO8601DateParser.getStartDayOfTomorrow())< 0)) {
                            bookingListTemp.add(bookingItemList.get(i));
                        }
                    }
                }
            }
        }

        return bookingListTemp;
    }

    /**
     * Booking.Extended creates a Tiramizoo object by default, so the null test matters only when
     * the server's JSON sets it to null.
     */
    public Boolean isTiramizooBooking(BookingItem bookingItem) {
        return ((bookingItem.booking.extended.Tiramizoo != null) && (bookingItem.booking.extended.Tiramizoo.login != null) && !bookingItem.booking.extended.Tiramizoo.login.isEmpty());
    }

    /**
     * The company has the Invers feature and the vehicle an Invers block. It needs a token and a
     * matched vehicle. vehicleHasDeviceId adds the device-id test.
     */
    public Boolean InversTypeForBooking(BookingItem bookingItem, Token token) {
        Token.Company company = token.company;
        return company.features.contains("Invers") && (bookingItem.vehicle.extended.Invers != null);
    }

    /**
     * Runs the same test as the Invers branch of keyExchangeTypeForBooking, but without giving
     * Sekor priority and without guarding against a null token or vehicle.
     */
    public Boolean vehicleHasDeviceId(BookingItem bookingItem, Token token) {
        Token.Company company = token.company;
        return company.features.contains("Invers") && (bookingItem.vehicle.extended.Invers != null) && (bookingItem.vehicle.extended.Invers.deviceId instanceof String) && !bookingItem.vehicle.extended.Invers.deviceId.isEmpty();
    }

}
