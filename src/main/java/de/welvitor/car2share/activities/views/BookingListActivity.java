/*
 * Shows the logged-in user's bookings in a tab-switched pager and blocks the screen with a terms
 * overlay while the user's account carries an open terms task. onCreate loads the session and
 * shared controller, injects views and runs initView, which either logs out or sets up crash
 * reporting, the toolbar initials, the tabs and the terms check. Accepting the terms sends an
 * edited user through the controller; userEdited then stores that user in the session and hides
 * the overlay. Other classes call back through public methods to show errors or open booking
 * screens, each of which receives the booking as JSON.
 */
package de.welvitor.car2share.activities.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import de.welvitor.car2share.R;
import de.welvitor.car2share.SessionManager.SessionManager;
import de.welvitor.car2share.activities.fragments.DispositionBookingListFragment;
import de.welvitor.car2share.activities.fragments.MyBookingListFragment;
import de.welvitor.car2share.activities.views.disposition_process.BookingDetailsActivity;
import de.welvitor.car2share.activities.views.key_exchange_process.BookingDetailsDriversActivity;
import de.welvitor.car2share.activities.views.key_exchange_process.OngoingActivity;
import de.welvitor.car2share.controllers.GeneralController;
import de.welvitor.car2share.helpers.DialogManager;
import de.welvitor.car2share.models.BookingItem;
import de.welvitor.car2share.models.Token;
import de.welvitor.car2share.models.User;
import de.welvitor.car2share.utils.CustomViewPager;
import de.welvitor.car2share.utils.VersionChecker;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class BookingListActivity extends AppCompatActivity implements MaterialTabListener {
    /**
     * Extra key under which goToIntent stores the booking JSON; receiving activities must read the
     * same key.
     */
    final String BOOKING_TAG = "bookingItem";
    private User user;

    @InjectView(R.id.materialTabHost)
    MaterialTabHost mTabHost;
    @InjectView(R.id.viewPager)
    CustomViewPager mPager;

    @InjectView(R.id.tosTos)
    TextView tosTos;
    @InjectView(R.id.tosContract)
    TextView tosContract;
    @InjectView(R.id.tosCheckBox)
    CheckBox tosCheckBox;
    @InjectView(R.id.tosContractCheckBox)
    CheckBox tosContractCheckBox;
    @InjectView(R.id.tosLayout)
    FrameLayout tosLayout;
    @InjectView(R.id.profileTv)
    TextView profileTv;
    @InjectView(R.id.profileLayout)
    RelativeLayout profileLayout;

    private SessionManager session;
    private GeneralController controller;
    /**
     * Built at construction with this activity, before onCreate has run.
     */
    private DialogManager dialogManager = new DialogManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Controller and session are assigned before super.onCreate, so anything triggered during
        // it can already use them.
        controller = GeneralController.getInstance(this);
        session = new SessionManager(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_list);
        // Injection has to come before initView, which reads the injected views.
        ButterKnife.inject(this);
        initView();

        VersionChecker versionChecker = new VersionChecker(this);
        versionChecker.execute();
    }

    public void initView() {
        // Without a login session the user is logged out and none of the setup below runs.
        if (session.isLoggedIn()) {
            Token token = session.getUserToken();
            // Kept in this.user because setUpProfile, the logout dialog and userEdited read it.
            this.user = token.user;
            Crashlytics.setUserIdentifier(user._id);
            Crashlytics.setUserEmail(user.email);
            Crashlytics.setUserName(user.firstname + " " + user.lastname);
            setToolbar();
            setupTabs();
            // Runs last, so the terms overlay is shown over the already built toolbar and tabs.
            checkTasks();
        } else { //user not logged in
            session.logoutUser();
        }
    }

    /**
     * Rereads the user from the session; the overlay appears only when the task list exists and
     * contains the exact string AcceptNewTermsAndConditions.
     */
    public void checkTasks() {
        Token token = session.getUserToken();
        this.user = token.user;
        if (user.tasks != null) {
            if (user.tasks.contains("AcceptNewTermsAndConditions")) {
                showToS();
            }
        }
    }

    /**
     * Colors the box green on every click, checked or not, which replaces the red marking
     * tosAccept gives an unchecked box.
     */
    @OnClick(R.id.tosCheckBox)
    public void tosTick() {
        tosCheckBox.setBackgroundColor(getResources().getColor(R.color.car2ShareGreen));
    }

    @OnClick(R.id.tosContractCheckBox)
    public void tosContractTick() {
        tosContractCheckBox.setBackgroundColor(getResources().getColor(R.color.car2ShareGreen));
    }

    /**
     * Both boxes must be checked; otherwise each unchecked box is marked red and nothing is sent.
     * On success, the task is removed from the user reread from the session, and a progress dialog
     * stays up until userEdited closes it.
     */
    @OnClick(R.id.tosAccept)
    public void tosAccept() {
        if (tosCheckBox.isChecked() && tosContractCheckBox.isChecked()) {
            Token token = session.getUserToken();
            this.user = token.user;
            user.tasks.remove("AcceptNewTermsAndConditions");
            startAttempt();
            controller.editUser(user);
        } else {
            if (!tosCheckBox.isChecked()) {
                tosCheckBox.setBackgroundColor(getResources().getColor(R.color.car2ShareRed));
            }
            if (!tosContractCheckBox.isChecked()) {
                tosContractCheckBox.setBackgroundColor(getResources().getColor(R.color.car2ShareRed));
            }
        }
    }

    /**
     * Completes an accepted terms edit: this.user, already without the terms task, replaces the
     * token's user and the session is saved again, so a later checkTasks shows no overlay. Then
     * the dialog opened by startAttempt is closed and the overlay hidden.
     */
    public void userEdited() {
        Token token = session.getUserToken();
        token.user = this.user;
        session.createLoginSession(token);
        attemptFinished();
        tosLayout.setVisibility(View.GONE);
    }

    /**
     * Declining the terms ends the session.
     */
    @OnClick(R.id.tosReject)
    public void tosReject() {
        session.logoutUser();
    }

    public void startAttempt() {
        dialogManager.progressDialog(getResources().getString(R.string.please_wait), getResources().getString(R.string.login_loadingData));
    }

    public void attemptFinished() {
        dialogManager.cancelDialog();
    }

    /**
     * Each text view gets one HTML anchor whose target and label come from string resources;
     * LinkMovementMethod makes the anchor tappable, and the link color is forced to black.
     */
    public void showToS() {
        tosLayout.setVisibility(View.VISIBLE);
        tosTos.setText(Html.fromHtml("<a href=\"" + getResources().getString(R.string.tos_link) + "\">" + getResources().getString(R.string.ToS_tos) + "</a>"));
        tosTos.setMovementMethod(LinkMovementMethod.getInstance());
        tosTos.setLinkTextColor(Color.BLACK);
        tosContract.setText(Html.fromHtml("<a href=\"" + getResources().getString(R.string.contract_link) + "\">" + getResources().getString(R.string.ToS_Contract) + "</a>"));
        tosContract.setMovementMethod(LinkMovementMethod.getInstance());
        tosContract.setLinkTextColor(Color.BLACK);
    }

    /**
     * Lets other classes reach the controller created in onCreate.
     */
    public GeneralController getController() {
        return controller;
    }

    /*
    Create and Set Toolbar
     */
    private void setToolbar() {
        // The toolbar is optional in the layout; without it, no action bar is set and the profile
        // initials stay hidden.
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (toolbar != null) {

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            setUpProfile();
        }
    }

    /**
     * Reads this.user, so it may only run after initView has loaded it.
     */
    private void setUpProfile() {
        profileLayout.setVisibility(View.VISIBLE);
        profileTv.setText(buildProfileLetters(user.firstname, user.lastname));
    }

    /**
     * Takes the first character of each name, e.g. "Erika" and "Mustermann" give "EM". Both names
     * must be at least one character long, as substring(0, 1) requires.
     */
    protected String buildProfileLetters(String firstName, String lastName) {
        String firstLetter = firstName.substring(0, 1);
        String secondLetter = lastName.substring(0, 1);

        return firstLetter + secondLetter;
    }

    /*
    Set up the tabs
     */
    private void setupTabs() {
        // The adapter is installed in both branches, so the pager always shows at least its first
        // page.
        ViewPagerAdapter mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);

        // Only when the controller's role check passes are both tabs usable. Pager and tab host
        // are then kept in step both ways: swipes through onPageSelected here, tab taps through
        // onTabSelected.
        if (controller.isDaimlerDisponent()) {
            mPager.setPagingEnabled(true);
            mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    mTabHost.setSelectedNavigationItem(position);
                }
            });
            // One tab per adapter page, titled with the adapter's own page titles, so tab i
            // matches page i.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mTabHost.addTab(
                        mTabHost.newTab()
                                .setText(mAdapter.getPageTitle(i))
                                .setTabListener(this)
                );
            }
        } else {
            // Otherwise the tab strip is hidden and emptied and paging is switched off, leaving
            // the pager at position 0, the user's own bookings.
            mTabHost.setVisibility(View.GONE);
            mTabHost.setEnabled(false);
            mTabHost.removeAllViews();
            mPager.setEnabled(false);
            mPager.setPagingEnabled(false);
        }
    }

    public void buildLogoutDialog() {
        // Shows the full name and email on two lines. The dialog cannot be dismissed from outside,
        // so the user must pick a button, and only the positive one logs out.
        String message = user.firstname + " " + user.lastname + "\n" + user.email;
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.action_logout))
                .content(message)
                .positiveText(getResources().getString(R.string.action_logout))
                .negativeText(getResources().getString(R.string.cancel_message))
                .cancelable(false)
                .positiveColorRes(R.color.car2ShareGreen)
                .negativeColorRes(R.color.car2ShareRed)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        session.logoutUser();
                        super.onPositive(dialog);
                    }
                })
                .show();
    }

    /**
     * Back presses are consumed without action, so this screen cannot be left with the back key.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * Shows the given message in a confirmation dialog titled with the error string.
     */
    public void onGetDataFailure(final String errorMessage) {
        dialogManager.confirmDialog(getResources().getString(R.string.error), errorMessage);
    }

    /**
     * Closes any open progress dialog, then starts target with CLEAR_TOP. If target is already in
     * the task, the activities above it are removed instead of stacking another one. The booking
     * travels as a Gson JSON string under BOOKING_TAG.
     */
    private void goToIntent(Class target, BookingItem bookingItem) {
        dialogManager.cancelDialog();
        Intent intent = new Intent(this, target);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BOOKING_TAG, new Gson().toJson(bookingItem));
        startActivity(intent);
    }


    /**
     * These three entry points differ only in the activity they open for the booking.
     */
    public void onGoToBookingDetailsDisponentActivity(final BookingItem bookingItem) {
        goToIntent(BookingDetailsActivity.class, bookingItem);
    }

    public void onGoToBookingDetailsDriverActivity(final BookingItem bookingItem) {
        goToIntent(BookingDetailsDriversActivity.class, bookingItem);
    }

    public void onGoToOngoingActivity(final BookingItem bookingItem) {
        goToIntent(OngoingActivity.class, bookingItem);
    }

    /**
     * Bound to the profile button; opens the logout confirmation rather than logging out at once.
     */
    @OnClick(R.id.profileBtn)
    void logoutEvent() {
        buildLogoutDialog();
    }


    @Override
    public void onTabSelected(MaterialTab materialTab) {
        // Tab taps move the pager only when the role check passes; in the other case no tabs are
        // added.
        if (controller.isDaimlerDisponent()) {
            mPager.setCurrentItem(materialTab.getPosition());
        }
    }

    /**
     * Reselection and unselection need no action.
     */
    @Override
    public void onTabReselected(MaterialTab materialTab) {

    }


    @Override
    public void onTabUnselected(MaterialTab materialTab) {

    }


    /**
     * FragmentStatePagerAdapter creates each page's fragment on demand through getItem and keeps
     * only saved state for pages it destroys. Position 0 is the user's own bookings; position 1 is
     * the disposition bookings.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public static final int TAB_COUNT = 2;
        public static final int TAB_MY_BOOKING = 0;
        public static final int TAB_DISPOSITION_BOOKING = 1;
        FragmentManager fragmentManager;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int num) {
            Fragment fragment = null;

            // Only positions 0 and 1 produce a fragment; getCount limits the pager to those two,
            // so the pager never asks for the null default.
            switch (num) {
                case TAB_MY_BOOKING:
                    fragment = MyBookingListFragment.newInstance("", "");
                    break;
                case TAB_DISPOSITION_BOOKING:
                    fragment = DispositionBookingListFragment.newInstance("", "");
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The string array must hold at least TAB_COUNT titles, indexed by page position.
            return getResources().getStringArray(R.array.tabs_booking_list)[position];

        }

    }/* end viewpagerAdapter */


}
