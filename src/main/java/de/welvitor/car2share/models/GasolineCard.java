/*
 * Fuel card record; its vehicleId links it to a vehicle's _id when bookings are assembled.
 */
package de.welvitor.car2share.models;

import com.google.gson.annotations.Expose;

public class GasolineCard {
    @Expose
    public String _id, brand, number, rfid, pin, expirationDate, vehicleId, comment;
}
