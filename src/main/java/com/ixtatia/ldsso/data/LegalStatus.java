/*
 * Tracks the revision of a legal info package, whether consent is needed, and whether it has been
 * accepted. The values either come from a JSON status or are set to defaults. The object can be
 * passed as a Parcelable or stored through Java serialization.
 */
package com.ixtatia.ldsso.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LegalStatus implements Parcelable, Serializable {

    private int revision;
    private boolean consentNeeded;
    private boolean accepted;

    /**
     * The default means no known revision (-1), no consent needed, and not accepted. isAccepted
     * stays false until setAccepted(true) is called.
     */
    public LegalStatus(){
        this.revision = -1;
        this.consentNeeded = false;
        this.accepted = false;
    }

    public LegalStatus(String legalInfoPackageStatusJSON) throws JSONException {
        JSONObject json = new JSONObject(legalInfoPackageStatusJSON);
        // Expects an int revision and a boolean consentNeeded, and throws JSONException if either
        // key is missing or has the wrong type. For example, {"revision":3,"consentNeeded":true}
        // gives revision 3 with accepted false.
        this.revision = json.getInt("revision");
        this.consentNeeded = json.getBoolean("consentNeeded");
        // A status that needs no consent counts as already accepted, and one that needs consent
        // starts out unaccepted.
        this.accepted = !consentNeeded;
    }

    public boolean isAccepted(){
        return accepted;
    }

    public void setAccepted(boolean accepted){
        this.accepted = accepted;
    }

    public int getRevision() {
        return revision;
    }

    @Override
    public String toString(){
        // The output leaves out accepted, so it shows only the values taken from the server
        // status.
        return "LegalInfo [" +
                "revision=" + String.valueOf(this.revision) +
                ", consentNeeded=" + String.valueOf(this.consentNeeded) +
                "]";
    }


    /* Implementation of Parcelable */

    protected LegalStatus(Parcel in){
        // The read order must match writeToParcel. consentNeeded and accepted are each carried as a
        // single byte, 1 or 0.
        this.revision = in.readInt();
        this.consentNeeded = in.readByte() != 0;
        this.accepted = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LegalStatus> CREATOR = new Parcelable.Creator<LegalStatus>() {

        public LegalStatus createFromParcel(Parcel in){
            return new LegalStatus(in);
        }

        public LegalStatus[] newArray(int size){
            return new LegalStatus[size];
        }
    };

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeInt(this.revision);
        dest.writeByte((byte) (this.consentNeeded ? 1 : 0));
        dest.writeByte((byte) (this.accepted ? 1 : 0));
    }
}
