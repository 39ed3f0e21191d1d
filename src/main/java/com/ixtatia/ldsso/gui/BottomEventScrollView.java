/*
 * ScrollView that tells registered listeners when scrolling shows the bottom of its last child.
 * Each onScrollChanged compares that child's bottom with the visible bottom edge and notifies
 * every listener when the gap is zero or less. Listeners are therefore called again on each scroll
 * step while the bottom stays in view.
 */
package com.ixtatia.ldsso.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

public class BottomEventScrollView extends ScrollView {

  public interface BottomReachedListener {

    void onBottomReached();
  }

  /**
   * Called in registration order; a listener registered twice is called twice.
   */
  private ArrayList<BottomReachedListener> bottomReachedListeners;

  public BottomEventScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    bottomReachedListeners = new ArrayList<>();
  }

  public void register(BottomReachedListener listener) {
    bottomReachedListeners.add(listener);
  }

  public void unregister(BottomReachedListener listener) {
    bottomReachedListeners.remove(listener);
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    // Needs at least one child.
    View view = getChildAt(getChildCount() - 1); // Calculate the scroll difference
    // E.g. child bottom 2000, height 800, scrollY 1200 gives 0 and notifies; scrollY 1100 gives
    // 100 and does not.
    int diff = (view.getBottom() - (getHeight() +  getScrollY()));

    if (diff <= 0) {
      notifyListener();
    }
    super.onScrollChanged(l, t, oldl, oldt);
  }

  private void notifyListener() {
    for (BottomReachedListener listener : bottomReachedListeners) {
      listener.onBottomReached();
    }
  }
}
