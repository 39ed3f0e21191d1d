/*
 * Holds one legal text as HTML together with the time it was last modified. Being both Parcelable
 * and Serializable, it can travel inside an Intent or be stored whole as part of a larger package.
 */
package com.ixtatia.ldsso.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class LegalInfo implements Parcelable, Serializable {

    private String htmlContent;
    private Date lastModifiedAt;

    public LegalInfo(String htmlContent, Date lastModifiedAt){
        this.htmlContent = htmlContent;
        this.lastModifiedAt = lastModifiedAt;
    }

    public String getHtmlContent(){
        return htmlContent;
    }

    @Override
    public String toString(){
        return "LegalInfo [" +
                "htmlContent=" + htmlContent +
                ", lastModifiedAt=" + lastModifiedAt.toString() +
                "]";
    }

    /**
     * Reads the fields in the order writeToParcel writes them: first the HTML string, then the
     * date as milliseconds since the epoch, rebuilt into a new Date.
     */
    protected LegalInfo(Parcel in){
        this.htmlContent = in.readString();
        this.lastModifiedAt = new Date(in.readLong());
    }

    public static final Parcelable.Creator<LegalInfo> CREATOR = new Parcelable.Creator<LegalInfo>() {
        @Override
        public LegalInfo createFromParcel(Parcel in){
            return new LegalInfo(in);
        }

        @Override
        public LegalInfo[] newArray(int size){
            return new LegalInfo[size];
        }
    };

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(htmlContent);
        // The date travels as its millisecond value, so lastModifiedAt must be non-null here, and
        // also in toString.
        dest.writeLong(lastModifiedAt.getTime());
    }
}
