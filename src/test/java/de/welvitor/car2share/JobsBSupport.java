package de.welvitor.car2share;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import de.welvitor.car2share.SessionManager.SessionManager;
import de.welvitor.car2share.backend.BackendServer;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.managers.DataManager;
import de.welvitor.car2share.managers.RequestHandler;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.models.Token;
import de.welvitor.car2share.models.User;
import de.welvitor.car2share.rest.RestClient;

import java.lang.reflect.Field;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Backend, login and screen driving shared by the booking, start, finish and check-out tests. */
public final class JobsBSupport {
    private JobsBSupport() {
    }

    /** A fresh backend; the controller singleton made for an earlier test's application is dropped. */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty(RestClient.BASE_URL_PROPERTY, server.getBaseUrl());
        Field instance = GeneralController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Token.setInstance(null);
        return server;
    }

    /** Logs in as the login presenter does: authentication, session, then the five core lists. */
    public static DaimlerApplication logIn(String email, String password) {
        DaimlerApplication app = (DaimlerApplication) RuntimeEnvironment.getApplication();
        Token token = fetch(answer -> new RestClient(app).getRetrofitService().authentification(new User(email, password), answer));
        new SessionManager(app).createLoginSession(token);
        boolean[] loaded = new boolean[1];
        DataManager dataManager = new DataManager(app);
        dataManager.setRequestHandler(new RequestHandler() {
            public void requestSuccess() {
                loaded[0] = true;
            }

            public void requestFailed(RetrofitError error) {
                throw error;
            }
        });
        dataManager.getCoreData();
        idleUntil(() -> loaded[0]);
        return app;
    }

    public static BookingItem bookingItem(DaimlerApplication app, String bookingId) {
        for (BookingItem item : new DataManager(app).getFilteredBookingList()) {
            if (item.booking._id.equals(bookingId)) {
                return item;
            }
        }
        throw new AssertionError(bookingId);
    }

    /** One request through the app's REST service, waiting for its answer. */
    @SuppressWarnings("unchecked")
    public static <T> T fetch(Consumer<Callback<T>> request) {
        final Object[] answer = new Object[1];
        request.accept(new Callback<T>() {
            public void success(T result, Response response) {
                answer[0] = result;
            }

            public void failure(RetrofitError error) {
                throw error;
            }
        });
        idleUntil(() -> answer[0] != null);
        return (T) answer[0];
    }

    /** The intent the app's screens use to hand a booking on. */
    public static <T extends Activity> T open(Class<T> screen, BookingItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(GeneralController.BOOKING_TAG, new Gson().toJson(item));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000L);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    public static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Title and content of the latest dialog, waiting until it shows. */
    public static String dialogText() {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && dialog().isShowing());
        return dialog().getTitleView().getText() + "|" + dialog().getContentView().getText();
    }

    public static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** A click, then the main looper idles as between two real taps (ButterKnife re-enables clicks by a post). */
    public static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** A finger tap: the view is pressed while its click runs. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    public static Intent nextStarted(Activity activity, Class<?> screen) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.toString(), intent.getComponent() != null
                && intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }
}
