/*
 * User model, read from the server by Gson or created for login. The lists and extended objects
 * are created by field initialisers, so they are non-null unless the JSON sets them to null. The
 * public constructor fills only the credentials.
 */
package de.welvitor.car2share.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class User {

    @Expose
    public String password, firstname, lastname, _id, gender, phone, cellphone, email, language;

    @Expose
    public ArrayList<String> permissions = new ArrayList<String>();

    @Expose
    public ArrayList<Object> tasks = new ArrayList<Object>();

    public static class Extended {
        public static class Android {
            @Expose
            public String fcmToken;
        }

        @Expose
        public Android Android = new Android();
    }

    @Expose
    public Extended extended = new Extended();

    /**
     * Used by Gson, so the field initialisers above also run for users read from the server.
     */
    private User() {
    }

    /**
     * The given username is stored in email, so the login name is the email address.
     */
    public User(String Username, String Password) {
        this.email = Username;
        this.password = Password;
    }
}
