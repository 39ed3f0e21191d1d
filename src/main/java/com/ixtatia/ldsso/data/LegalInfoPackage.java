/*
 * Bundles seven kinds of legal text for one LegalInfoLanguage, one LegalInfo per kind, and makes
 * the bundle parcelable and serializable. getLegalInfo maps a LegalInfoType to the matching field.
 * The Parcel constructor and writeToParcel mirror each other field by field. The language is
 * carried as its enum name and each text as a nested LegalInfo parcelable.
 */
package com.ixtatia.ldsso.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LegalInfoPackage implements Parcelable, Serializable {

    private LegalInfoLanguage legalInfoLanguage;
    private LegalInfo informationAbout;
    private LegalInfo appDescription;
    private LegalInfo termsOfUse;
    private LegalInfo dataProtectionNotice;
    private LegalInfo fossInformation;
    private LegalInfo thirdPartyContent;
    private LegalInfo legalNotice;


    public LegalInfoPackage(
            LegalInfoLanguage legalInfoLanguage,
            LegalInfo informationAbout,
            LegalInfo appDescription,
            LegalInfo termsOfUse,
            LegalInfo dataProtectionNotice,
            LegalInfo fossInformation,
            LegalInfo thirdPartyContent,
            LegalInfo legalNotice
    ){
        this.legalInfoLanguage = legalInfoLanguage;
        this.informationAbout = informationAbout;
        this.appDescription = appDescription;
        this.termsOfUse = termsOfUse;
        this.dataProtectionNotice = dataProtectionNotice;
        this.fossInformation = fossInformation;
        this.thirdPartyContent = thirdPartyContent;
        this.legalNotice = legalNotice;
    }

    public LegalInfoLanguage getLegalInfoLanguage(){
        return legalInfoLanguage;
    }

    public LegalInfo getInformationAbout(){
        return informationAbout;
    }

    /**
     * Returns the field for the given type, which is null if null was passed to the constructor. A
     * type with no case here throws IllegalArgumentException, and a null legalInfoType throws
     * NullPointerException from the enum switch.
     */
    public LegalInfo getLegalInfo(LegalInfoType legalInfoType) throws IllegalArgumentException {

        switch(legalInfoType){

            case INFORMATION_ABOUT:
                return informationAbout;
            case APP_DESCRIPTION:
                return appDescription;
            case TERMS_OF_USE:
                return termsOfUse;
            case DATA_PROTECTION_NOTICE:
                return dataProtectionNotice;
            case FOSS_INFORMATION:
                return fossInformation;
            case THIRD_PARTY_CONTENT:
                return thirdPartyContent;
            case LEGAL_NOTICE:
                return legalNotice;
            default:
                throw new IllegalArgumentException("Type currently not supported");

        }
    }


    /* Implementation of Parcelable */

    protected LegalInfoPackage(Parcel in){
        // The language is rebuilt with valueOf from the name written by writeToParcel, so that
        // name must match a LegalInfoLanguage constant or valueOf throws IllegalArgumentException.
        // The reads below must keep the same order as the writes.
        this.legalInfoLanguage = LegalInfoLanguage.valueOf(in.readString());
        // Each text is read with LegalInfo's class loader so that its CREATOR can be found.
        // Because readParcelable and writeParcelable both handle null, a text that was null before
        // parceling comes back as null.
        this.informationAbout = in.readParcelable(LegalInfo.class.getClassLoader());
        this.appDescription = in.readParcelable(LegalInfo.class.getClassLoader());
        this.termsOfUse = in.readParcelable(LegalInfo.class.getClassLoader());
        this.dataProtectionNotice = in.readParcelable(LegalInfo.class.getClassLoader());
        this.fossInformation = in.readParcelable(LegalInfo.class.getClassLoader());
        this.thirdPartyContent = in.readParcelable(LegalInfo.class.getClassLoader());
        this.legalNotice = in.readParcelable(LegalInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<LegalInfoPackage> CREATOR = new Parcelable.Creator<LegalInfoPackage>() {

        @Override
        public LegalInfoPackage createFromParcel(Parcel in) {
            return new LegalInfoPackage(in);
        }

        @Override
        public LegalInfoPackage[] newArray(int size) {
            return new LegalInfoPackage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name() produces the string the Parcel constructor passes to valueOf, so
        // legalInfoLanguage must be non-null or this line throws NullPointerException.
        dest.writeString(legalInfoLanguage.name());

        // The seven texts are written in the same order the Parcel constructor reads them.
        // Changing the order on only one side would silently swap texts between fields, because
        // every field has the same type.
        dest.writeParcelable(informationAbout, flags);
        dest.writeParcelable(appDescription, flags);
        dest.writeParcelable(termsOfUse, flags);
        dest.writeParcelable(dataProtectionNotice, flags);
        dest.writeParcelable(fossInformation, flags);
        dest.writeParcelable(thirdPartyContent, flags);
        dest.writeParcelable(legalNotice, flags);
    }

}
