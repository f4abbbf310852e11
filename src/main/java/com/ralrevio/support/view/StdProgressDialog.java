/*
 * Wraps an Android ProgressDialog spinner that closes itself after a timeout. Title, message and
 * the cancelable flag are kept in fields and pushed to the live dialog when one exists, so the
 * setters work before or after show. show builds the dialog only when none is held, and each show
 * call restarts the timer through resetTimeout. cancel, dismiss, the timeout Runnable and the
 * cancel listener for the current dialog all clear mProgressDialog, so the next show builds a
 * fresh dialog.
 */
package com.ralrevio.support.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;

public class StdProgressDialog {
    private static final String TAG = "StdProgressDialog";

    private final Handler mHandler = new Handler(TAG);

    private Object mTitle;

    private Object mMessage;

    /**
     * Delay used by resetTimeout; Integer.MAX_VALUE milliseconds is about 24.8 days, which in
     * practice means no timeout.
     */
    private int mPeriodMs = Integer.MAX_VALUE;

    private ProgressDialog mProgressDialog;

    private boolean mCancelable = false;

    /**
     * The message stays null here, so show sets no message unless setMessage is called first.
     */
    public StdProgressDialog() {
        mTitle = "";
    }

    public StdProgressDialog(Object title) {
        mTitle = title;
    }

    public StdProgressDialog(Object title, Object message) {
        mTitle = title;
        mMessage = message;
    }

    /**
     * Hook run from the cancel listener, so it fires for user cancels and also after cancel() or
     * the timeout cancels the dialog.
     */
    protected void onCancel() {
    }

    /**
     * Hook run after the timeout Runnable has closed the dialog.
     */
    protected void onTimeoutClose() {
    }

    public void cancel() {
        Log.d(TAG, "cancel");
        // The pending timeout is dropped first so it cannot fire later against a newer dialog.
        mHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Dialog.dismiss does not invoke the cancel listener, so unlike cancel this never leads to
     * onCancel.
     */
    public void dismiss() {
        Log.d(TAG, "dismiss");
        mHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void resetTimeout() {
        // With no dialog there is nothing to time out, so calling this before show has no effect.
        if (mProgressDialog == null) {
            return;
        }

        // Only one timeout is pending at a time: the old one is dropped before a new one is posted
        // with mPeriodMs.
        mHandler.removeCallbacksAndMessages(null);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "timeout reached");

                if (mProgressDialog != null) {
                    try {
                        mProgressDialog.cancel();
                    } catch (Exception e) {
                    }
                    mProgressDialog = null;
                }

                // Runs even if the dialog was already gone when the timer fired.
                onTimeoutClose();
            }
        }, mPeriodMs);
    }

    /**
     * The flag is stored for the next dialog built by show and applied at once to a live one;
     * returning this allows chaining.
     */
    public StdProgressDialog setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(mCancelable);
        }
        return this;
    }

    public StdProgressDialog setMessage(Object message) {
        mMessage = message;
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(ToString.fromStrOrId(mProgressDialog.getContext(), mMessage));
        }
        return this;
    }

    public StdProgressDialog setTitle(Object title) {
        mTitle = title;
        if (mProgressDialog != null) {
            mProgressDialog
                    .setTitle(ToString.fromStrOrId(mProgressDialog.getContext(), mTitle));
        }
        return this;
    }

    public void show(Context context, Object title, int periodMs) {
        // The stored message is kept, so a message from the constructor or an earlier setMessage
        // still shows.
        setTitle(title).show(context, periodMs);
    }

    public void show(final Context context, Object title, Object message, int periodMs) {
        setTitle(title).setMessage(message).show(context, periodMs);
    }

    /**
     * Shows the dialog and cancels it when the timeout elapses. A non-positive
     * period means no timeout.
     */
    public void show(final Context context, int periodMs) {
        Log.d(TAG, "show", periodMs);

        // Example: show(ctx, 0) or show(ctx, -5) leaves the dialog up for Integer.MAX_VALUE ms.
        if (periodMs <= 0) {
            periodMs = Integer.MAX_VALUE;
        }

        // A dialog that is already showing is reused: only its timeout restarts, and setter
        // changes have already reached it.
        if (mProgressDialog == null) {
            // This needs to be set to access and call dismiss
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setTitle(ToString.fromStrOrId(context, mTitle));
            if (mMessage != null) {
                mProgressDialog.setMessage(ToString.fromStrOrId(context, mMessage));
            }
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(mCancelable);
            mProgressDialog.show();
            // Dialog.cancel delivers this callback through a message, so it can run after
            // mProgressDialog was cleared or replaced by a newer dialog; the identity check keeps
            // it from wiping that newer dialog's timer and reference.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog == mProgressDialog) {
                        mHandler.removeCallbacksAndMessages(null);
                        mProgressDialog = null;
                    }
                    StdProgressDialog.this.onCancel();
                }
            });
        }

        // Stored before resetTimeout, which reads it for the delay.
        mPeriodMs = periodMs;

        resetTimeout();
    }

}
