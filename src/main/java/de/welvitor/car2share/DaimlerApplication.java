package de.welvitor.car2share;

import android.app.Application;

import de.welvitor.car2share.models.Booking;
import de.welvitor.car2share.models.GasolineCard;
import de.welvitor.car2share.models.Locations;
import de.welvitor.car2share.models.User;
import de.welvitor.car2share.models.Vehicles;

import java.util.ArrayList;
import java.util.List;

/**
 * The manifest's application. It holds the five core lists that DataManager loads and joins; they
 * are empty until the first load.
 */
public class DaimlerApplication extends Application {
    public List<Booking> bookingList = new ArrayList<>();
    public List<Locations> locationsList = new ArrayList<>();
    public List<Vehicles> vehiclesList = new ArrayList<>();
    public List<User> driversList = new ArrayList<>();
    public List<GasolineCard> gasolineCardList = new ArrayList<>();
}
