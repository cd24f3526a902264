/*
 * Shows an alert that lets the user decide on an SSL error reported to a WebView handler. Yes
 * calls proceed, while No and cancelling the dialog both call cancel. createDialog must run with a
 * non-null handler and activity before show does anything. If either is null, createDialog returns
 * and keeps any earlier dialog.
 */
package com.linecorp.livedoornews.utils;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.SslErrorHandler;

import androidx.appcompat.app.AlertDialog;

import com.linecorp.livedoornews.R;

import org.jetbrains.annotations.Nullable;

public final class SslErrorDialog {

    /**
     * members
     */

    @Nullable
    private SslErrorHandler sslErrorHandler;

    @Nullable
    private AlertDialog dailog;

    public final void show() {
        Dialog dialog = this.dailog;
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Builds the dialog asking the user whether to proceed despite the SSL error.
     */
    public final void createDialog(@Nullable SslErrorHandler sslError, @Nullable Activity act) {
        if (sslError == null || act == null) return;

        this.sslErrorHandler = sslError;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
        alertBuilder.setMessage(AppResources.INSTANCE.getString(R.string.error_dialog_ssl_alert));
        alertBuilder.setPositiveButton(AppResources.INSTANCE.getString(R.string.common_yes),
                (dialogInterface, i) -> {
            SslErrorHandler handler = this.sslErrorHandler;
            if (handler != null) {
                handler.proceed();
            }

        });
        alertBuilder.setNegativeButton(AppResources.INSTANCE.getString(R.string.common_no),
                (dialogInterface, i) -> {
            SslErrorHandler handler = this.sslErrorHandler;
            if (handler != null) {
                handler.cancel();
            }

        });

        // A back press or any other cancel also calls cancel, so closing the dialog that way still
        // gives the handler an answer.
        alertBuilder.setOnCancelListener(dialogInterface -> {
            SslErrorHandler handler = this.sslErrorHandler;
            if (handler != null) {
                handler.cancel();
            }
        });

        this.dailog = alertBuilder.create();
    }
}
