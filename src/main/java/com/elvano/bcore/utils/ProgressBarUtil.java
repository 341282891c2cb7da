/*
 * Shows and hides one non-cancelable progress dialog, running both steps on the Activity's UI
 * thread so they can be called from any thread. One static dialog is shared by all callers, so a
 * hide dismisses whatever the last show created.
 */
package com.elvano.bcore.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载框，在Activity的UI线程显示和关闭
 */
public class ProgressBarUtil {
    private static ProgressDialog mDialog;

    public static void showProgressBar(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A show while the dialog is already visible does nothing, so repeated shows never
                // stack dialogs.
                if (mDialog == null || !mDialog.isShowing()) {
                    mDialog = new ProgressDialog(activity);
                    // Back presses cannot close the dialog; only hideProgressBar does.
                    mDialog.setCancelable(false);
                    mDialog.show();
                }
            }
        });
    }

    public static void hideProgressBar(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                    // Clearing the field lets the next show build a new dialog, which may belong
                    // to a different Activity.
                    mDialog = null;
                }
            }
        });
    }
}
