/*
 * Logs a user in by sending email and password to the server and drives the login screen from the
 * asynchronous Retrofit callbacks. On success it stores the returned token in the session, tags
 * Crashlytics reports with the user's id, email and name, tells the activity, then pushes the
 * device's Firebase token and loads core data. Failures from both the login and the core data load
 * become readable messages through ServerErrorHandler and go to the activity's
 * onAuthenticationFailed. The session object is built from the activity's application context in
 * the constructor and is public.
 */
package de.welvitor.car2share.presenters;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import de.welvitor.car2share.DaimlerApplication;
import de.welvitor.car2share.SessionManager.SessionManager;
import de.welvitor.car2share.activities.views.LoginActivity;
import de.welvitor.car2share.managers.DataManager;
import de.welvitor.car2share.managers.RequestHandler;
import de.welvitor.car2share.models.Token;
import de.welvitor.car2share.models.User;
import de.welvitor.car2share.rest.RestClient;
import de.welvitor.car2share.utils.ServerErrorHandler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginPresenter {
    private LoginActivity activity;
    public SessionManager session;

    public LoginPresenter(LoginActivity activity) {
        this.activity = activity;
        session = new SessionManager(activity.getApplicationContext());
    }

    public void registerFireBaseId(User user) {
        // Check if user has already the current fcmToken to not send request uselessly
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        // Sends an update only when a Firebase token exists and differs from the stored one; this
        // reads user.extended.Android, so that must not be null.
        if (fcmToken != null && !fcmToken.equals(user.extended.Android.fcmToken)) {
            // The local user object keeps the new token even if the request below fails.
            user.extended.Android.fcmToken = fcmToken;
            RestClient restClient = new RestClient(activity);
            // Both outcomes are ignored, so a failed token update is not retried or reported.
            restClient.getRetrofitService().editUser(user, user._id, new Callback<User>() {
                @Override
                public void success(User user, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    public void authenticate(String email, String password) {
        RestClient restClient = new RestClient(activity);
        User user = new User(email, password);
        restClient.getRetrofitService().authentification(user, new Callback<Token>() {
            @Override
            public void success(Token token, Response response) {
                // The session is stored before registerFireBaseId and getCoreData start their own
                // requests.
                session.createLoginSession(token);

                Crashlytics.setUserIdentifier(token.user._id);
                Crashlytics.setUserEmail(token.user.email);
                Crashlytics.setUserName(token.user.firstname + " " + token.user.lastname);

                // The activity hears of success before core data has loaded; onGetDataSuccess
                // arrives later, or onAuthenticationFailed if the load fails.
                activity.onAuthenticationSuccess();
                registerFireBaseId(token.user);
                getCoreData();
            }

            @Override
            public void failure(RetrofitError error) {
                String errorMessage = ServerErrorHandler.handleError(error, activity);
                activity.onAuthenticationFailed(errorMessage);
            }
        });
    }

    public void getCoreData() {
        DataManager dataManager = new DataManager((DaimlerApplication) activity.getApplicationContext());
        dataManager.setRequestHandler(new RequestHandler() {
            @Override
            public void requestSuccess() {
                activity.onGetDataSuccess();
            }

            @Override
            public void requestFailed(RetrofitError error) {
                String errorMessage = ServerErrorHandler.handleError(error, activity);
                // A core data failure is reported through the same callback as a failed login.
                activity.onAuthenticationFailed(errorMessage);
            }
        });
        dataManager.getCoreData();
    }
}
