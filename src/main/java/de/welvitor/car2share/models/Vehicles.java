/*
 * Vehicle record that bookings reference by _id. DataManager reads vin to choose Sekor key
 * exchange and extended.Invers.deviceId for Invers. Invers is not created up front, so it stays
 * null unless the JSON carries it, and DataManager checks it before reading deviceId.
 */
package de.welvitor.car2share.models;

import com.google.gson.annotations.Expose;

public class Vehicles {

    public static class Extended {
        public static class Invers {
            @Expose
            public String deviceId;
        }

        @Expose
        public Invers Invers;
    }

    @Expose
    public String _id, vin, brand, model, companyId, numberPlate, locationId, transmission, engine, category;
    @Expose
    public Integer mileage, initialMileage;
    @Expose
    public Extended extended = new Extended();
}
