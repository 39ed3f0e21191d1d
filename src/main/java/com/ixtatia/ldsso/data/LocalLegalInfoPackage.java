/*
 * Holds one language and the seven asset paths of its documents in an array indexed by
 * LegalInfoType ordinal, so getFilePath is a plain array lookup. It parcels as the language's
 * constant name followed by the path array, and the Parcel constructor reads them back in that
 * order.
 */
package com.ixtatia.ldsso.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asset paths of the seven bundled legal documents of one language.
 */
public class LocalLegalInfoPackage implements Parcelable {

    private LegalInfoLanguage legalInfoLanguage;
    /** One path per LegalInfoType, in the order of its constants. */
    private String[] filePaths;

    public LocalLegalInfoPackage(
            LegalInfoLanguage legalInfoLanguage,
            String informationAbout,
            String appDescription,
            String termsOfUse,
            String dataProtectionNotice,
            String fossInformation,
            String thirdPartyContent,
            String legalNotice
    ){
        this.legalInfoLanguage = legalInfoLanguage;
        // The argument order must match LegalInfoType's declaration order:
        // getFilePath(TERMS_OF_USE) reads ordinal 2, which holds termsOfUse here.
        this.filePaths = new String[]{informationAbout, appDescription, termsOfUse,
                dataProtectionNotice, fossInformation, thirdPartyContent, legalNotice};
    }

    public LegalInfoLanguage getLegalInfoLanguage(){
        return legalInfoLanguage;
    }

    public String getFilePath(LegalInfoType legalInfoType){
        return filePaths[legalInfoType.ordinal()];
    }


    /* Implementation of Parcelable */

    protected LocalLegalInfoPackage(Parcel in){
        // valueOf turns the name written by writeToParcel back into the constant, and throws on a
        // name that is no constant.
        this.legalInfoLanguage = LegalInfoLanguage.valueOf(in.readString());
        this.filePaths = in.createStringArray();
    }

    public static final Parcelable.Creator<LocalLegalInfoPackage> CREATOR = new Parcelable.Creator<LocalLegalInfoPackage>() {

        @Override
        public LocalLegalInfoPackage createFromParcel(Parcel in){
            return new LocalLegalInfoPackage(in);
        }

        @Override
        public LocalLegalInfoPackage[] newArray(int size){
            return new LocalLegalInfoPackage[size];
        }
    };

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(legalInfoLanguage.name());
        dest.writeStringArray(filePaths);
    }
}
