package de.welvitor.car2share.rest;

import android.content.Context;

import com.google.gson.Gson;

import de.welvitor.car2share.Configuration;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit service on the current environment's base URL. The system property
 * car2share.baseUrl, when set, replaces that URL (runs and tests point it at 127.0.0.1).
 */
public class RestClient {
    public static final String BASE_URL_PROPERTY = "car2share.baseUrl";
    private RetrofitService retrofitService;

    public RestClient(Context context) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(getBaseUrl())
                .setRequestInterceptor(new SessionRequestInterceptor(context))
                .setConverter(new GsonConverter(new Gson()))
                .build();
        retrofitService = restAdapter.create(RetrofitService.class);
    }

    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, Configuration.INSTANCE.getBaseUrl());
    }

    public RetrofitService getRetrofitService() {
        return retrofitService;
    }
}
