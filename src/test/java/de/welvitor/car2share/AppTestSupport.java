package de.welvitor.car2share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import de.welvitor.car2share.SessionManager.SessionManager;
import de.welvitor.car2share.activities.views.BookingListActivity;
import de.welvitor.car2share.activities.views.LoginActivity;
import de.welvitor.car2share.backend.BackendServer;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.managers.DataManager;
import de.welvitor.car2share.managers.RequestHandler;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.models.Token;
import de.welvitor.car2share.models.User;
import de.welvitor.car2share.rest.RestClient;
import de.welvitor.car2share.rest.RetrofitService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Base of the tests that drive the app against the backend on 127.0.0.1, one fresh backend per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected BackendServer server;

    /** The controller and token singletons live for the whole process; each test has a fresh application. */
    @Before
    public void startBackend() throws Exception {
        Field instance = GeneralController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Token.setInstance(null);
        server = BackendServer.start(0);
        System.setProperty(RestClient.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    public static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            LockSupport.parkNanos(20_000_000L);
        }
        fail("condition not reached");
    }

    /** Clicks as a user would (ButterKnife ignores a click until the main thread handled the one before); true if a listener ran. */
    public static boolean click(View view) {
        idleMainLooper();
        boolean handled = view.performClick();
        idleMainLooper();
        return handled;
    }

    /** A finger tap: the view is pressed while its click runs. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idleMainLooper();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The latest dialog, once it shows and its "title|content" passes the check. */
    public static MaterialDialog shownDialog(Predicate<String> titleAndContent) {
        MaterialDialog[] dialog = new MaterialDialog[1];
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && (dialog[0] = (MaterialDialog) ShadowDialog.getLatestDialog()).isShowing()
                && titleAndContent.test(dialog[0].getTitleView().getText() + "|" + dialog[0].getContentView().getText()));
        return dialog[0];
    }

    public static Intent nextStarted(Activity activity, Class<?> screen) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.toString(), intent.getComponent() != null
                && intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }

    /** Builds the screen the activity started last, as Android would. */
    public static <T extends Activity> T openStarted(Activity activity, Class<T> screen) {
        return Robolectric.buildActivity(screen, nextStarted(activity, screen)).setup().get();
    }

    /** Opens a screen with the intent the app's screens use to hand a booking on. */
    public static <T extends Activity> T open(Class<T> screen, BookingItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(GeneralController.BOOKING_TAG, new Gson().toJson(item));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static BookingItem handedOnBooking(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra(GeneralController.BOOKING_TAG), BookingItem.class);
    }

    /** Logs in on the login screen as a user would and opens the booking list it starts. */
    public static BookingListActivity logInOnLoginScreen(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        shadowOf(login).setCurrentFocus(login.findViewById(R.id.password));
        click(login.findViewById(R.id.login_button));
        BookingListActivity list = openStarted(login, BookingListActivity.class);
        idleMainLooper();
        return list;
    }

    /** Session cleared and the login screen started as a new task. */
    public static void assertLoggedOut(Activity activity) {
        assertFalse(new SessionManager(activity).isLoggedIn());
        assertTrue((nextStarted(activity, LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    public static RetrofitService service() {
        return new RestClient(RuntimeEnvironment.getApplication()).getRetrofitService();
    }

    /** One request through the app's REST service, waiting for its answer. */
    public static <T> T fetch(Consumer<Callback<T>> request) {
        ArrayList<T> answer = new ArrayList<>();
        request.accept(new Callback<T>() {
            public void success(T result, Response response) { answer.add(result); }
            public void failure(RetrofitError error) { throw error; }
        });
        idleUntil(() -> !answer.isEmpty());
        return answer.get(0);
    }

    /** A session as an earlier run of the app left it. */
    public static void storeSession(String email, String password) {
        Token token = fetch(answer -> service().authentification(new User(email, password), answer));
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(token);
    }

    /** Logs in as the login presenter does: authentication, session, then the five core lists. */
    public static DaimlerApplication logIn(String email, String password) {
        storeSession(email, password);
        DaimlerApplication app = (DaimlerApplication) RuntimeEnvironment.getApplication();
        boolean[] loaded = new boolean[1];
        DataManager dataManager = new DataManager(app);
        dataManager.setRequestHandler(new RequestHandler() {
            public void requestSuccess() { loaded[0] = true; }
            public void requestFailed(RetrofitError error) { throw error; }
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

    /** One user of the backend's users list, read with the stored session. */
    public static User driver(String id) {
        for (User user : AppTestSupport.<ArrayList<User>>fetch(answer -> service().getDrivers(answer))) {
            if (user._id.equals(id)) {
                return user;
            }
        }
        throw new AssertionError("no user " + id);
    }

    /** What a pull on the list's SwipeRefreshLayout starts. */
    public static SwipeRefreshLayout pull(FragmentActivity activity, Class<?> fragmentClass, int swipeId) {
        SwipeRefreshLayout swipe = activity.findViewById(swipeId);
        swipe.setRefreshing(true);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
            }
        }
        return swipe;
    }
}
