// Stand-in for the MaterialTabs library's MaterialTabHost (it.neokree.materialtabs, not served): a
// strip of equal tabs; tapping one selects it and calls its listener's onTabSelected.
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {
    private final List<MaterialTab> tabs = new ArrayList<>();

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedNavigationItem(tab.position);
                if (tab.listener != null) {
                    tab.listener.onTabSelected(tab);
                }
            }
        });
        setSelectedNavigationItem(0);
    }

    /** Marks the tab at this position as the selected one; listeners are not called. */
    public void setSelectedNavigationItem(int position) {
        for (MaterialTab tab : tabs) {
            tab.view.setSelected(tab.position == position);
            tab.view.setAlpha(tab.position == position ? 1f : 0.6f);
        }
    }
}
