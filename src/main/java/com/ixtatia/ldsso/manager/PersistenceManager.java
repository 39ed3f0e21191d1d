package com.ixtatia.ldsso.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtatia.ldsso.data.LegalInfoPackageList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Manages the saving and loading of the {@link LegalInfoPackageList} from/to the local file system.
 */
public class PersistenceManager {

    private SharedPreferences sharedPreferences;
    private Context context;

    /**
     * Constructor
     * @param context The application context
     */
    public PersistenceManager(Context context) {
        this.context = context;
        // Every app ID shares this one private preferences file. Keys are kept apart by the app ID
        // prefix.
        this.sharedPreferences = context.getSharedPreferences("LdssoSharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * <p>
     * This checks if a downloaded legal info package is available, i.e. whether the app is to show the current
     * legal info package, or if there is a newer version available.
     * </p>
     * <p>
     * If a downloaded legal info package is available, this method replaces the current legal info package version
     * with the downloaded one and resets the available revision.
     * </p>
     * @param appId The app ID for which the currently valid legal info package revision is determined
     */
    public void switchToAvailableRevisionIfAvailable(String appId) {
        // Both revisions default to -1 when never stored. With nothing downloaded, the available
        // revision therefore never exceeds the current one and nothing changes.
        int currentRevision = loadCurrentRevision(appId);
        int availableRevision = loadAvailableRevision(appId);
        // Only a strictly newer download is promoted. For example, current 3 and available 5
        // becomes current 5 and available -1. Equal or older revisions leave the current one as it
        // is.
        if(availableRevision > currentRevision) {
            saveCurrentRevision(appId, availableRevision);
            // Resetting to -1 marks that no download is pending, so calling this again does
            // nothing.
            saveAvailableRevision(appId, -1);
        }
    }

    /**
     * Get the value of the key in the {@link SharedPreferences} that is for the current revision of the app ID
     * @param appId The app ID
     * @return The key material for the shared preferences
     */
    private String getCurrentRevisionSharedPreferencesKey(String appId) {
        // For example, app ID "abc" gives "abc_CURRENT_REVISION". The suffix keeps an app's
        // current and available entries apart.
        return appId + "_CURRENT_REVISION";
    }

    /**
     * Get the value of the key in the {@link SharedPreferences} that is for the available revision of the app ID
     * @param appId The app ID
     * @return The key material for the shared preferences
     */
    private String getAvailableRevisionSharedPreferencesKey(String appId) {
        return appId + "_AVAILABLE_REVISION";
    }

    /**
     * Save the given revision version as the current version of the legal info package for given app ID
     * @param appId The app ID for which the legal info package revision is given
     * @param revision The revision version
     */
    private void saveCurrentRevision(String appId, int revision) {
        // apply() writes to disk asynchronously. The in-memory preferences change at once, so a
        // following load in this process already sees the new value.
        sharedPreferences.edit().putInt(getCurrentRevisionSharedPreferencesKey(appId), revision).apply();
    }

    /**
     * Get the revision number of the currently valid legal info package for given app ID
     * @param appId The app ID for which the currently valid legal info package revision is determined
     * @return The revision number of the current legal info package
     */
    private int loadCurrentRevision(String appId) {
        // -1 means no revision has ever been made current.
        return sharedPreferences.getInt(getCurrentRevisionSharedPreferencesKey(appId), -1);
    }

    /**
     * Save the given revision version as the last available version of the legal info package for given app ID
     * @param appId The app ID for which the legal info package revision is given
     * @param revision The revision version
     */
    private void saveAvailableRevision(String appId, int revision) {
        sharedPreferences.edit().putInt(getAvailableRevisionSharedPreferencesKey(appId), revision).apply();
    }

    /**
     * Get the revision number of the latest available legal info package for given app ID
     * @param appId The app ID for which the latest available legal info package revision is determined
     * @return The revision number of the latest available legal info package
     */
    private int loadAvailableRevision(String appId) {
        return sharedPreferences.getInt(getAvailableRevisionSharedPreferencesKey(appId), -1);
    }

    /**
     * Saves a {@link LegalInfoPackageList} to the local file system using the given app ID and
     * the {@link LegalInfoPackageList}'s revision number, then set its revision number as the newest available revision
     * @param appId The app ID for which the legal info package list is given
     * @param legalInfoPackageList The legal info package list to store
     * @throws IOException if the file cannot be written
     */
    public void saveLegalInfoPackageList(String appId, LegalInfoPackageList legalInfoPackageList) throws IOException {
        // Read once, so the file name and the recorded available revision use the same number.
        int revision = legalInfoPackageList.getLegalStatus().getRevision();
        int availableRevision = loadAvailableRevision(appId);
        // Each revision gets its own file, so older revisions stay on disk. Saving the same app ID
        // and revision again overwrites that file.
        try(FileOutputStream fos = context.openFileOutput(getFileName(appId, revision), Context.MODE_PRIVATE)) {
            try(ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(legalInfoPackageList);
            }
        }
        // Reached only after the file was written, because a write failure throws first. An equal
        // or older revision is still written but never lowers the recorded available revision.
        if(revision > availableRevision)
            saveAvailableRevision(appId, revision);
    }

    /**
     * Loads the {@link LegalInfoPackageList} for the given appId based on the revision number that was set as current version
     * from this local file system and returns it.
     * @param appId The app ID for which the legal info package is determined
     * @return The LegalPackageList deserialized from the file
     * @throws IOException if the file cannot be read
     * @throws java.lang.ClassNotFoundException if the serialized class cannot be found
     */
    public LegalInfoPackageList loadLegalInfoPackageList(String appId) throws IOException, ClassNotFoundException {
        // Reads the current revision's file, not the newest download. A new download is only
        // loaded after switchToAvailableRevisionIfAvailable promotes it. With no current revision
        // the name ends in "_-1.ser".
        try(FileInputStream fis = context.openFileInput(getFileName(appId, loadCurrentRevision(appId)))) {
            try(ObjectInputStream ois = new ObjectInputStream(fis)) {
                return (LegalInfoPackageList) ois.readObject();
            }
        }
    }

    /**
     * Returns the filename for the {@link LegalInfoPackageList} that is to be saved to the local file system
     * @param appId The given app ID for the legal information package
     * @param revision The revision number of the legal information package
     * @return The filename under which the legal information package is to be saved
     */
    private String getFileName(String appId, int revision) {
        // For example, app ID "abc" and revision 7 give "legalInfoPackageList_abc_7.ser".
        return "legalInfoPackageList_" + appId + "_" + String.valueOf(revision) + ".ser";
    }
}
