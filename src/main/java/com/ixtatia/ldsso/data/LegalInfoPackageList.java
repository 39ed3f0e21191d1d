/*
 * Bundles one LegalStatus with the packages of all languages, and can travel in an Intent as a
 * Parcelable while also being Serializable. The constructor copies the list into its own
 * ArrayList, so later changes to the caller's list don't reach it; the getter, though, returns
 * that internal list itself.
 */
package com.ixtatia.ldsso.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The legal info packages of all languages of one revision, with their status.
 */
public class LegalInfoPackageList implements Parcelable, Serializable {

    private LegalStatus legalStatus;
    /**
     * An ArrayList, because createTypedArrayList yields one when unparceling.
     */
    private ArrayList<LegalInfoPackage> legalInfoPackageList;

    public LegalInfoPackageList(LegalStatus legalStatus, List<LegalInfoPackage> legalInfoPackageList){
        this.legalStatus = legalStatus;
        this.legalInfoPackageList = new ArrayList<>(legalInfoPackageList);
    }

    public LegalStatus getLegalStatus(){
        return legalStatus;
    }

    public List<LegalInfoPackage> getLegalInfoPackageList(){
        return legalInfoPackageList;
    }


    /* Implementation of Parcelable */

    protected LegalInfoPackageList(Parcel in){
        // Reads in the order writeToParcel writes: status first, then the typed list. Changing one
        // side without the other breaks unparceling.
        this.legalStatus = in.readParcelable(LegalStatus.class.getClassLoader());
        this.legalInfoPackageList = in.createTypedArrayList(LegalInfoPackage.CREATOR);
    }

    public static final Parcelable.Creator<LegalInfoPackageList> CREATOR = new Parcelable.Creator<LegalInfoPackageList>() {

        @Override
        public LegalInfoPackageList createFromParcel(Parcel in){
            return new LegalInfoPackageList(in);
        }

        @Override
        public LegalInfoPackageList[] newArray(int size){
            return new LegalInfoPackageList[size];
        }
    };

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeParcelable(legalStatus, flags);
        dest.writeTypedList(legalInfoPackageList);
    }
}
