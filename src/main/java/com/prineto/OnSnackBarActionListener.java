package com.prineto;

import android.view.View;

/**
 * Called when the action of a snack bar is tapped.
 */
public interface OnSnackBarActionListener {
    /**
     * SnackBuilder always passes tag 0; view is the tapped action view.
     */
    void onSnackBarActionClicked(int tag, View view);
}
