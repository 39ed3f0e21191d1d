/*
 * Connects OngoingActivity's layout views to its fields and routes clicks to its handler methods.
 * inject finds each view by id, casts it to the field's type, and gives four views a click
 * listener that calls a method on the activity. reset clears the eleven view fields again.
 */
package de.welvitor.car2share.activities.views.key_exchange_process;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.welvitor.car2share.R;

/**
 * Typed on OngoingActivity so that inject and reset can read and write its package-visible view
 * fields and call its click handlers directly.
 */
public class OngoingActivity$$ViewInjector<T extends de.welvitor.car2share.activities.views.key_exchange_process.OngoingActivity> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView call fails with its description string when the id is absent from
   * source. So every listed id must exist in the layout that source holds, and the description
   * strings only feed that error message.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.count_down_timer, "field 'countDownTimer'");
    target.countDownTimer = finder.castView(view, R.id.count_down_timer, "field 'countDownTimer'");
    view = finder.findRequiredView(source, R.id.unlockBtn, "field 'unlockBtn' and method 'unlockDoorsEvent'");
    target.unlockBtn = finder.castView(view, R.id.unlockBtn, "field 'unlockBtn'");
    // The debouncing listener drops rapid repeated taps, so a double tap does not send two unlock
    // requests before startAttempt disables the button.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.unlockDoorsEvent();
        }
      });
    view = finder.findRequiredView(source, R.id.lockBtn, "field 'lockBtn' and method 'lockDoorsEvent'");
    target.lockBtn = finder.castView(view, R.id.lockBtn, "field 'lockBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.lockDoorsEvent();
        }
      });
    view = finder.findRequiredView(source, R.id.lock_message, "field 'lockMessage'");
    target.lockMessage = finder.castView(view, R.id.lock_message, "field 'lockMessage'");
    view = finder.findRequiredView(source, R.id.ble_state, "field 'bleState'");
    target.bleState = finder.castView(view, R.id.ble_state, "field 'bleState'");
    view = finder.findRequiredView(source, R.id.ble_advice_text, "field 'bleAdviceText'");
    target.bleAdviceText = finder.castView(view, R.id.ble_advice_text, "field 'bleAdviceText'");
    view = finder.findRequiredView(source, R.id.ble_icon, "field 'bleIcon'");
    target.bleIcon = finder.castView(view, R.id.ble_icon, "field 'bleIcon'");
    view = finder.findRequiredView(source, R.id.ble_arrow, "field 'bleArrow'");
    target.bleArrow = finder.castView(view, R.id.ble_arrow, "field 'bleArrow'");
    view = finder.findRequiredView(source, R.id.ble_advice, "field 'bleAdvice' and method 'enableBle'");
    target.bleAdvice = finder.castView(view, R.id.ble_advice, "field 'bleAdvice'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.enableBle();
        }
      });
    view = finder.findRequiredView(source, R.id.logoHeader, "field 'logoHeader'");
    target.logoHeader = finder.castView(view, R.id.logoHeader, "field 'logoHeader'");
    view = finder.findRequiredView(source, R.id.toolbarTitle, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbarTitle, "field 'toolbarTitle'");
    // finishMissionButton gets only a click listener and no field, which is why reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.finishMissionButton, "method 'setFinishMissionEvent'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.setFinishMissionEvent();
        }
      });
  }

  /**
   * Only the field references are cleared here; the click listeners set in inject stay attached to
   * the views.
   */
  @Override public void reset(T target) {
    target.countDownTimer = null;
    target.unlockBtn = null;
    target.lockBtn = null;
    target.lockMessage = null;
    target.bleState = null;
    target.bleAdviceText = null;
    target.bleIcon = null;
    target.bleArrow = null;
    target.bleAdvice = null;
    target.logoHeader = null;
    target.toolbarTitle = null;
  }
}
