/*
 * Tests ServerErrorHandler and ServerErrorMessage, which turn Retrofit failures and exception
 * messages into user texts. The first test restarts the test backend so that a logged-in session
 * is refused, then pulls to refresh and expects the error dialog, a stopped spinner and a logout.
 * The second test maps crafted HTTP and network errors to strings.
 */
package de.welvitor.car2share.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import de.welvitor.car2share.AppTestSupport;
import de.welvitor.car2share.R;
import de.welvitor.car2share.activities.fragments.MyBookingListFragment;
import de.welvitor.car2share.activities.views.BookingListActivity;
import de.welvitor.car2share.backend.BackendServer;
import de.welvitor.car2share.rest.RestClient;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class ServerErrorHandlerTest extends AppTestSupport {
    /** After a backend restart the stored session is refused (401); the refresh logs out and says why. */
    @Test
    public void refusedSessionLogsOutWithItsMessage() throws Exception {
        BookingListActivity activity = logInOnLoginScreen("max.driver@car2share.test", "driver123");
        // A fresh server on any free port does not know the stored session; the base URL property
        // is updated so that the app reaches the new server.
        server.stop();
        server = BackendServer.start(0);
        System.setProperty(RestClient.BASE_URL_PROPERTY, server.getBaseUrl());

        SwipeRefreshLayout swipe = pull(activity, MyBookingListFragment.class, R.id.swipeMyBookingList);
        // The dialog text is the error title and the access-denied string joined by a bar.
        shownDialog((activity.getString(R.string.error) + "|" + activity.getString(R.string.HTTP_ACCESS_DENIED))::equals);
        assertFalse(swipe.isRefreshing());
        assertLoggedOut(activity);
    }

    @Test
    public void mapsFailuresToTheStringNamedByTheirKey() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.wrongState), handle(http(400, "{\"error\":\"wrongState\"}")));
        // An error key that names no string resource comes back unchanged.
        assertEquals("notATextKey", handle(http(400, "{\"error\":\"notATextKey\"}")));
        assertEquals(context.getString(R.string.HTTP_BAD_REQUEST), handle(http(400, "{}")));
        assertEquals(context.getString(R.string.INTERNAL_SERVER_ERROR), handle(http(500, "{}")));
        assertEquals(context.getString(R.string.Connection_Timeout), handle(RetrofitError.networkError("u", new SocketTimeoutException())));
        assertEquals(context.getString(R.string.No_Connection), handle(RetrofitError.networkError("u", new ConnectException())));
        // This IOException is told apart by its message and maps to authFailed, while a
        // ConnectException maps to No_Connection.
        assertEquals(context.getString(R.string.authFailed), handle(RetrofitError.networkError("u", new IOException("No authentication challenges"))));

        ServerErrorMessage messages = new ServerErrorMessage(context);
        // Here the exception message is the key, and authFailed gives Invalid_credentials, not the
        // authFailed text that handleError returns.
        assertEquals(context.getString(R.string.Invalid_credentials), messages.getServerErrorMessage(new Exception("authFailed")));
        assertEquals(context.getString(R.string.wrongState), messages.getServerErrorMessage(new Exception("wrongState")));
        // An unknown key gives the exception's own toString.
        assertEquals("java.lang.Exception: other", messages.getServerErrorMessage(new Exception("other")));
    }

    private static String handle(RetrofitError error) {
        return ServerErrorHandler.handleError(error, RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a Retrofit HTTP error with the given status and a JSON body, with no converter or
     * success type.
     */
    private static RetrofitError http(int status, String body) {
        return RetrofitError.httpError("u", new Response("u", status, "", Collections.emptyList(),
                new TypedByteArray("application/json", body.getBytes(StandardCharsets.UTF_8))), null, null);
    }
}
