/*
 * Starts one LegalInfoPackageDownloader per language at once and stores each result in the array
 * slot of its language's index. The list is delivered when no slot is empty. An error cancels
 * every downloader of the current run before it is reported.
 */
package com.ixtatia.ldsso.downloader;

import android.net.Uri;

import com.ixtatia.ldsso.data.LegalInfoLanguage;
import com.ixtatia.ldsso.data.LegalInfoPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fetches one LegalInfoPackage per language and hands all of them, in the order of the languages,
 * to the callback; the first error cancels the rest.
 */
public class LegalInfoPackageListDownloader {

  private List<LegalInfoPackageDownloader> legalInfoPackageDownloaderList = new ArrayList<>();

  public void download(
      List<LegalInfoLanguage> legalInfoLanguageList, Uri baseUri, int connectTimeout,
      int readTimeout, final Callback<List<LegalInfoPackage>> callback) {

    // A fresh list on each call, so cancel reaches only the downloaders of the latest run.
    legalInfoPackageDownloaderList = new ArrayList<>();
    final LegalInfoPackage[] legalInfoPackages = new LegalInfoPackage[legalInfoLanguageList.size()];

    for (int i = 0; i < legalInfoPackages.length; i++) {
      final int index = i;
      LegalInfoPackageDownloader legalInfoPackageDownloader = new LegalInfoPackageDownloader();
      legalInfoPackageDownloaderList.add(legalInfoPackageDownloader);
      legalInfoPackageDownloader.download(legalInfoLanguageList.get(i), baseUri, connectTimeout, readTimeout,
          new Callback<LegalInfoPackage>() {
            @Override
            public void onSuccess(LegalInfoPackage legalInfoPackage) {
              legalInfoPackages[index] = legalInfoPackage;
              // Results may come in any order. For [ENGLISH, GERMAN], a German result arriving
              // first fills slot 1 and waits; English then fills slot 0 and the list [en, de] is
              // delivered.
              if (!Arrays.asList(legalInfoPackages).contains(null)) {
                callback.onSuccess(new ArrayList<>(Arrays.asList(legalInfoPackages)));
              }
            }

            @Override
            public void onError(Exception e) {
              cancel();
              callback.onError(e);
            }
          });
    }
  }

  public void cancel() {
    for (LegalInfoPackageDownloader legalInfoPackageDownloader : legalInfoPackageDownloaderList) {
      legalInfoPackageDownloader.cancel();
    }
  }
}
