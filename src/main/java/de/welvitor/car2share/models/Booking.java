/*
 * Gson model of one booking as the service returns it. The @Expose marks pick the fields Gson
 * handles when it is set to require them. Nested extended and vehicleStatus objects are created up
 * front, so readers such as DataManager can reach extended.DaimlerVan or extended.Tiramizoo
 * without null checks unless the JSON explicitly sets them to null. Ids link a booking to
 * locations, a vehicle and fuel cards when DataManager assembles BookingItems.
 */
package de.welvitor.car2share.models;

import com.google.gson.annotations.Expose;

public class Booking {
    @Expose
    public String _id, type, state, reason, companyId, userId, partner, comment, startDate, endDate, initialStartDate, initialEndDate, locationStartId, locationEndId, destination, vehicleId;
    @Expose
    public Integer startMileage, endMileage, estimatedDistance;
    @Expose
    public Extended extended = new Extended();
    @Expose
    public VehicleStatus vehicleStatus = new VehicleStatus();

    public static class Extended {
        public static class Tiramizoo {
            @Expose
            public String login;
        }

        public static class DaimlerVan {
            @Expose
            public String bookerId;

            @Expose
            public Boolean disposed;
        }

        public static class DaimlerHardware {
            @Expose
            public String lvc;
        }

        public static class Invers {
            public static class mobile {
                @Expose
                public String level, from, until;
            }

            public static class bluetoothtoken {
                @Expose
                public String token, sessionKey;
            }

            public static class User {
                @Expose
                public double lon, lat;
            }

            @Expose
            public mobile mobile = new Invers.mobile();
            @Expose
            public User user = new Invers.User();
            /**
             * Unlike mobile and user, bluetoothtoken is not created up front and stays null unless
             * the JSON carries it.
             */
            @Expose
            public bluetoothtoken bluetoothtoken;
        }

        @Expose
        public DaimlerVan DaimlerVan = new DaimlerVan();
        @Expose
        public DaimlerHardware DaimlerHardware = new DaimlerHardware();
        @Expose
        public Tiramizoo Tiramizoo = new Tiramizoo();
        @Expose
        public Invers Invers = new Invers();
    }

    public static class VehicleStatus {
        @Expose
        public Boolean charging, damages;
        @Expose
        public int cleanliness, fillLevel;
    }
}
