/*
 * Turns a Retrofit failure into a message the user can read, in two steps. getError reduces the
 * failure to a key: an error string sent by the server, a fixed key, or the error's toString.
 * translateError looks up a string resource with that name and falls back to the key itself.
 * handleError also logs the session out when the key is HTTP_ACCESS_DENIED, that is on a 401
 * response.
 */
package de.welvitor.car2share.utils;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;

import de.welvitor.car2share.SessionManager.SessionManager;
import de.welvitor.car2share.models.DaimlerBodyServerError;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class ServerErrorHandler {
    public static String handleError(RetrofitError error, Context context) {
        String errorMessage = getError(error);

        // Only a 401 clears the session; the 421 token-expired key does not.
        if (errorMessage.equals("HTTP_ACCESS_DENIED")) {
            SessionManager session = new SessionManager(context);
            session.logoutUser();
        }
        return translateError(errorMessage, context);
    }

    public static String getError(RetrofitError error) {
        Response response = error.getResponse();
        String errorMsg = "";

        if (error.isNetworkError()) {
            // A network error whose message mentions "authentication" counts as a login failure;
            // an error field in the body wins over the generic "authFailed".
            if (error.getMessage() != null && error.getMessage().contains("authentication")) {
                if (response != null && response.getBody() != null) {
                    try {
                        // The body is cast to TypedByteArray and decoded with the platform
                        // charset. A cast or parse failure is caught, and the code falls back to
                        // the fixed key.
                        String errorStr = new String(((TypedByteArray) response.getBody()).getBytes());
                        Gson gson = new Gson();
                        DaimlerBodyServerError responseBody = gson.fromJson(errorStr, DaimlerBodyServerError.class);
                        if (responseBody != null && responseBody.error != null) {
                            return responseBody.error;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                errorMsg = "authFailed";
            } else {
                // Other network failures are split by their cause into a timeout or no connection.
                if (error.getCause() instanceof SocketTimeoutException) {
                    errorMsg = "Connection_Timeout";
                } else {
                    errorMsg = "No_Connection";
                }
            }
        } else {
            // HTTP errors map status codes to fixed keys. A 400 response first tries the error
            // string in its body, the same way as above.
            if (response != null && response.getStatus() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                errorMsg = "INTERNAL_SERVER_ERROR";
            } else if (response != null && response.getStatus() == HttpURLConnection.HTTP_BAD_REQUEST) {
                if (response.getBody() != null) {
                    try {
                        String errorStr = new String(((TypedByteArray) response.getBody()).getBytes());
                        Gson gson = new Gson();
                        DaimlerBodyServerError responseBody = gson.fromJson(errorStr, DaimlerBodyServerError.class);
                        if (responseBody != null && responseBody.error != null) {
                            return responseBody.error;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                errorMsg = "HTTP_BAD_REQUEST";
            } else if (response != null && response.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                errorMsg = "HTTP_ACCESS_DENIED";
            } else if (response != null && response.getStatus() == HttpURLConnection.HTTP_FORBIDDEN) {
                errorMsg = "HTTP_FORBIDDEN";
            } else if (response != null && response.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
                errorMsg = "HTTP_NOT_FOUND";
            } else if (response != null && response.getStatus() == 421) {
                errorMsg = "HTTP_TOKEN_EXPIRED";
            } else {
                // Any other status, or an error with no response, falls back to the error's
                // toString.
                errorMsg = error.toString();
            }
        }
        return errorMsg;
    }

    public static String translateError(String errorMessage, Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the app has no string resource of that name.
        // "No_Connection", for example, becomes that resource's text if it exists and is otherwise
        // returned unchanged.
        int resourceId = resources.getIdentifier(errorMessage, "string",
                context.getPackageName());
        if (resourceId != 0) {
            return resources.getString(resourceId);
        } else {
            return errorMessage;
        }
    }
}
