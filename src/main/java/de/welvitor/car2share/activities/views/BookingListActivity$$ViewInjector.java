/*
 * Binds BookingListActivity's fields to views from a layout source, wires its click handlers, and
 * later clears those fields. inject looks up each view by resource id with findRequiredView, casts
 * it to the field's type and stores it on the target. For ids bound to a method, it also attaches
 * a debouncing click listener that calls that method on the target. reset nulls only the view
 * fields, since the listeners live on the views. Because the target's fields are assigned directly
 * from another class in the same package, they cannot be private.
 */
package de.welvitor.car2share.activities.views;

import android.view.View;

import butterknife.ButterKnife;

import de.welvitor.car2share.R;

public class BookingListActivity$$ViewInjector<T extends de.welvitor.car2share.activities.views.BookingListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description is used only in the error raised when the id is missing from the
    // source, since findRequiredView does not return null.
    view = finder.findRequiredView(source, R.id.materialTabHost, "field 'mTabHost'");
    target.mTabHost = finder.castView(view, R.id.materialTabHost, "field 'mTabHost'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.viewPager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.profileTv, "field 'profileTv'");
    target.profileTv = finder.castView(view, R.id.profileTv, "field 'profileTv'");
    view = finder.findRequiredView(source, R.id.profileLayout, "field 'profileLayout'");
    target.profileLayout = finder.castView(view, R.id.profileLayout, "field 'profileLayout'");
    view = finder.findRequiredView(source, R.id.tosLayout, "field 'tosLayout'");
    target.tosLayout = finder.castView(view, R.id.tosLayout, "field 'tosLayout'");
    // This view is both stored and clickable: the listener is attached to the same local view
    // after the cast, and a click calls tosTick with the view argument ignored.
    view = finder.findRequiredView(source, R.id.tosCheckBox, "field 'tosCheckBox' and method 'tosTick'");
    target.tosCheckBox = finder.castView(view, R.id.tosCheckBox, "field 'tosCheckBox'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.tosTick();
        }
      });
    view = finder.findRequiredView(source, R.id.tosTos, "field 'tosTos'");
    target.tosTos = finder.castView(view, R.id.tosTos, "field 'tosTos'");
    view = finder.findRequiredView(source, R.id.tosContractCheckBox, "field 'tosContractCheckBox' and method 'tosContractTick'");
    target.tosContractCheckBox = finder.castView(view, R.id.tosContractCheckBox, "field 'tosContractCheckBox'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.tosContractTick();
        }
      });
    view = finder.findRequiredView(source, R.id.tosContract, "field 'tosContract'");
    target.tosContract = finder.castView(view, R.id.tosContract, "field 'tosContract'");
    // tosAccept, tosReject and profileBtn are looked up only to attach listeners; the activity
    // keeps no field for them, which is why reset does not touch them.
    view = finder.findRequiredView(source, R.id.tosAccept, "method 'tosAccept'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.tosAccept();
        }
      });
    view = finder.findRequiredView(source, R.id.tosReject, "method 'tosReject'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.tosReject();
        }
      });
    // The profile button leads to logoutEvent, which asks for confirmation rather than logging out
    // directly.
    view = finder.findRequiredView(source, R.id.profileBtn, "method 'logoutEvent'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.logoutEvent();
        }
      });
  }

  /**
   * Clears exactly the nine fields that inject assigned, so the activity holds no references to
   * the old views.
   */
  @Override public void reset(T target) {
    target.mTabHost = null;
    target.mPager = null;
    target.profileTv = null;
    target.profileLayout = null;
    target.tosLayout = null;
    target.tosCheckBox = null;
    target.tosTos = null;
    target.tosContractCheckBox = null;
    target.tosContract = null;
  }
}
