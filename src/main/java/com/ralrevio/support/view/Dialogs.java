/*
 * Builds and shows platform AlertDialogs from loosely typed parts. Every title, message, hint and
 * label goes through text, which resolves a String or string id with ToString.fromStrOrId and
 * turns null or empty text into null, and each builder step skips a part whose text is null. The
 * general show wires positive, negative and dismiss handling into a ButtonListener; the many showX
 * methods are aliases or presets over it. The input, picker and list dialogs build their own
 * content and call their callback only from OK or a tap; Cancel and any other close call nothing.
 */
package com.ralrevio.support.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.ToString;

import java.util.List;

/**
 * Plain alert dialogs. Titles, messages, hints and button labels may each be a String or a string
 * resource id; null or 0 leaves that part out. A button is shown for each label given.
 */
public class Dialogs {

    /**
     * Told which way a dialog closed. The positive button runs onPositive, which by default runs
     * onConfirm, then onConfirmation, onConfirmed and onClick, so a caller overrides the one it
     * names. The negative button runs onNegative; closing without a button runs onDismiss.
     */
    public static abstract class ButtonListener {
        /**
         * Each step only forwards to the next, so overriding any one link catches the positive
         * press; overriding two means the earlier one decides whether the later runs.
         */
        protected void onPositive() {
            onConfirm();
        }

        protected void onConfirm() {
            onConfirmation();
        }

        protected void onConfirmation() {
            onConfirmed();
        }

        protected void onConfirmed() {
            onClick();
        }

        /**
         * End of the positive chain; empty so a listener that wants only the negative or dismiss
         * case need not override it.
         */
        protected void onClick() {
        }

        protected void onNegative() {
        }

        /**
         * Called only when the dialog closes without a button, such as a back press; show keeps it
         * from running after a button press.
         */
        protected void onDismiss() {
        }
    }

    /**
     * Adds no members; it runs the same chain as ButtonListener and can be passed wherever one is
     * expected.
     */
    public static abstract class ConfirmListener extends ButtonListener {
    }

    /**
     * Hands on the entered text; a caller overrides onTextEntered or onInput.
     */
    public static abstract class TextInputCallback {
        /**
         * By default forwards the raw text to onInput, so a callback overriding either gets it;
         * showIntInput and showDoubleInput override this one to parse first.
         */
        public void onTextEntered(@NonNull String text) {
            onInput(text);
        }

        public void onInput(@NonNull String text) {
        }
    }

    public static abstract class NumberPickerCallback {
        @NonNull
        protected String formatValue(int rawValue) {
            // Default label is the plain decimal, e.g. 7 shows as 7; override to add units or map
            // values to names.
            return String.valueOf(rawValue);
        }

        protected abstract void onValueSelected(int rawValue);
    }

    public interface ChoiceListener {
        void onChoice(int which);
    }

    public interface MultiChoiceListener {
        void onOptionSelected(int which, boolean isChecked);
    }

    public interface IntInputListener {
        void onInput(int input);
    }

    public interface DoubleInputListener {
        void onInput(double input);
    }

    /**
     * One entry of a choice list: an icon (0 for none) and a name, a String or a string id.
     */
    public static class ChoiceItem {
        final int icon;
        /**
         * Kept as Object and resolved only when the list is shown, so Strings and string ids can
         * mix in one list.
         */
        final Object name;

        public ChoiceItem(int icon, @NonNull Object name) {
            this.icon = icon;
            this.name = name;
        }
    }

    @Nullable
    private static String text(@NonNull Context context, @Nullable Object strOrId) {
        if (strOrId == null) {
            return null;
        }
        String text = ToString.fromStrOrId(context, strOrId);
        // An empty result counts as absent, so callers can test text(...) != null to decide
        // whether to add a part.
        return text.isEmpty() ? null : text;
    }

    @NonNull
    public static AlertDialog.Builder createDialogBuilder(@NonNull Context context, int icon, @Nullable Object title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // 0 means no icon; any other value is passed on as a drawable resource.
        if (icon != 0) {
            builder.setIcon(icon);
        }
        String titleText = text(context, title);
        if (titleText != null) {
            builder.setTitle(titleText);
        }
        return builder;
    }

    @NonNull
    public static TextView createLabel(@NonNull Context context, @Nullable Object label) {
        TextView textView = new TextView(context);
        // A null result from text leaves the label with no visible text.
        textView.setText(text(context, label));
        return textView;
    }

    /**
     * A vertical column of the message, when there is one, above the given views.
     */
    @NonNull
    public static View createDialogView(@NonNull Context context, @Nullable Object message, @NonNull View[] views) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at density 2.0 this is 32 px on the sides, 16 px on top and none at the
        // bottom; the cast truncates, so density 1.5 gives 24.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);
        // Tested through text, so an empty message adds no blank label above the views.
        if (text(context, message) != null) {
            layout.addView(createLabel(context, message));
        }
        for (View view : views) {
            layout.addView(view);
        }
        return layout;
    }

    /**
     * Shows a dialog with the given buttons; the listener, when there is one, hears which closed it.
     */
    @NonNull
    public static AlertDialog show(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message,
                                   @Nullable Object positive, @Nullable Object negative,
                                   @Nullable final ButtonListener listener) {
        AlertDialog.Builder builder = createDialogBuilder(context, icon, title);
        // A null message leaves the body empty, so a dialog of just a title and buttons works.
        builder.setMessage(text(context, message));
        // One-element array so the anonymous listeners can set it while the local stays
        // effectively final. The dialog also dismisses after a button click, so the dismiss
        // listener runs then too; this flag keeps onDismiss for closes without a button.
        final boolean[] answered = {false};
        // No positive label means no positive button, so a dialog can show only a negative one.
        if (text(context, positive) != null) {
            builder.setPositiveButton(text(context, positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    answered[0] = true;
                    if (listener != null) listener.onPositive();
                }
            });
        }
        if (text(context, negative) != null) {
            builder.setNegativeButton(text(context, negative), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    answered[0] = true;
                    if (listener != null) listener.onNegative();
                }
            });
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Example: tapping OK sets answered and runs onPositive, then the dialog closes
                // and this sees true and stays quiet; pressing back leaves it false, so onDismiss
                // runs.
                if (!answered[0] && listener != null) listener.onDismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Returned so the caller can dismiss it later; the void overloads drop it.
        return dialog;
    }

    /**
     * A message with a single button.
     */
    public static void show(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message,
                            @Nullable Object button) {
        // Negative and listener are null, so only one button shows and closing calls nothing.
        show(context, icon, title, message, button, null, null);
    }

    /**
     * A question with OK and Cancel.
     */
    public static void show(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message,
                            @Nullable ButtonListener listener) {
        // The platform ok and cancel ids reach text as Integers and are resolved as string
        // resources.
        show(context, icon, title, message, android.R.string.ok, android.R.string.cancel, listener);
    }

    /**
     * This and the methods below are alternative names that call show with the same arguments or
     * with an OK-only preset.
     */
    public static void showDialog(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message,
                                  @Nullable Object positive, @Nullable Object negative, @Nullable ButtonListener listener) {
        show(context, icon, title, message, positive, negative, listener);
    }

    public static void showConfirm(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message,
                                   @Nullable Object positive, @Nullable Object negative, @Nullable ButtonListener listener) {
        show(context, icon, title, message, positive, negative, listener);
    }

    public static void showConfirmDialog(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message,
                                         @Nullable Object positive, @Nullable Object negative, @Nullable ButtonListener listener) {
        show(context, icon, title, message, positive, negative, listener);
    }

    public static void showConfirmDialog(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message,
                                         @Nullable ButtonListener listener) {
        show(context, icon, title, message, listener);
    }

    public static void showMessageDialog(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message,
                                         @Nullable Object positive, @Nullable Object negative, @Nullable ButtonListener listener) {
        show(context, icon, title, message, positive, negative, listener);
    }

    public static void showMessageDialog(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message) {
        // One OK button and no listener; showMessage and showAlert do the same.
        show(context, icon, title, message, android.R.string.ok);
    }

    public static void showMessage(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message) {
        show(context, icon, title, message, android.R.string.ok);
    }

    public static void showAlert(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message) {
        show(context, icon, title, message, android.R.string.ok);
    }

    /**
     * Asks for a line of text, starting from value; OK hands the text as typed to the callback.
     */
    public static void showTextInput(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message,
                                     @Nullable String value, @Nullable Object hint, int inputType,
                                     @NonNull final TextInputCallback callback) {
        final EditText editText = new EditText(context);
        // A type with no class bits gets TYPE_CLASS_TEXT added: 0 becomes plain text and
        // TYPE_TEXT_FLAG_CAP_WORDS alone becomes capitalised text, while a number type keeps its
        // own class.
        editText.setInputType((inputType & InputType.TYPE_MASK_CLASS) != 0 ? inputType : InputType.TYPE_CLASS_TEXT | inputType);
        editText.setText(value);
        editText.setHint(text(context, hint));
        // The start value is selected so typing replaces it instead of appending.
        editText.selectAll();
        AlertDialog.Builder builder = createDialogBuilder(context, icon, title);
        builder.setView(createDialogView(context, message, new View[]{editText}));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Handed on untrimmed, including an empty string when the field was cleared.
                callback.onTextEntered(editText.getText().toString());
            }
        });
        builder.create().show();
    }

    public static void showTextInput(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message,
                                     @Nullable String value, @Nullable Object hint, @NonNull TextInputCallback callback) {
        // 0 falls to plain text through the class check in the full overload.
        showTextInput(context, icon, title, message, value, hint, 0, callback);
    }

    public static void showTextInputDialog(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message,
                                           @Nullable String value, @Nullable Object hint, @NonNull TextInputCallback callback) {
        showTextInput(context, icon, title, message, value, hint, 0, callback);
    }

    public static void showTextInputDialogWithType(@NonNull Context context, int icon, @Nullable Object title,
                                                   @Nullable Object message, @Nullable String value, @Nullable Object hint,
                                                   int inputType, @NonNull TextInputCallback callback) {
        showTextInput(context, icon, title, message, value, hint, inputType, callback);
    }

    /**
     * Asks for a whole number, starting from value; an entry that isn't one is ignored.
     */
    public static void showIntInput(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message,
                                    int value, @Nullable Object hint, @NonNull final IntInputListener listener) {
        // The starting number is shown as text, e.g. -5 as -5, and the signed number class lets
        // the keyboard enter a minus sign.
        showTextInput(context, icon, title, message, String.valueOf(value), hint,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, new TextInputCallback() {
                    @Override
                    public void onTextEntered(@NonNull String text) {
                        try {
                            // Trimmed before parsing, so " 12 " gives 12; empty text, a lone minus
                            // or a value beyond int range throws and is ignored, leaving the
                            // listener uncalled.
                            listener.onInput(Integer.parseInt(text.trim()));
                        } catch (NumberFormatException e) {
                            // not a number: nothing is set
                        }
                    }
                });
    }

    /**
     * Asks for a decimal number, starting from value when there is one; an entry that isn't one is
     * ignored.
     */
    public static void showDoubleInput(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message,
                                       @Nullable Double value, @Nullable Object hint, @NonNull final DoubleInputListener listener) {
        // A null start leaves the field empty; 2 shows as 2.0 because String.valueOf prints
        // doubles with a decimal point.
        showTextInput(context, icon, title, message, value != null ? String.valueOf(value) : null, hint,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
                new TextInputCallback() {
                    @Override
                    public void onTextEntered(@NonNull String text) {
                        try {
                            // Same trimming as the int case, so " 3.5 " gives 3.5 and text that
                            // won't parse calls nothing.
                            listener.onInput(Double.parseDouble(text.trim()));
                        } catch (NumberFormatException e) {
                            // not a number: nothing is set
                        }
                    }
                });
    }

    /**
     * A wheel from min to max, each value shown as the callback formats it, starting at value
     * (held within the range).
     */
    public static void showNumberPicker(@NonNull Context context, int icon, @Nullable Object title, @Nullable Object message,
                                        int value, int min, int max, @NonNull final NumberPickerCallback callback) {
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int rawValue) {
                // The wheel shows each raw value through the callback's formatter; the callback
                // later gets the raw int, not the label.
                return callback.formatValue(rawValue);
            }
        });
        // Clamped into range: with min 0 and max 10, a start of 15 shows 10 and -3 shows 0.
        picker.setValue(Math.max(min, Math.min(max, value)));
        // The wheel stops at min and max instead of wrapping from one end to the other.
        picker.setWrapSelectorWheel(false);
        AlertDialog.Builder builder = createDialogBuilder(context, icon, title);
        builder.setView(createDialogView(context, message, new View[]{picker}));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onValueSelected(picker.getValue());
            }
        });
        builder.create().show();
    }

    /**
     * A list to pick one entry from; a tap closes it and hands on the entry's index.
     */
    public static void showChoices(@NonNull Context context, int icon, @Nullable Object title,
                                   @NonNull List<ChoiceItem> items, @NonNull final ChoiceListener listener) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            // Names are resolved once up front, so each string id is looked up when the dialog
            // opens.
            names[i] = ToString.fromStrOrId(context, items.get(i).name);
        }
        createDialogBuilder(context, icon, title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, the same index as in items; a tap also closes
                        // the list, and Cancel closes it without calling the listener.
                        listener.onChoice(which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    public static void showChoice(@NonNull Context context, int icon, @Nullable Object title,
                                  @NonNull List<ChoiceItem> items, @NonNull ChoiceListener listener) {
        showChoices(context, icon, title, items, listener);
    }

    /**
     * A list of checkboxes, each change handed on at once.
     */
    public static void showMultiChoice(@NonNull Context context, int icon, @Nullable Object title, @NonNull String[] names,
                                       @NonNull boolean[] selected, @NonNull final MultiChoiceListener listener) {
        createDialogBuilder(context, icon, title)
                .setMultiChoiceItems(names, selected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which indexes names; each tick or untick is reported as it happens, and
                        // OK only closes the dialog with no final summary.
                        listener.onOptionSelected(which, isChecked);
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }
}
