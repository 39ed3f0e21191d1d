/*
 * Runs an update as a chain of two asynchronous downloads. The stored revision is read once and
 * the server status is fetched; only when the server's revision is higher are all languages'
 * packages fetched, wrapped with that status and saved before the caller hears of them. Every
 * failure along the chain goes to the caller's onError, and a status that is not newer ends the
 * chain with onSuccess(null). cancel stops both downloaders, whichever step is running.
 */
package com.ixtatia.ldsso;

import android.net.Uri;

import com.ixtatia.ldsso.data.LegalInfoLanguage;
import com.ixtatia.ldsso.data.LegalInfoPackage;
import com.ixtatia.ldsso.data.LegalInfoPackageList;
import com.ixtatia.ldsso.data.LegalStatus;
import com.ixtatia.ldsso.downloader.Callback;
import com.ixtatia.ldsso.downloader.LegalInfoPackageListDownloader;
import com.ixtatia.ldsso.downloader.LegalStatusDownloader;
import com.ixtatia.ldsso.manager.PersistenceManager;

import java.io.IOException;
import java.util.List;

/*
 * Asks the delivery server for its status and, when it holds a newer revision than the stored one,
 * downloads and stores the packages of the local languages. The callback gets the stored list, or
 * null when nothing newer is available.
 */
public class UpdateChecker {

    private Uri baseUrl;
    private String appIdentifier;
    private List<LegalInfoLanguage> legalInfoLanguageList;
    private PersistenceManager persistenceManager;
    private LegalStatusDownloader legalStatusDownloader;
    private LegalInfoPackageListDownloader legalInfoPackageListDownloader;

    public UpdateChecker(Uri baseUrl, String appIdentifier, List<LegalInfoLanguage> legalInfoLanguageList,
                         PersistenceManager persistenceManager, LegalStatusDownloader legalStatusDownloader,
                         LegalInfoPackageListDownloader legalInfoPackageListDownloader) {
        this.baseUrl = baseUrl;
        this.appIdentifier = appIdentifier;
        this.legalInfoLanguageList = legalInfoLanguageList;
        this.persistenceManager = persistenceManager;
        this.legalStatusDownloader = legalStatusDownloader;
        this.legalInfoPackageListDownloader = legalInfoPackageListDownloader;
    }

    public void start(final int connectTimeout, final int readTimeout, final Callback<LegalInfoPackageList> callback) {
        int revision;
        try {
            revision = persistenceManager.loadLegalInfoPackageList(appIdentifier).getLegalStatus().getRevision();
        } catch (IOException | ClassNotFoundException e) {
            // A stored list that can't be read counts as revision -1, so any server revision of 0
            // or more starts a full download.
            revision = -1;
        }
        // A final copy, because the anonymous callbacks below can only capture effectively final
        // locals.
        final int storedRevision = revision;

        legalStatusDownloader.download(storedRevision, baseUrl, connectTimeout, readTimeout, new Callback<LegalStatus>() {
            @Override
            public void onSuccess(final LegalStatus legalStatus) {
                // Equal counts as up to date: with stored 5 and server 5 the chain ends here with
                // null, while server 6 goes on to the package download.
                if (legalStatus.getRevision() <= storedRevision) {
                    callback.onSuccess(null);
                    return;
                }
                legalInfoPackageListDownloader.download(legalInfoLanguageList, baseUrl, connectTimeout, readTimeout, new Callback<List<LegalInfoPackage>>() {
                    @Override
                    public void onSuccess(List<LegalInfoPackage> legalInfoPackages) {
                        // The status is the one just downloaded, so the saved list carries the new
                        // revision and the next start compares against it.
                        LegalInfoPackageList legalInfoPackageList = new LegalInfoPackageList(legalStatus, legalInfoPackages);
                        try {
                            // Saving comes first; if it fails, the caller gets the error and not
                            // the list, so it never holds a list whose revision wasn't stored.
                            persistenceManager.saveLegalInfoPackageList(appIdentifier, legalInfoPackageList);
                        } catch (IOException e) {
                            callback.onError(e);
                            return;
                        }
                        callback.onSuccess(legalInfoPackageList);
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    public void cancel() {
        legalStatusDownloader.cancel();
        legalInfoPackageListDownloader.cancel();
    }
}
