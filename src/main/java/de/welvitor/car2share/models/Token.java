/*
 * Session token model carrying the company's feature list and the logged-in user. hasFeature tests
 * that list, which DataManager uses to choose request parameters and the key exchange type.
 * getInstance and setInstance share one static token and are synchronized on the class.
 * getInstance creates an empty token on first use.
 */
package de.welvitor.car2share.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Token {
    public static Token instance;

    @Expose
    public Company company = new Company();

    @Expose
    public String _id; // token

    @Expose
    public User user; // user object

    public static class Company {
        @Expose
        public ArrayList<String> features = new ArrayList<String>();
    }

    public boolean hasFeature(String feature) {
        return(company.features.contains(feature));
    }

    public synchronized static Token getInstance(){
        if(instance==null){
            instance = new Token();
        }

        return instance;
    }

    /**
     * Passing null clears the shared token, and the next getInstance call then creates a fresh
     * empty one.
     */
    public synchronized static void setInstance(Token new_instance){
        instance = new_instance;
    }
}
