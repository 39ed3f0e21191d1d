/*
 * Fetches every LegalInfoType text for one language in parallel and hands one complete
 * LegalInfoPackage to the caller's callback. download starts one DownloaderAsyncTask per type on
 * the shared thread-pool executor and gathers the results in a map. The package is built only once
 * that map holds an entry for every type. An error from any task cancels all tasks of that call
 * and is passed on to the callback. cancel stops the tasks of the most recent download call.
 */
package com.ixtatia.ldsso.downloader;

import android.net.Uri;
import android.os.AsyncTask;

import com.ixtatia.ldsso.data.LegalInfo;
import com.ixtatia.ldsso.data.LegalInfoLanguage;
import com.ixtatia.ldsso.data.LegalInfoPackage;
import com.ixtatia.ldsso.data.LegalInfoType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LegalInfoPackageDownloader {

  /**
   * Tasks of the latest download call; null until download is first called, which cancel checks
   * for.
   */
  private List<DownloaderAsyncTask> downloaderAsyncTaskList;

  public void download(
      final LegalInfoLanguage legalInfoLanguage, Uri baseUri, int connectTimeout,
      int readTimeout, final Callback<LegalInfoPackage> callback) {

    // A fresh list and map on each call, kept by this call's tasks, so an earlier download's tasks
    // neither fill nor cancel this one; cancel() only reaches the tasks started by the most recent
    // download.
    final List<DownloaderAsyncTask> downloaderAsyncTaskList = new ArrayList<>();
    this.downloaderAsyncTaskList = downloaderAsyncTaskList;
    // Keyed by type, so its size counts distinct types that have arrived, not callbacks.
    final ConcurrentHashMap<LegalInfoType, LegalInfo> legalInfoMap = new ConcurrentHashMap<>();

    for (final LegalInfoType legalInfoType : LegalInfoType.values()) {

      // The path is the base URI plus the enum name plus the language short code, e.g. base +
      // "/TERMS_OF_USE/" + short code.
      final Uri legalInfoUri = baseUri.buildUpon()
          .appendPath(legalInfoType.name()).appendPath(legalInfoLanguage.getShortCode()).build();

      DownloaderAsyncTask downloaderAsyncTask = new DownloaderAsyncTask(
          new Callback<String>() {
            @Override
            public void onSuccess(String content) {
              legalInfoMap.put(legalInfoType, new LegalInfo(content, new Date()));
              // Only the success that fills the map to one entry per type builds the package; with
              // N types, the first N-1 successes return without calling back.
              if (allDataSuccessfullyFetched(legalInfoMap)) {
                callback.onSuccess(
                    new LegalInfoPackage(
                        legalInfoLanguage, legalInfoMap.get(LegalInfoType.INFORMATION_ABOUT),
                        legalInfoMap.get(LegalInfoType.APP_DESCRIPTION),
                        legalInfoMap.get(LegalInfoType.TERMS_OF_USE),
                        legalInfoMap.get(LegalInfoType.DATA_PROTECTION_NOTICE),
                        legalInfoMap.get(LegalInfoType.FOSS_INFORMATION),
                        legalInfoMap.get(LegalInfoType.THIRD_PARTY_CONTENT),
                        legalInfoMap.get(LegalInfoType.LEGAL_NOTICE)
                    )
                );
              }
            }

            @Override
            public void onError(Exception e) {
              // Cancels every task of this call, including the one that just failed, before
              // reporting the error.
              for (DownloaderAsyncTask downloaderAsyncTask : downloaderAsyncTaskList) {
                downloaderAsyncTask.cancel(true);
              }
              callback.onError(e);
            }
          }
      );

      downloaderAsyncTaskList.add(downloaderAsyncTask);

      downloaderAsyncTask.executeOnExecutor(
          AsyncTask.THREAD_POOL_EXECUTOR,
          new DownloaderAsyncTaskConfig(legalInfoUri, connectTimeout, readTimeout)
      );
    }
  }

  private boolean allDataSuccessfullyFetched(ConcurrentHashMap<LegalInfoType, LegalInfo> legalInfoMap) {
    // Equality is reached only when each enum constant has its own key, since the map cannot hold
    // a type twice.
    return legalInfoMap.size() == LegalInfoType.values().length;
  }

  public void cancel() {
    if (downloaderAsyncTaskList != null) {
      for (DownloaderAsyncTask downloaderAsyncTask : downloaderAsyncTaskList) {
        downloaderAsyncTask.cancel(true);
      }
    }
  }
}
