package de.welvitor.car2share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.welvitor.car2share.activities.views.BookingListActivity;
import de.welvitor.car2share.activities.views.LoginActivity;
import de.welvitor.car2share.backend.BackendServer;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.models.Token;
import de.welvitor.car2share.models.User;
import de.welvitor.car2share.rest.RestClient;
import de.welvitor.car2share.rest.RetrofitService;
import de.welvitor.car2share.SessionManager.SessionManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Backend on 127.0.0.1 for one test, with the app's process-wide singletons cleared. */
public final class JobsASupport {
    public static BackendServer start() throws Exception {
        Field instance = GeneralController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Token.setInstance(null);
        BackendServer server = BackendServer.start(0);
        System.setProperty(RestClient.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    /** A tap, then the main looper runs what it posted. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached");
    }

    /** The shown Material dialog whose content is this text, or null. */
    public static MaterialDialog dialog(String content) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.isShowing()
                    && content.equals(String.valueOf(((MaterialDialog) dialog).getContentView().getText()))) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    public static Intent next(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in on the login screen as a user would and opens the booking list it starts. */
    public static BookingListActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        shadowOf(login).setCurrentFocus(login.findViewById(R.id.password));
        click(login.findViewById(R.id.login_button));
        BookingListActivity list = Robolectric.buildActivity(BookingListActivity.class, next(login)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Session cleared and the login screen started as a new task. */
    public static void assertLoggedOut(Activity activity) {
        assertFalse(new SessionManager(activity).isLoggedIn());
        Intent intent = next(activity);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** Runs one request of the app's service and waits for its result. */
    public static <T> T call(Consumer<Callback<T>> request) {
        ArrayList<T> result = new ArrayList<>();
        request.accept(new Callback<T>() {
            public void success(T answer, Response response) { result.add(answer); }
            public void failure(RetrofitError error) { fail(error.toString()); }
        });
        await(() -> !result.isEmpty());
        return result.get(0);
    }

    private static RetrofitService service() {
        return new RestClient(RuntimeEnvironment.getApplication()).getRetrofitService();
    }

    /** A session as an earlier run of the app left it. */
    public static void session(String email, String password) {
        Token token = call(callback -> service().authentification(new User(email, password), callback));
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(token);
    }

    /** One user of the backend's users list, read with the stored session. */
    public static User driver(String id) {
        for (User user : JobsASupport.<ArrayList<User>>call(callback -> service().getDrivers(callback))) {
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
