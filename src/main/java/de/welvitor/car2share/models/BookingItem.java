/*
 * One booking joined with its start and end locations, its vehicle and its fuel cards, filled by
 * DataManager.getFilteredBookingList. Fields with no matching record stay null, while
 * gasolineCards is set to a list that may be empty.
 */
package de.welvitor.car2share.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class BookingItem {
    @Expose
    public Booking booking;

    @Expose
    public Locations startLocation;

    @Expose
    public Locations endLocation;

    @Expose
    public Vehicles vehicle;

    @Expose
    public ArrayList<GasolineCard> gasolineCards;
}
