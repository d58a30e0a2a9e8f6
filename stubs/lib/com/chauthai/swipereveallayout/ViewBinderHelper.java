// Stand-in for the outside library's com.chauthai.swipereveallayout.ViewBinderHelper: keeps each list item's row open or
// closed across view recycling, and (with openOnlyOne) closes the other rows when one opens.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private final Set<String> openIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    /** Ties the row view to the item id (which may be null) and shows the state that item's row had. */
    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        if (openIds.contains(id)) layout.open(false);
        else layout.close(false);
        layout.binderListener = new SwipeRevealLayout.SimpleSwipeListener() {
            @Override
            public void onOpened(SwipeRevealLayout view) {
                if (openOnlyOne) {
                    for (String other : openIds) {
                        SwipeRevealLayout row = layouts.get(other);
                        if (row != null && row != view) row.close(true);
                    }
                    openIds.clear();
                }
                openIds.add(id);
            }

            @Override
            public void onClosed(SwipeRevealLayout view) {
                openIds.remove(id);
            }
        };
    }
}
