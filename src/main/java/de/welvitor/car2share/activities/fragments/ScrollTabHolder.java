/*
 * Lets an implementer receive a scroll height, and AbsListView scroll events tagged with their
 * page position.
 */
package de.welvitor.car2share.activities.fragments;

import android.widget.AbsListView;

public interface ScrollTabHolder {

    void adjustScroll(int scrollHeight);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
