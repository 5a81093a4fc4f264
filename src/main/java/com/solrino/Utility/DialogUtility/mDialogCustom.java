/*
 * Shows a dialog as a side effect of construction, and the object itself keeps nothing. A waiting
 * dialog survives only in the static field, so a caller can dismiss only the latest one.
 */
package com.solrino.Utility.DialogUtility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Status 1 shows a progress dialog, kept in waitProgressDialog for its caller to dismiss; status 0
 * shows the message with one button that closes it.
 */
public class mDialogCustom {

    /**
     * Overwritten by every status 1 construction and left as it is by status 0.
     */
    public static ProgressDialog waitProgressDialog;

    public mDialogCustom(Context context, String Title, String Msg, String Type, Boolean isCancelAble, int status) {
        this(context, Title, Msg, Type, null, isCancelAble, status, 0);
    }

    public mDialogCustom(Context context, String Title, String Msg, String Type, String BtnText, Boolean isCancelAble, int status, int btnStatus) {
        if (status == 1) {
            waitProgressDialog = ProgressDialog.show(context, Title, Msg, true, isCancelAble);
        } else {
            // The null listener means the button only closes the dialog; with the short
            // constructor its text is null.
            new AlertDialog.Builder(context).setTitle(Title).setMessage(Msg).setCancelable(isCancelAble)
                    .setNegativeButton(BtnText, null).show();
        }
    }
}
