/*
 * Holds the error string from a server error response body.
 */
package de.welvitor.car2share.models;

import com.google.gson.annotations.Expose;

public class DaimlerBodyServerError {

    @Expose
    public String error;
}
