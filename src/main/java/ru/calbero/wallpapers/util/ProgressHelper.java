/*
 * Keeps at most one dialog in a static field: showDialog does nothing while one is showing, and
 * dismissDialog hides it and clears the field.
 */
package ru.calbero.wallpapers.util;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * The one wait dialog of the app: a spinner with a message that the user cannot dismiss.
 */
public final class ProgressHelper {

    /**
     * Holds the Context the dialog was built with until dismissDialog sets it to null.
     */
    private static AlertDialog dialog;

    private ProgressHelper() {
    }

    public static void showDialog(Context context, String message) {
        if (isDialogVisible()) return;
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setView(new ProgressBar(context))
                .setCancelable(false)
                .show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            // Cleared even when the dialog is already hidden, so the next showDialog builds a
            // fresh one.
            dialog = null;
        }
    }

    public static boolean isDialogVisible() {
        return dialog != null && dialog.isShowing();
    }
}
