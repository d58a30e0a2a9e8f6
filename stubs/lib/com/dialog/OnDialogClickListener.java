// Stand-in for the outside library's com.dialog.OnDialogClickListener: a button of a com.dialog.Dialog was pressed.
package com.dialog;

import android.content.DialogInterface;

public interface OnDialogClickListener {
    void onClick(int tag, DialogInterface dialog, int pos, Button button);

    enum Button { POSITIVE, NEGATIVE, NEUTRAL }
}
