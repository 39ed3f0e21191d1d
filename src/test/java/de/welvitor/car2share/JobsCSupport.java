package de.welvitor.car2share;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;

import de.welvitor.car2share.activities.views.key_exchange_process.OngoingActivity;
import de.welvitor.car2share.backend.BackendServer;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.managers.DataManager;
import de.welvitor.car2share.managers.RequestHandler;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.models.Token;
import de.welvitor.car2share.models.User;
import de.welvitor.car2share.rest.RestClient;
import de.welvitor.car2share.SessionManager.SessionManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Logs Max in and loads the core data through the app's own classes, then opens his key-released booking as the list does. */
public class JobsCSupport {
    public static BackendServer startBackend() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty(RestClient.BASE_URL_PROPERTY, server.getBaseUrl());
        // The controller lives for the whole process; each test has a fresh application.
        Field instance = GeneralController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return server;
    }

    public static Intent ongoingIntentForMax() {
        DaimlerApplication app = (DaimlerApplication) RuntimeEnvironment.getApplication();
        Token[] token = new Token[1];
        new RestClient(app).getRetrofitService().authentification(new User("max.driver@car2share.test", "driver123"), new Callback<Token>() {
            public void success(Token t, Response response) { token[0] = t; }
            public void failure(RetrofitError error) { throw error; }
        });
        waitFor(() -> token[0] != null);
        new SessionManager(app).createLoginSession(token[0]);
        DataManager dataManager = new DataManager(app);
        boolean[] loaded = new boolean[1];
        dataManager.setRequestHandler(new RequestHandler() {
            public void requestSuccess() { loaded[0] = true; }
            public void requestFailed(RetrofitError error) { throw error; }
        });
        dataManager.getCoreData();
        waitFor(() -> loaded[0]);
        for (BookingItem item : dataManager.retrieveBookingListForDrivers()) {
            if (item.booking._id.equals("booking-driver-released")) {
                return new Intent(app, OngoingActivity.class).putExtra(GeneralController.BOOKING_TAG, new Gson().toJson(item));
            }
        }
        throw new AssertionError("no key-released booking");
    }

    /** Clicks as a user would: ButterKnife ignores a click until the main thread handled the one before. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.performClick());
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(condition.getAsBoolean());
    }
}
