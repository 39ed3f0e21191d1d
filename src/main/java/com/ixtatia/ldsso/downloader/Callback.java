package com.ixtatia.ldsso.downloader;

/**
 * Receives the result of a download, or the error that ended it.
 */
public interface Callback<T> {

  void onSuccess(T result);

  void onError(Exception e);
}
