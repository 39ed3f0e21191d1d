/*
 * Shows at most one Material dialog at a time from static methods. Constructing a DialogManager
 * stores the context those methods build with, so an instance must be created before either dialog
 * method runs. Each show call first dismisses the previous dialog. Any exception is printed and
 * not passed on.
 */
package de.welvitor.car2share.helpers;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import de.welvitor.car2share.R;

public class DialogManager {
    /**
     * Both fields are static, so every caller shares one current dialog and the most recently
     * passed context.
     */
    private static MaterialDialog dialog;
    private static Context context;

    public DialogManager(Context context) {
        this.context = context;
    }

    public static void confirmDialog(String Title, String Message) {
        // Dismissing first keeps the single dialog field pointing at the one dialog on screen.
        cancelDialog();

        try {
            dialog = new MaterialDialog.Builder(context)
                    .title(Title)
                    .content(Message)
                    .positiveText(R.string.button_ok)
                    .positiveColorRes(R.color.car2ShareGreen)
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void progressDialog(String Title, String Message) {
        cancelDialog();

        try {
            dialog = new MaterialDialog.Builder(context)
                    .title(Title)
                    .content(Message)
                    .progress(true, 50)
                    .autoDismiss(false)
                    .widgetColorRes(R.color.car2ShareGreen)
                    .show();

            // Together with autoDismiss(false), this keeps the spinner up until code calls
            // cancelDialog.
            dialog.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
