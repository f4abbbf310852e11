/*
 * Builds and shows Android dialogs that ask the user to confirm something or to enter text, a
 * password, a number, a date, a boolean, a picker value or a list choice, and passes the answer to
 * a listener the caller supplies. Most request methods follow one path: builder() makes an
 * AlertDialog.Builder with icon and title, buildEditText, buildCheckBox or a NumberPicker makes
 * the input view, buildLayout puts it under a message in a padded vertical layout, buttons are
 * attached, and showSafe creates and shows the dialog and then applies colors and text sizes.
 * Titles, labels and messages may be a CharSequence or a string resource id, resolved through
 * str() or ToString.fromCharSeqOrId. The class has no static fields, so each call builds a new
 * dialog and results arrive later through callbacks.
 */
package com.ralrevio.support.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.R;

import java.util.Calendar;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static utility methods for requesting text, boolean, ints and other types of alerts/dialogs from the user.
 */
@SuppressWarnings("WeakerAccess")
public abstract class UserRequest {

    /**
     * Resolves a label argument that may be a CharSequence, a string resource id or null. Null and
     * id 0 both give null, which callers read as "leave this element out". For example, confirm
     * passes a null neutral label, gets null back and adds no neutral button. Any other type is
     * reported through Log.assert_ and also gives null instead of throwing.
     */
    private static CharSequence str(@NonNull Context context, @Nullable Object textOrId) {
        if (textOrId == null) {
            return null;
        } else if (textOrId instanceof CharSequence) {
            return (CharSequence) textOrId;
        } else if (textOrId instanceof Integer) {
            final int id = (int) textOrId;
            return (id == 0) ? null : context.getString(id);
        } else {
            Log.assert_("Invalid type " + textOrId + " " + textOrId.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Shows a message dialog with one button carrying the OK text. That button has no listener, so
     * it only closes the dialog, and there is no dismiss hook either. The message is set only when
     * msg is non-null, so a null msg gives a dialog with just a title and the button.
     */
    public static void showMessage(@NonNull Context context, 
                                   int icon,
                                   @Nullable Object title, 
                                   @Nullable Object msg) {
        AlertDialog.Builder builder = builder(context, icon, title);
        
        if (msg != null) {
            builder.setMessage(ToString.fromCharSeqOrId(context, msg));
        }
        
        // The OK text goes in the negative button slot, which makes it the button a cancel color
        // would tint. None is passed here.
        builder.setNegativeButton(R.string.display_cfg_ok, null);
        
        // The four-argument showSafe overload makes the dialog cancelable by the back key or an
        // outside touch, and it requests no soft keyboard.
        showSafe(builder, false, null, null);
    }
    
    // ---------------------------------------------------------------------------------
    // Alerts
    // ---------------------------------------------------------------------------------
    
    public static void alert(@NonNull Context context,
                             int icon,
                             @Nullable Object title,
                             @Nullable Object msg,
                             @Nullable ConfirmationListener confirmationListener) {
        // Reuses confirm with only an OK label. The null cancel label resolves to null in str, so
        // no negative button is added. onConfirmation fires on OK, and onDismiss fires however the
        // dialog closes.
        confirm(context, icon, title, msg, R.string.display_cfg_ok, null, confirmationListener);
    }
    
    /**
     * Same single-OK dialog without a listener, so the button only closes it.
     */
    public static void alert(@NonNull Context context,
                             int icon,
                             @Nullable Object title,
                             @Nullable Object msg) {
        confirm(context, icon, title, msg, R.string.display_cfg_ok, null, null);
    }

    /**
     * Single-button alert whose label the caller gives as text or a resource id. An id of 0
     * resolves to null in str, which leaves the dialog with no button at all.
     */
    public static void alert(@NonNull final Context context, 
                             final int icon,
                             @Nullable Object title, 
                             @Nullable Object msg, 
                             @NonNull Object ok) {
        confirm(context, icon, title, msg, ok, null, null);
    }

    /**
     * Maps the NetResult's result type to a fixed message and shows it as a titled alert. Only
     * codes 1 to 7 have a message. Any other code leaves msg null, and the method returns without
     * showing anything.
     */
    public static void alertCloudResult(@NonNull Context context, @NonNull NetResult result) {
        String msg;
        switch (result.getResultType()) {
            case 1:
                msg = "You must be logged into Wahoo Cloud to use this feature";
                break;
            case 2:
                msg = "There was an unexpected URL error";
                break;
            case 3:
                msg = "There was an unexpected protocol error";
                break;
            case 4:
                msg = "There was an unexpected comms error";
                break;
            case 5:
                msg = "The server rejected the request";
                break;
            case 6:
                msg = "There was an unexpected formatting error";
                break;
            case 7:
                msg = "Communication error. Please check network settings and try again";
                break;
            default:
                msg = null;
                break;
        }
        if (msg == null) {
            return;
        }
        // Icon 0 means builder() sets no icon, because it only applies ids above zero.
        alert(context, 0, "Wahoo Cloud", msg);
    }
    
    // ---------------------------------------------------------------------------------
    // Confirmation listener
    // ---------------------------------------------------------------------------------
    
    public static abstract class ConfirmationListener {

        /**
         * Callbacks for the confirm family. Each button is routed to one hook, and onDismiss runs
         * whenever the dialog closes. Only onConfirmation is abstract, and the other hooks do
         * nothing by default, so callers override only what they need.
         */
        protected void onNegative() {
        }

        protected void onNeutral() {
        }

        /**
         * Called from the positive button, which is created only when the OK label resolves to
         * non-null text.
         */
        protected abstract void onConfirmation();
        
        /**
         * Runs from the dismiss listener. It fires after any button press, and also after the back
         * key or an outside touch when the dialog is cancelable.
         */
        protected void onDismiss() {
        }
    }
    
    /**
     * Default OK and Cancel labels with no text sizes or colors. When cancelable is false, the
     * back key and outside touches do not close the dialog, so the user has to press a button.
     */
    public static void confirm(@NonNull Context context, 
                               int icon,
                               @Nullable Object title, 
                               @Nullable Object msg, 
                               boolean cancelable, 
                               @Nullable ConfirmationListener confirmationListener) {
        confirm(context, icon, title, null, msg, null, null, R.string.display_cfg_ok, null, null,
                R.string.display_cfg_cancel, null, cancelable, confirmationListener);
    }
    
    /**
     * Default OK and Cancel labels. The chain through the ten-argument overload makes the dialog
     * cancelable.
     */
    public static void confirm(@NonNull Context context, 
                               int icon,
                               @Nullable Object title, 
                               @Nullable Object msg, 
                               @Nullable ConfirmationListener confirmationListener) {
        confirm(context, icon, title, msg, R.string.display_cfg_ok, R.string.display_cfg_cancel, confirmationListener);
    }
    
    /**
     * Caller-chosen OK and Cancel labels, with no colors and no neutral button.
     */
    public static void confirm(@NonNull Context context, 
                               int icon,
                               @Nullable Object title, 
                               @Nullable Object msg, 
                               @NonNull Object ok,
                               @NonNull Object cancel, 
                               @Nullable ConfirmationListener confirmationListener) {
        confirm(context, icon, title, msg, ok, null, null, cancel, null, confirmationListener);
    }

    /**
     * Caller-chosen labels with optional button text colors. showSafe applies the colors only
     * after the dialog is shown, since the buttons do not exist before that.
     */
    public static void confirm(@NonNull Context context, 
                               int icon,
                               @Nullable Object title,
                               @Nullable Object msg, 
                               @NonNull Object ok,
                               @Nullable Integer okColor,
                               @NonNull Object cancel,
                               @Nullable Integer cancelColor,
                               @Nullable ConfirmationListener confirmationListener) {
        confirm(context, icon, title, msg, ok, okColor, null, cancel, cancelColor, confirmationListener);
    }

    /**
     * Adds a neutral button between Cancel and OK when the neutral label resolves to non-null
     * text.
     */
    public static void confirm(@NonNull Context context, 
                               int icon,
                               @Nullable Object title,
                               @Nullable Object msg, 
                               @NonNull Object ok,
                               @Nullable Object neutral,
                               @NonNull Object cancel,
                               @Nullable ConfirmationListener confirmationListener) {
        confirm(context, icon, title, msg, ok, null, neutral, cancel, null, confirmationListener);
    }
    
    /**
     * Fills in a null title size, a null second message, a null message size and cancelable true,
     * then calls the full form. All shorter confirm overloads end up in the full form.
     */
    public static void confirm(@NonNull Context context, 
                               int icon,
                               @Nullable Object title,
                               @Nullable Object msg, 
                               @NonNull Object okLabel,
                               @Nullable Integer okColor,
                               @Nullable Object neutralLabel,
                               @NonNull Object cancelLabel,
                               @Nullable Integer cancelColor,
                               @Nullable ConfirmationListener confirmationListener) {
        confirm(context, icon, title, null, msg, null, null, okLabel, okColor, neutralLabel, cancelLabel, cancelColor, true, confirmationListener);
    }
    
    /**
     * Resolves the three labels, builds the dialog and connects each button whose label is
     * non-null to the matching listener hook. A null label means that button is not created. The
     * listener may be null, in which case each button still closes the dialog but calls nothing.
     * Text sizes and colors are passed to showSafe because they can only be applied once the
     * dialog is showing.
     */
    public static void confirm(@NonNull Context context, 
                               int icon,
                               @Nullable Object title,
                               @Nullable Integer titleTextSize,
                               @Nullable Object msg, 
                               @Nullable Object msg2,
                               @Nullable Integer msgTextSize,
                               @Nullable Object okLabel,
                               @Nullable Integer okColor,
                               @Nullable Object neutralLabel,
                               @Nullable Object cancelLabel,
                               @Nullable Integer cancelColor,
                               boolean cancelable,
                               @Nullable final ConfirmationListener confirmationListener) {
        final CharSequence ok = str(context, okLabel);
        final CharSequence neutral = str(context, neutralLabel);
        final CharSequence cancel = str(context, cancelLabel);

        final AlertDialog.Builder builder = builder(context, icon, title);

        if (msg != null) {
            CharSequence cs1 = ToString.fromCharSeqOrId(context, msg);
            if (msg2 != null) {
                CharSequence cs2 = ToString.fromCharSeqOrId(context, msg2);
                // Joining two messages with a blank line between them produces a plain String, so
                // any styling spans in either part are lost. For example, "Delete?" and "This
                // cannot be undone" become "Delete?\n\nThis cannot be undone".
                cs1 = cs1 + "\n\n" + cs2;
            }
            builder.setMessage(cs1);
        }

        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (confirmationListener != null) {
                        confirmationListener.onNegative();
                    }
                }
            });
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (confirmationListener != null) {
                        confirmationListener.onNeutral();
                    }
                }
            });
        }
        if (ok != null) {
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (confirmationListener != null) {
                        confirmationListener.onConfirmation();
                    }
                }
            });
        }

        // The dismiss hook covers every way of closing. A tap on OK therefore calls onConfirmation
        // first and onDismiss after it, as the dialog closes.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (confirmationListener != null) {
                    confirmationListener.onDismiss();
                }
            }
        });
        
        showSafe(builder, false, cancelable, cancelColor, titleTextSize, msgTextSize, okColor);
    }
    
    // ---------------------------------------------------------------------------------
    // Messages
    // ---------------------------------------------------------------------------------

    public static boolean isValidEmail(String email) {
        // Null or empty input fails at once. Otherwise surrounding whitespace is trimmed before
        // matching, so padding around an otherwise valid address still passes, while a string of
        // only spaces trims to empty and fails.
        if (TextUtils.isEmpty(email)) return false;
        email = email.trim();
        Pattern p = Patterns.EMAIL_ADDRESS;
        Matcher m = p.matcher(email);
        // matches() requires the whole trimmed string to fit Patterns.EMAIL_ADDRESS, not just some
        // part of it.
        return m.matches();
    }
    
    // ---------------------------------------------------------------------------------
    // showSafe
    // ---------------------------------------------------------------------------------

    private static boolean showSafe(AlertDialog.Builder builder,
                                    boolean allowKeyboard,
                                    @Nullable Integer cancelColor,
                                    @Nullable Integer titleTextSize) {
        // Shorter form used by the request methods. It always makes the dialog cancelable and
        // passes no message size and no OK color.
        return showSafe(builder, allowKeyboard, true, cancelColor, titleTextSize, null, null);
    }

    /**
     * Creates and shows the dialog, then applies the styling that needs a live dialog: button text
     * colors, soft-keyboard mode and title and message text sizes. Any exception from creating,
     * showing or styling is printed and turned into a false return, so callers never receive it.
     * Each caller here ignores the boolean.
     */
    private static boolean showSafe(AlertDialog.Builder builder,
                                    boolean allowKeyboard,
                                    boolean cancelable,
                                    @Nullable Integer cancelColor,
                                    @Nullable Integer titleTextSize,
                                    @Nullable Integer msgTextSize,
                                    @Nullable Integer okColor) {
        try {
            AlertDialog dialog = builder.create();
            dialog.setCancelable(cancelable);
            dialog.show();
            
            // getButton returns null for a button that was never added, so a color given for an
            // absent button is simply skipped.
            if (okColor != null) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (b != null) {
                    b.setTextColor(okColor);
                }
            }
            if (cancelColor != null) {
                Button b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (b != null) {
                    b.setTextColor(cancelColor);
                }
            }
            
            // Dialogs that hold an input field pass true, so the soft keyboard opens together with
            // the dialog instead of waiting for a tap on the field.
            if (allowKeyboard) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

            // A null size, or a size of zero or below, keeps the theme's size. setTextSize(float)
            // takes scaled pixels, so 18 means 18 sp. The view lookup can come back empty, and
            // then nothing is changed.
            if (titleTextSize != null && titleTextSize > 0) {
                TextView view = dialog.findViewById(android.R.id.title);
                if (view != null) {
                    view.setTextSize(titleTextSize);
                }
            }
            if (msgTextSize != null && msgTextSize > 0) {
                TextView view = dialog.findViewById(android.R.id.message);
                if (view != null) {
                    view.setTextSize(msgTextSize);
                }
            }
            
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    // ---------------------------------------------------------------------------------
    // EditText
    // ---------------------------------------------------------------------------------

    private static EditText buildEditText(@NonNull Context context, 
                                          @Nullable Object textOrId,
                                          @Nullable Object hintOrId, 
                                          int inputType) {
        // Creates the input field used by the text, number and password requests. Text and hint go
        // through str, so null or id 0 leaves them unset. An inputType of zero or less keeps the
        // EditText's default type; requestText's default, EditorInfo.TYPE_NULL, is 0 and takes
        // that path.
        final EditText editText = new EditText(context);

        CharSequence text = str(context, textOrId);
        if (text != null) {
            editText.setText(text);
        }

        CharSequence hint = str(context, hintOrId);
        if (hint != null) {
            editText.setHint(hint);
        }

        if (inputType > 0) {
            editText.setInputType(inputType);
        }

        // Select all the text
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs about 100 ms after the field is built, which normally falls after the
                // dialog is on screen. Selecting all then means the user's typing replaces the
                // start value. The Handler binds to the calling thread's looper, so this must be
                // called on a looper thread such as the main thread. Exceptions are dropped
                // because the dialog may already be gone.
                try {
                    editText.selectAll();
                    editText.requestFocus();
                } catch (Exception e) {
                    // ignored
                }
            }
        }, 100);

        return editText;
    }

    // ---------------------------------------------------------------------------------
    // CheckBox
    // ---------------------------------------------------------------------------------

    private static CheckBox buildCheckBox(@NonNull Context context, 
                                          @Nullable Object textOrId,
                                          @Nullable Boolean checked) {
        // A null checked value counts as unchecked. requestPassword uses this helper for its
        // show-password toggle.
        CheckBox retval = new CheckBox(context);
        
        CharSequence cs = str(context, textOrId);
        if (cs != null) {
            retval.setText(cs);
        }
        
        retval.setChecked(checked == null ? false : checked);
        return retval;
    }

    // ---------------------------------------------------------------------------------
    // TextView
    // ---------------------------------------------------------------------------------

    public static TextView buildTextView(@NonNull Context context, 
                                         @Nullable Object textOrId) {
        // Creates a label in the platform's medium text appearance. Null text, or id 0, leaves the
        // view empty. buildLayout uses it for the message line.
        CharSequence text = str(context, textOrId);

        TextView textView = new TextView(context);
        
        if (text != null) {
            textView.setText(text);
        }
        
        textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);

        return textView;
    }

    // ---------------------------------------------------------------------------------
    // Builder
    // ---------------------------------------------------------------------------------

    @NonNull
    public static AlertDialog.Builder builder(@NonNull Context context,
                                              int icon,
                                              @Nullable Object title) {
        // Starting point for every dialog here except the date picker and the permission dialog.
        // The icon is set only when its id is above zero, so 0 means no icon. The title goes
        // through str, so null or id 0 leaves the title unset.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (icon > 0) {
            builder.setIcon(icon);
        }

        CharSequence text = str(context, title);
        if (text != null) {
            builder.setTitle(text);
        }

        return builder;
    }

    // ---------------------------------------------------------------------------------
    // buildLayout
    // ---------------------------------------------------------------------------------

    public static LinearLayout buildLayout(@NonNull Context  context,
                                           @NonNull Object   text,
                                           @NonNull View ... views) {
        // Places an optional message above the given views in a vertical layout with 20
        // density-independent pixels of padding on every side. A null or 0 text gives no message
        // line even though the parameter is marked non-null, and requestBool and the other request
        // methods may pass a null msg.
        CharSequence cs = str(context, text);

        LinearLayout retval = new LinearLayout(context);
        retval.setOrientation(LinearLayout.VERTICAL);

        // Converts 20 dp to pixels by the screen density, truncating: at density 2.0 this is 40
        // pixels, at 1.5 it is 30, and at 2.625 it is 52.
        int margin = (int) (20 * context.getResources().getDisplayMetrics().density);

        retval.setPadding(margin, margin, margin, margin);

        if (cs != null) {
            retval.addView(buildTextView(context, cs));
        }

        for (final View view : views) {
            retval.addView(view);
            // Layout params are replaced after each view is added, so every view spans the full
            // width and wraps its height, whatever params it had before.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return retval;
    }
    
    // ---------------------------------------------------------------------------------
    // requestBool
    // ---------------------------------------------------------------------------------
    
    public interface BoolListener {
        /**
         * Receives the checkbox state, but only when OK is tapped.
         */
        void onBool(boolean val);
    }

    /**
     * Shows one unlabeled checkbox under the message. Only OK reports a value: Cancel, the back
     * key or an outside touch close the dialog with no callback, because this builder has no
     * dismiss hook.
     */
    public static void requestBool(@NonNull Context context,
                                   int icon,
                                   @Nullable Object title,
                                   @Nullable Object msg,
                                   boolean checked,
                                   @NonNull final BoolListener listener) {
        final AlertDialog.Builder builder = builder(context, icon, title);

        final CheckBox checkBox = new CheckBox(context);
        checkBox.setChecked(checked);
        checkBox.requestFocus();

        final LinearLayout ll = buildLayout(context, msg, checkBox);
        builder.setView(ll);

        final String cancel = context.getString(R.string.display_cfg_cancel);
        final String ok     = context.getString(R.string.display_cfg_ok);

        builder.setNegativeButton(cancel, null);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onBool(checkBox.isChecked());
            }
        });

        showSafe(builder, true, null, null);
    }

    // ---------------------------------------------------------------------------------
    // requestDate
    // ---------------------------------------------------------------------------------

    public interface DateListener {
        /**
         * Receives the chosen day as a TimeInstant. It is never called when the picker is
         * cancelled.
         */
        void onDate(@NonNull TimeInstant date);
    }

    /**
     * @param dummy not used
     */
    @Deprecated
    public static void requestDate(@NonNull Context context,
                                   int icon,
                                   boolean dummy,
                                   @Nullable Object title,
                                   @Nullable Object msg,
                                   @Nullable TimeInstant startDate,
                                   @NonNull DateListener listener) {
        // Ignores icon, dummy, title and msg, and passes only startDate and the listener on.
        requestDate(context, startDate, listener);
    }

    /**
     * Opens the platform DatePickerDialog on startDate, or on today when startDate is null.
     * Calendar.MONTH is zero-based, and so is the month the picker takes and returns, so values
     * pass through unchanged: March is 2 on both sides. Errors while building or showing the
     * dialog are printed and swallowed, and the listener then never runs.
     */
    public static void requestDate(@NonNull Context context,
                                   @Nullable TimeInstant startDate,
                                   @NonNull final DateListener listener) {
        
        try {
            Calendar c = startDate != null ? startDate.asCalendar() : Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            final DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The result keeps the current time of day, because set(year, month, day)
                    // changes only the date fields of a calendar created from now. Picking a day
                    // at 15:30 therefore gives that day at 15:30, not at midnight.
                    Calendar cal2 = Calendar.getInstance();
                    cal2.set(year, monthOfYear, dayOfMonth);
                    listener.onDate(TimeInstant.fromCalendar(cal2));
                }
            }, year, month, day);

            datePickerDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------
    // requestDouble
    // ---------------------------------------------------------------------------------
    
    public interface DoubleListener {
        /**
         * Receives the parsed value after OK, if the text parsed.
         */
        void onDouble(double val);
    }

    /**
     * The start value is shown through Double.toString, so 2.5 appears as "2.5" and 3 appears as
     * "3.0". The input type allows digits and a decimal point but not the signed flag.
     */
    public static void requestDouble(@NonNull Context context, 
                                     int icon,
                                     @Nullable Object title, 
                                     @Nullable Object msg,
                                     @Nullable Double startVal,
                                     @Nullable Object hint,
                                     @NonNull final DoubleListener listener) {
        
        final AlertDialog.Builder builder = builder(context, icon, title);

        final EditText editText = buildEditText(context, startVal != null ? startVal.toString() : null, hint, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        
        final LinearLayout ll = buildLayout(context, msg, editText);
        builder.setView(ll);

        final String cancel = context.getString(R.string.display_cfg_cancel);
        final String ok     = context.getString(R.string.display_cfg_ok);

        builder.setNegativeButton(cancel, null);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString();
                try {
                    // Double.parseDouble ignores surrounding whitespace. Empty or unparsable text
                    // throws; the exception is printed, the listener is not called, and the dialog
                    // still closes.
                    double d = Double.parseDouble(text);
                    listener.onDouble(d);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        });
        
        showSafe(builder, true, null, null);
    }
    
    // ---------------------------------------------------------------------------------
    // requestInt
    // ---------------------------------------------------------------------------------
    
    public static abstract class IntListener {
        
        /**
         * Default no-op. It is called both for the Cancel button and for OK with text that does
         * not parse.
         */
        protected void onCancel() {
            
        }
        
        protected abstract void onInt(int val);
    }
    
    /**
     * Shows a centered integer field without the signed flag, so the number keyboard offers no
     * minus sign. Unlike requestDouble, bad input reaches the listener through onCancel instead of
     * being only printed.
     */
    public static void requestInt(@NonNull Context context,
                                  int icon,
                                  @Nullable Object title,
                                  @Nullable Object msg,
                                  @Nullable Integer startVal,
                                  @Nullable Object hint,
                                  @NonNull final IntListener listener) {
        
        final AlertDialog.Builder builder = builder(context, icon, title);

        final EditText editText = buildEditText(context, startVal != null ? startVal.toString() : null, hint, InputType.TYPE_CLASS_NUMBER);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editText.setGravity(Gravity.CENTER);
        
        final LinearLayout ll = buildLayout(context, msg, editText);
        builder.setView(ll);

        final String cancel = context.getString(R.string.display_cfg_cancel);
        final String ok     = context.getString(R.string.display_cfg_ok);
        
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
        
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString();
                try {
                    // Empty text, or a value outside the int range such as "3000000000", makes
                    // parseInt throw, so onCancel runs instead of onInt. The catch takes any
                    // Exception, so an exception thrown from inside onInt also leads to onCancel.
                    int val = Integer.parseInt(text);
                    listener.onInt(val);
                } catch (Exception ex) {
                    listener.onCancel();
                }
            }
        });
        
        showSafe(builder, true, null, null);
        
        // Focus is requested again after the dialog is shown, and the delayed select-all from
        // buildEditText follows about 100 ms after the field was built.
        editText.requestFocus();
    }

    // ---------------------------------------------------------------------------------
    // Options
    // ---------------------------------------------------------------------------------
    
    public static class Option {
        /**
         * List entry for requestOptions: a drawable resource id or a bitmap, a label given as text
         * or a string id, and an optional caller tag. The icon id is 0 for bitmap entries.
         */
        private final int    icon;
        /**
         * Set only by the bitmap constructors. They also force icon to 0, so requestOptions draws
         * this bitmap.
         */
        private final Bitmap bitmap;
        /**
         * A CharSequence or a string resource id, kept as given and resolved only in
         * getText(Context).
         */
        private final Object text;
        /**
         * Any caller object used to tell entries apart. It takes part in equals and hashCode.
         */
        private final Object tag; 

        public Option(int iconId, @NonNull Object text) {
            this.icon = iconId;
            this.bitmap = null;
            this.text = text;
            this.tag = null;
        }

        public Option(int iconId, @NonNull Object text, @Nullable Object tag) {
            this.icon = iconId;
            this.bitmap = null;
            this.text = text;
            this.tag = tag;
        }

        public Option(@Nullable Bitmap bitmap, @NonNull Object text) {
            this.icon = 0;
            this.bitmap = bitmap;
            this.text = text;
            this.tag = null;
        }

        public Option(@Nullable Bitmap bitmap, @NonNull Object text, @Nullable Object tag) {
            this.icon = 0;
            this.bitmap = bitmap;
            this.text = text;
            this.tag = tag;
        }

        @Nullable
        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getIcon() {
            return icon;
        }
        
        @Nullable
        public Object getTag() {
            return tag;
        }

        public Object getText() {
            return text;
        }

        public CharSequence getText(@NonNull Context context) {
            // Resolves through str, so a resource id becomes its string, id 0 gives null, and an
            // unsupported type is logged and gives null.
            return str(context, text);
        }

        @Override
        public int hashCode() {
            // Combines icon, tag and text with the usual multiply-by-31 scheme, using the same
            // fields as equals and leaving out the bitmap. For icon 5, a null tag and text "A"
            // (hash 65): 31*1+5 = 36, 31*36+0 = 1116, 31*1116+65 = 34661.
            final int prime = 31;
            int result = 1;
            result = prime * result + icon;
            result = prime * result + ((tag == null) ? 0 : tag.hashCode());
            result = prime * result + ((text == null) ? 0 : text.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            // Options are equal when the class, icon, tag and text all match. The bitmap is not
            // compared, so two bitmap entries with the same text and tag are equal even with
            // different images. A text given as a resource id compares as an Integer, so it never
            // equals the same words given as a String.
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!getClass().equals(obj.getClass()))
                return false;
            Option other = (Option) obj;
            if (icon != other.icon)
                return false;
            if (tag == null) {
                if (other.tag != null)
                    return false;
            } else if (!tag.equals(other.tag))
                return false;
            if (text == null) {
                if (other.text != null)
                    return false;
            } else if (!text.equals(other.text))
                return false;
            return true;
        }
    }

    /**
     * Receives the zero-based row index, which matches the index in the options passed in.
     */
    public static interface OptionListener {
        void onOptionSelected(int which);
    }

    public static void requestOptions(final Context context,
                                      int icon,
                                      @Nullable Object title,
                                      final Collection<Option> options,
                                      @NonNull OptionListener listener) {
        // Copies the collection into an array in its iteration order, so the indices reported to
        // the listener follow that order. The Option[] argument selects the adapter overload
        // below, not the plain Object[] one.
        requestOptions(context, icon, title, options.toArray(new Option[] {}), listener);
    }
    
    /**
     * Shows each Option as a one-line row with its label and an optional leading image. Java picks
     * the most specific overload, so an Option[] argument reaches this method, while any other
     * Object[] goes to the plain-text version.
     */
    public static void requestOptions(final Context context, int icon,
                                      @Nullable Object title, final Option[] options,
                                      @NonNull final OptionListener listener) {
        final AlertDialog.Builder builder = builder(context, icon, title);

        ListAdapter adapter = new ArrayAdapter<Option>(context, android.R.layout.simple_list_item_1, options) {

            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter first fills text1 with the item's toString, and the next lines
                // replace that with the resolved label.
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                Option option = getItem(position);

                textView.setText(option.getText(context));

                int icon = option.getIcon();
                Bitmap bitmap = option.getBitmap();
                
                // An icon id takes precedence over a bitmap. Row views are recycled, so the else
                // branch clears any drawable left over from another row; without it, a row with no
                // image could show a stale one.
                if (icon > 0) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                    // The 20 here is raw pixels, not scaled by density, unlike the layout padding
                    // in buildLayout.
                    textView.setCompoundDrawablePadding(20);
                } else if (bitmap != null) {
                    // A new BitmapDrawable wraps the bitmap each time the row is bound.
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                    textView.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
                    textView.setCompoundDrawablePadding(20);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                return view;
            }
        };

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reports the tapped index, then closes the dialog. The Cancel button closes it
                // without calling the listener.
                listener.onOptionSelected(which);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.display_cfg_cancel, null);

        showSafe(builder, false, null, null);
    }

    /**
     * Plain-text list. Each entry is converted by ToString.fromCharSeqOrId, so entry i of options
     * becomes row i and is reported as index i.
     */
    public static void requestOptions(@NonNull Context context, 
                                      int icon,
                                      @Nullable Object title,
                                      @NonNull  Object[] options, 
                                      @NonNull final OptionListener listener) {
        final AlertDialog.Builder builder = builder(context, icon, title);

        CharSequence[] items = new CharSequence[options.length];
        
        for (int i = 0; i < options.length; i++) {
            items[i] = ToString.fromCharSeqOrId(context, options[i]);
        }
        
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onOptionSelected(which);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.display_cfg_cancel, null);

        showSafe(builder, false, null, null);
    }

    public static interface OptionMultiListener {
        /**
         * Called once for each toggle, with the row index and its new state.
         */
        void onOptionSelected(int which, boolean isChecked);
    }

    /**
     * checked gives each row's starting state by index, so it is expected to have one entry per
     * option. The listener runs on every toggle, so callers keep their own record of the
     * selection. The Done button only closes the dialog and gives no summary callback.
     */
    public static void requestOptionsMulti(@NonNull Context context, 
                                           int icon,
                                           @Nullable Object title,
                                           @NonNull final Object[] options,
                                           @NonNull boolean[] checked,
                                           @NonNull final OptionMultiListener listener) {
        final AlertDialog.Builder builder = builder(context, icon, title);

        CharSequence[] items = new CharSequence[options.length];
        
        for (int i = 0; i < options.length; i++) {
            items[i] = ToString.fromCharSeqOrId(context, options[i]);
        }
        
        builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                listener.onOptionSelected(which, isChecked);
            }
        });

        builder.setNegativeButton(R.string.Done, null);

        showSafe(builder, false, null, null);
    }

    /**
     * Shows a masked text field with a show-password checkbox. OK passes the raw text to onText.
     * Cancel has no button callback, but onDismiss runs on every close, including after OK. Null
     * labels fall back to the default OK and Cancel strings, unlike confirm, where a null label
     * removes the button.
     */
    public static void requestPassword(@NonNull Context context, 
                                       int icon, 
                                       @Nullable Object title, 
                                       @Nullable Object msg,
                                       @Nullable Object textOrId,
                                       @Nullable Object hintOrId, 
                                       @Nullable Object okLabel,
                                       @Nullable Object cancelLabel, 
                                       @NonNull final UserRequest.TextListener listener) {
        
        final AlertDialog.Builder builder = builder(context, icon, title);

        final EditText editText = buildEditText(context, textOrId, hintOrId, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        CheckBox checkBox = buildCheckBox(context, context.getString(R.string.display_dlg_show_password), false);

        // Changing the input type resets the selection, so keep it when toggling password visibility
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();

                // The box starts unchecked, which matches the masked type that buildEditText set,
                // so the first tick reveals the text.
                if (isChecked) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                
                editText.setSelection(start, end);
            }
        });
            
            final LinearLayout ll = buildLayout(context, msg, editText, checkBox);
            builder.setView(ll);

            final CharSequence cancel = str(context, cancelLabel != null ? cancelLabel : R.string.display_cfg_cancel);
            // Only a null label triggers the default. A label of id 0 still resolves to null, and
            // a null button label is passed to the builder as it is.
            final CharSequence ok     = str(context, okLabel != null ? okLabel : R.string.display_cfg_ok);

            builder.setNegativeButton(cancel, null);
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String text = editText.getText().toString();
                    listener.onText(text);
                }
            });
            
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onDismiss();
                }
            });
            
            // Passing true keeps the soft keyboard open for typing the password.
            showSafe(builder, true, null, null);
    }

    // ---------------------------------------------------------------------------------
    // Picker
    // ---------------------------------------------------------------------------------
    
    public static abstract class PickerListener {
        
        /**
         * Receives the picker's value, which lies between minVal and maxVal, not the row position.
         */
        protected abstract void onPicked(int val);
        
        /**
         * Gives the text for each value. The default is the plain number, so value 7 shows as "7".
         */
        protected String getString(int pos) {
            // Override to give more meaningful text
            return ""+pos;
        }
        
        protected void onDismiss() {
            
        }
    }
    
    /**
     * Checks the range, then builds a NumberPicker whose rows show listener.getString for each
     * value. minVal above maxVal, such as min 5 and max 3, throws IllegalArgumentException before
     * any view is made. The dialog is shown with create().show() directly, not through showSafe,
     * so the keyboard mode is untouched and exceptions from showing reach the caller.
     */
    public static void requestPicker(@NonNull Context context,
                                     int icon,
                                     @Nullable Object title,
                                     @Nullable Object msg,
                                     int val, 
                                     int minVal,
                                     int maxVal,
                                     @NonNull final PickerListener listener) {
        if (minVal > maxVal) {
            throw new IllegalArgumentException("min=" + minVal + " max=" + maxVal);
        }
        
        final AlertDialog.Builder builder = builder(context, icon, title);

        final NumberPicker picker = new NumberPicker(context);
        {
            picker.setMinValue(minVal);
            picker.setMaxValue(maxVal);

            // One label per value from min to max inclusive. For min 3 and max 5 the array has
            // 5-3+1 = 3 entries, and value i is stored at index i-3.
            String[] stringValues = new String[maxVal - minVal + 1]; 
            for (int i = minVal; i <= maxVal; i++) {
                stringValues[i - minVal] = listener.getString(i);
            }
            
            picker.setDisplayedValues(stringValues);
            picker.setValue(val);
            // With wrapping off, the wheel stops at minVal and maxVal instead of cycling round.
            picker.setWrapSelectorWheel(false);
        }

        final LinearLayout ll = buildLayout(context, msg, picker);
        builder.setView(ll);
        
        final String cancel = context.getString(R.string.display_cfg_cancel);
        final String ok     = context.getString(R.string.display_cfg_ok);

        builder.setNegativeButton(cancel, null);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK calls onPicked and then onDismiss as the dialog closes. Cancel, back or an
                // outside touch call only onDismiss.
                listener.onPicked(picker.getValue());
            }
        });
        
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
        
        builder.create().show();
    }

    // ---------------------------------------------------------------------------------
    // requestText
    // ---------------------------------------------------------------------------------

    public static abstract class TextListener {
        
        /**
         * onCancel comes only from the Cancel button, onText only from OK, and onDismiss from
         * every close.
         */
        protected void onCancel() {}
        
        protected abstract void onText(String text);
        protected void onDismiss() {}
    }
    
    public static void requestText(@NonNull Context context,
                                   int icon,
                                   @Nullable Object title,
                                   @Nullable Object msg,
                                   @Nullable Object textOrId,
                                   @Nullable Object hintOrId,
                                   @NonNull final TextListener listener) {
        // EditorInfo.TYPE_NULL is 0, so buildEditText skips setInputType and the field keeps its
        // default type.
        requestText(context, icon, title, msg, textOrId, hintOrId, EditorInfo.TYPE_NULL, listener);
    }
    
    public static void requestText(@NonNull Context context,
                                   int icon,
                                   @Nullable Object title,
                                   @Nullable Object msg,
                                   @Nullable Object textOrId,
                                   @Nullable Object hintOrId,
                                   int inputType,
                                   @NonNull final TextListener listener) {
        // Cancel calls onCancel and then onDismiss. OK calls onText with the raw text, which is
        // neither trimmed nor checked for being empty, and then onDismiss. The back key or an
        // outside touch call only onDismiss, because no cancel listener is set.
        final AlertDialog.Builder builder = builder(context, icon, title);

        final EditText editText = buildEditText(context, textOrId, hintOrId, inputType);
        final LinearLayout ll = buildLayout(context, msg, editText);
        builder.setView(ll);
        
        final String cancel = context.getString(R.string.display_cfg_cancel);
        final String ok     = context.getString(R.string.display_cfg_ok);
        
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString();
                listener.onText(text);
            }
        });
        
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
        
        showSafe(builder, true, null, null);
        // Focus is requested after showing, like requestInt, so the keyboard targets the field.
        editText.requestFocus();
    }
    
    public static void requestPermission(@NonNull Context context,
                                         int icon,
                                         int iconColor,
                                         @Nullable Object title,
                                         @Nullable Object msg,
                                         int messageTextColor,
                                         @Nullable Object okLabel,
                                         @Nullable Object cancelLabel,
                                         @Nullable PermissionAlertDialog.ConfirmationListener confirmationListener) {

        // Passes no button colors and no neutral label.
        requestPermission(context, icon, iconColor, title, msg, messageTextColor,
                okLabel, null, null, cancelLabel, null, confirmationListener);

    }

    /**
     * Follows the label rules of confirm, so a null or 0 label leaves that button out. It builds a
     * PermissionAlertDialog and hands the listener to it instead of wiring the buttons here. The
     * icon, icon color and message color are always passed on, even when 0, while the title is set
     * only when it resolves to text.
     */
    public static void requestPermission(@NonNull Context context,
                                         int icon,
                                         int iconColor,
                                         @Nullable Object title,
                                         @Nullable Object msg,
                                         int messageTextColor,
                                         @Nullable Object okLabel,
                                         @Nullable Integer okColor,
                                         @Nullable Object neutralLabel,
                                         @Nullable Object cancelLabel,
                                         @Nullable Integer cancelColor,
                                         @Nullable PermissionAlertDialog.ConfirmationListener confirmationListener) {

        final CharSequence ok = str(context, okLabel);
        final CharSequence neutral = str(context, neutralLabel);
        final CharSequence cancel = str(context, cancelLabel);

        final PermissionAlertDialog.Builder builder = new PermissionAlertDialog.Builder() ;

        CharSequence titleText = str(context, title);
        if (titleText != null)
        {
            builder.setTitle(titleText);
        }

        builder.setIcon(icon);
        builder.setIconColor(iconColor);
        builder.setMessageTextColor(messageTextColor);


        if (msg != null) {
            CharSequence cs = ToString.fromCharSeqOrId(context, msg);
            builder.setMessage(cs);
        }

        if (cancel != null) {
            builder.setNegativeButton(cancel);
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral);
        }
        if (ok != null) {
            builder.setPositiveButton(ok);
        }

        builder.setConfirmationListener(confirmationListener);
        try {
            PermissionAlertDialog dialog = builder.show(context);

            // Colors are applied only after show, as in showSafe, and the null checks skip a color
            // when getButton returns no button. Any exception from showing or coloring is printed
            // and not passed to the caller.
            if (okColor != null) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (b != null) {
                    b.setTextColor(okColor);
                }
            }
            if (cancelColor != null) {
                Button b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (b != null) {
                    b.setTextColor(cancelColor);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
