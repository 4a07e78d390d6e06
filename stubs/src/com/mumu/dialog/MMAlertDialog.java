// Stand-in for the MMAlertDialog library (com.mumu.dialog): a plain AlertDialog with the given texts.
package com.mumu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class MMAlertDialog {
    private MMAlertDialog() {
    }

    public static AlertDialog showDialog(Context context, String title, String content, String cancelText,
                                         String confirmText, boolean cancelable,
                                         DialogInterface.OnClickListener onCancel,
                                         DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton(confirmText, onConfirm);
        if (cancelText != null) builder.setNegativeButton(cancelText, onCancel);
        return builder.show();
    }
}
