/*
 * Carries one folder's image path strings across Android components inside a Parcel. writeToParcel
 * writes the list as a single string list and CREATOR reads it back the same way, so both sides
 * must keep the same format.
 */
package com.syviria.iyike.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The image paths of one folder, handed to SendMsgImgsActivity in a Bundle under "data".
 */
public class FileTraversal implements Parcelable {
    public ArrayList<String> filecontent = new ArrayList<String>();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(filecontent);
    }

    public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {
        public FileTraversal createFromParcel(Parcel source) {
            FileTraversal ft = new FileTraversal();
            // Fills the list the field initializer already created, so a rebuilt instance never
            // has a null filecontent.
            source.readStringList(ft.filecontent);
            return ft;
        }

        public FileTraversal[] newArray(int size) {
            return new FileTraversal[size];
        }
    };
}
