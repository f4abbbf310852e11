/*
 * Builds an AlertDialog whose body is an inflated layout with an icon and a message, plus up to
 * three standard buttons that report clicks to one ConfirmationListener. A Builder collects the
 * settings, and its show method constructs the dialog. The constructor inflates and attaches the
 * body first, then applies each setting, skipping null texts and zero colors. The positive button
 * calls onConfirmation, the negative and neutral buttons call their own hooks, and onDismiss
 * forwards to the listener's onDismiss.
 */
package com.ralrevio.support.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralrevio.support.R;

/**
 * The PermissionAlertDialog shows a message with an optional icon and 1 to 3 uniquely configurable buttons.
 * <br><br>
 *
 * The three button positions are represented by INT constants:
 * <li><b>{@link DialogInterface#BUTTON_POSITIVE} or -1</b></li>
 * <li><b>{@link DialogInterface#BUTTON_NEGATIVE} or -2</b></li>
 * <li><b>{@link DialogInterface#BUTTON_NEUTRAL} or -3</b></li>
 * <br><br>
 * Use a {@link Builder} to configure the dialog. A builder can rendered into a PermissionAlertDialog
 * by calling {@link Builder#show(Context)}.<br><br>
 * <p>
 * Example:
 * <pre class="prettyprint">
 * <code>
 * new PermissionAlertDialog
 *          .Builder()
 *          .setIcon(R.drawable.ic_illustration)
 *          .setMessage("This is the default text.")
 *          .setNegativeButton("Later")
 *          .setPositiveButton("Settings")
 *          .setConfirmationListener(new PermissionAlertDialog.ConfirmationListener()
 *          {
 *              {@literal @}Override
 *              protected void onConfirmation()
 *              {
 *                  doSomething();
 *              }
 *          })
 *          .show(getActivity());
 * </code>
 * </pre>
 */
public class PermissionAlertDialog extends AlertDialog implements DialogInterface.OnDismissListener {

    /**
     * Unset ints stay 0. A nonzero iconColor or messageColor is a color resource id, resolved
     * with ContextCompat.getColor; 0 keeps the view's own colors.
     */
    public static class Builder {
        /**
         * Every field starts as null or 0 and is copied one by one into the dialog by its private
         * constructor. A null label means that button or the title is simply not added.
         */
        private ConfirmationListener listener;
        private int icon;
        private int iconColor;
        private CharSequence message;
        private int messageColor;
        private CharSequence negativeButton;
        private CharSequence neutralButton;
        private CharSequence positiveButton;
        private CharSequence title;

        /**
         * Each setter stores its value and returns this so calls can be chained; nothing is
         * checked until show builds the dialog.
         */
        public Builder setConfirmationListener(
                ConfirmationListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIconColor(int iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessageTextColor(int messageColor) {
            this.messageColor = messageColor;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        public Builder setNeutralButton(CharSequence neutralButton) {
            this.neutralButton = neutralButton;
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Builds a new dialog on every call, so one Builder can show several separate dialogs. The
         * returned dialog has already been shown.
         */
        public PermissionAlertDialog show(Context context) {
            PermissionAlertDialog dialog = new PermissionAlertDialog(context,
                    this);
            dialog.show();
            return dialog;
        }
    }

    /**
     * Only onConfirmation must be implemented. The other hooks are package-private no-ops, so only
     * subclasses in this package can override them.
     */
    public static abstract class ConfirmationListener {

        protected abstract void onConfirmation();

        void onDismiss() {
        }

        void onNegative() {
        }

        void onNeutral() {
        }
    }

    private ImageView mIconImageView;
    private ConfirmationListener mListener;
    private TextView mMessageTextView;

    /**
     * init must run first because the setters below use the icon and message views it looks up.
     * The title is set only when one was given; otherwise AlertDialog's default is left in place.
     */
    private PermissionAlertDialog(Context context, Builder builder) {
        super(context);
        init();
        setConfirmationListener(builder.listener);
        setIcon(builder.icon);
        setIconColor(builder.iconColor);
        setMessage(builder.message);
        setMessageTextColor(builder.messageColor);
        setNegativeButton(builder.negativeButton);
        setNeutralButton(builder.neutralButton);
        setPositiveButton(builder.positiveButton);

        if (builder.title != null) {
            setTitle(builder.title);
        }
    }

    /**
     * After the standard setup, the window is centered and sized to wrap its content. The null
     * checks skip this step when no window or attributes are available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            if (wlp != null) {
                wlp.gravity = Gravity.CENTER;

                window.setAttributes(wlp);

                getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Forwards the dismissal to the listener, if one was supplied, each time this method is called
     * as a dismiss callback.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    /**
     * Sets the icon resource displayed by the dialog.
     *
     * @param icon a drawable resource id
     */
    public @Override
    void setIcon(int icon) {
        mIconImageView.setImageResource(icon);
    }

    /**
     * The message is parsed as HTML in compact mode, so tags such as bold are rendered and plain
     * line breaks collapse. A null message shows empty text.
     */
    public @Override
    void setMessage(CharSequence message) {
        if (message == null) {
            mMessageTextView.setText("");
        } else {
            mMessageTextView.setText(Html.fromHtml(message.toString(),
                    Html.FROM_HTML_MODE_COMPACT));
        }
    }

    private void setConfirmationListener(ConfirmationListener listener) {
        mListener = listener;
    }

    /**
     * A color resource id of 0 means unset and leaves the icon untinted. Otherwise the resolved
     * color is applied to the icon as a color filter.
     */
    private void setIconColor(int color) {
        if (color == 0) {
            return;
        }
        mIconImageView.setColorFilter(ContextCompat.getColor(getContext(), color));
    }

    private void setMessageTextColor(int color) {
        if (color == 0) {
            return;
        }
        mMessageTextView.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * A null label leaves the button out. A click reports onNegative to the listener, and
     * AlertDialog then dismisses the dialog as it does for its standard buttons.
     */
    private void setNegativeButton(CharSequence text) {
        if (text == null) {
            return;
        }

        setButton(BUTTON_NEGATIVE, text, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onNegative();
                }
            }
        });
    }

    private void setNeutralButton(CharSequence text) {
        if (text == null) {
            return;
        }

        setButton(BUTTON_NEUTRAL, text, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (mListener != null) {
                    mListener.onNeutral();
                }
            }
        });
    }

    /**
     * The positive button is the only one that calls onConfirmation.
     */
    private void setPositiveButton(CharSequence text) {
        if (text == null) {
            return;
        }

        setButton(DialogInterface.BUTTON_POSITIVE, text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onConfirmation();
                        }
                    }
                });
    }

    /**
     * Inflating with a null parent means the root's layout params are not applied. setView hands
     * the root to AlertDialog, and then the icon and message views are looked up inside it.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.user_request_permission_dialog, null);
        setView(root);
        mIconImageView = root.findViewById(R.id.urp_icon);
        mMessageTextView = root.findViewById(R.id.urp_text);
    }
}
