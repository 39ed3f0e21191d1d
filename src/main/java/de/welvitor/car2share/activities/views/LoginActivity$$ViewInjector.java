/*
 * Binds LoginActivity's email, password, version label and login button fields to their views by
 * id, and routes debounced login-button clicks to signInHandler; reset clears the same four
 * fields. Each lookup is required, so a missing id stops injection with the quoted field name in
 * the error.
 */
package de.welvitor.car2share.activities.views;

import android.view.View;

import butterknife.ButterKnife;

import de.welvitor.car2share.R;

public class LoginActivity$$ViewInjector<T extends de.welvitor.car2share.activities.views.LoginActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.app_versioning_value, "field 'appVersioningValue'");
    target.appVersioningValue = finder.castView(view, R.id.app_versioning_value, "field 'appVersioningValue'");
    // One lookup serves both purposes: the button is kept as a field and wired for clicks.
    view = finder.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'signInHandler'");
    target.loginButton = finder.castView(view, R.id.login_button, "field 'loginButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.signInHandler();
        }
      });
  }

  @Override public void reset(T target) {
    target.email = null;
    target.password = null;
    target.appVersioningValue = null;
    target.loginButton = null;
  }
}
