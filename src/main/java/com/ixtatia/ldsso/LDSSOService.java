package com.ixtatia.ldsso;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtatia.ldsso.data.LegalInfoLanguage;
import com.ixtatia.ldsso.data.LegalInfoPackageList;
import com.ixtatia.ldsso.data.LegalStatus;
import com.ixtatia.ldsso.data.LocalLegalInfoPackage;
import com.ixtatia.ldsso.downloader.Callback;
import com.ixtatia.ldsso.downloader.LegalInfoPackageListDownloader;
import com.ixtatia.ldsso.downloader.LegalStatusDownloader;
import com.ixtatia.ldsso.manager.PersistenceManager;
import com.ixtatia.ldsso.util.AssetFileReader;
import com.ixtatia.ldsso.util.LegalInfoPackageReader;
import com.ixtatia.ldsso.util.LocalLegalInfoPackageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Background service that reports the stored acceptance state for one app and then fetches newer
 * legal info, sending every result to listeners as local broadcasts. Work runs on the
 * IntentService worker thread, one intent at a time.
 */
public class LDSSOService extends IntentService {

    private static final String CLASSNAME = LDSSOService.class.getSimpleName();
    private static final String BASE_DELIVERY_SERVICE_PATH = "https://legal-delivery.example/ldsso/delivery/rest";
    private static final String EXTRA_APP_IDENTIFIER = "com.ixtatia.ldsso.LDSSOService.extra_app_identifier";
    private static final String EXTRA_LOCAL_LEGAL_INFO_PACKAGE_LIST = "com.ixtatia.ldsso.LDSSOService.extra_local_legal_info_package_list";


    public LDSSOService() {
        super(CLASSNAME);
    }


    /*
     * Starts the service with the specified parameters and returns its ComponentName
     * @param context The context to be used for startService()
     * @param appIdentifier The ID which identifies the calling application at the LDSSO servers
     * @param localLegalInfoPackages A list of LegalInfoPackage objects with the fileNames of the locally available legal info
     *
     * @return The ComponentName as returned by the startService() method
     *
     * @throws IllegalArgumentException If files provided by localLegalInfoPackages could not be read
     */
    public static ComponentName startService(Context context, String appIdentifier, List<LocalLegalInfoPackage> localLegalInfoPackages) throws IllegalArgumentException {
        // This checks if all locally available files are readable
        AssetFileReader afr = new AssetFileReader(context, "UTF-8");

        // Runs in the caller before the service is started, so unreadable bundled files surface as
        // an IllegalArgumentException to the caller instead of failing later on the worker thread.
        checkLocalFiles(afr, localLegalInfoPackages);

        Intent serviceIntent = new Intent(context, LDSSOService.class);
        serviceIntent.putExtra(EXTRA_APP_IDENTIFIER, appIdentifier);
        // Copied into an ArrayList because putParcelableArrayListExtra only accepts that type.
        serviceIntent.putParcelableArrayListExtra(EXTRA_LOCAL_LEGAL_INFO_PACKAGE_LIST, new ArrayList<>(localLegalInfoPackages));
        return context.startService(serviceIntent);
    }


    /*
     * Checks if all local files are readable
     *
     * @param localLegalInfoPackages All information about the local legal info files
     *
     * @throws IllegalArgumentException If any file was not readable
     */
    private static void checkLocalFiles(AssetFileReader afr, List<LocalLegalInfoPackage> localLegalInfoPackages) throws IllegalArgumentException {

        try{
            LegalInfoPackageReader.read(afr, localLegalInfoPackages);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Some local legal files are not readable");
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // An intent without extras carries no app identifier or file list, so there is nothing to
        // do.
        if(intent == null || intent.getExtras() == null){
            return;
        }

        String appIdentifier = intent.getStringExtra(EXTRA_APP_IDENTIFIER);
        // The identifier becomes one encoded path segment, e.g. "app1" gives
        // ".../delivery/rest/app1".
        Uri baseUrl = Uri.parse(System.getProperty("ldsso.baseUrl", BASE_DELIVERY_SERVICE_PATH)).buildUpon().appendPath(appIdentifier).build();

        List<LocalLegalInfoPackage> localLegalInfoPackages = intent.getParcelableArrayListExtra(EXTRA_LOCAL_LEGAL_INFO_PACKAGE_LIST);
        List<LegalInfoLanguage> localLegalInfoLanguageList = LocalLegalInfoPackageUtils.extractLegalInfoLanguageList(localLegalInfoPackages);

        // Initialize necessary components
        LDSSOServiceNotificationSender ldssoServiceNotificationSender = new LDSSOServiceNotificationSender(LocalBroadcastManager.getInstance(this));
        PersistenceManager persistenceManager = new PersistenceManager(this);
        AssetFileReader assetFileReader = new AssetFileReader(this, "UTF-8");
        LegalStatusDownloader legalStatusDownloader = new LegalStatusDownloader();
        LegalInfoPackageListDownloader legalInfoPackageListDownloader = new LegalInfoPackageListDownloader();
        UpdateChecker updateChecker = new UpdateChecker(baseUrl, appIdentifier, localLegalInfoLanguageList, persistenceManager, legalStatusDownloader, legalInfoPackageListDownloader);

        // First of all check if a new revision is available locally and if so, switch to it
        persistenceManager.switchToAvailableRevisionIfAvailable(appIdentifier);

        // The try covers only loading the stored list. IOException or ClassNotFoundException means
        // no usable list is stored yet and leads to the first-run branch. In that case the loading
        // screen stays shown until a callback in that branch hides it.
        try {
            // Report the acceptance state of the stored legal info package list right away
            ldssoServiceNotificationSender.notifyShowLoadingScreen();
            // Acceptance is required whenever the stored status is not marked accepted.
            boolean isAcceptanceRequired = !persistenceManager.loadLegalInfoPackageList(appIdentifier).getLegalStatus().isAccepted();
            ldssoServiceNotificationSender.notifyUpdateCheckCompleted(isAcceptanceRequired);
            ldssoServiceNotificationSender.notifyHideLoadingScreen();

            // Then let the update checker try to fetch newer data from the service
            updateChecker.start(40000, 80000, new Callback<LegalInfoPackageList>() {

                @Override
                public void onSuccess(LegalInfoPackageList legalInfoPackageList) {

                    // Only non-null lists are broadcast.
                    if (legalInfoPackageList != null) {
                        ldssoServiceNotificationSender.notifyLegalInfoPackageListFetched(legalInfoPackageList);
                    }
                }

                @Override
                public void onError(Exception e) {

                    // If the update fails, the user simply keeps using the current version
                    Log.d(CLASSNAME, String.valueOf(e.getMessage()));
                    return;
                }
            });

        } catch (IOException | ClassNotFoundException e){
            // No legal info package list is stored locally yet
            updateChecker.start(1000, 2000, new Callback<LegalInfoPackageList>() {

                @Override
                public void onSuccess(LegalInfoPackageList legalInfoPackageList) {

                    if (legalInfoPackageList != null) {
                        // Switch first, so a revision that became available during the update is
                        // current before listeners react.
                        persistenceManager.switchToAvailableRevisionIfAvailable(appIdentifier);
                        // Always true here: nothing has been accepted on a first run.
                        ldssoServiceNotificationSender.notifyUpdateCheckCompleted(true);
                        ldssoServiceNotificationSender.notifyHideLoadingScreen();
                        ldssoServiceNotificationSender.notifyLegalInfoPackageListFetched(legalInfoPackageList);
                    }
                }

                @Override
                public void onError(Exception error) {

                    // Fall back to the bundled local legal files and store them as the current list
                    try {
                        // A fresh LegalStatus has revision -1 and is not accepted, so this
                        // fallback list always requires acceptance.
                        LegalInfoPackageList legalInfoPackageList = new LegalInfoPackageList(new LegalStatus(), LegalInfoPackageReader.read(assetFileReader, localLegalInfoPackages));
                        persistenceManager.saveLegalInfoPackageList(appIdentifier, legalInfoPackageList);
                    } catch (IOException readException) {
                        // The files were readable when startService checked them. A failure here
                        // escapes the callback as an IllegalStateException.
                        throw new IllegalStateException("Some local legal files are not readable");
                    }

                    persistenceManager.switchToAvailableRevisionIfAvailable(appIdentifier);
                    ldssoServiceNotificationSender.notifyUpdateCheckCompleted(true);
                    ldssoServiceNotificationSender.notifyHideLoadingScreen();
                    // The fallback list is stored by now, so no further update attempts are wanted
                    // in this run.
                    updateChecker.cancel();
                }
            });
        }
    }
}
