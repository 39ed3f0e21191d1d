package com.ixtatia.ldsso.data;

/**
 * The languages legal info is delivered in, with the short code the delivery server uses.
 */
public enum LegalInfoLanguage {

    ENGLISH("en"),
    GERMAN("de");

    private final String shortCode;

    LegalInfoLanguage(String shortCode){
        this.shortCode = shortCode;
    }

    public String getShortCode(){
        return shortCode;
    }
}
