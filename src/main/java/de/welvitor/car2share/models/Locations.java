/*
 * Location record; its _id is matched against a booking's start and end location ids.
 */
package de.welvitor.car2share.models;

import com.google.gson.annotations.Expose;

public class Locations {
    @Expose
    public String _id, name, city, street, postcode;
}
