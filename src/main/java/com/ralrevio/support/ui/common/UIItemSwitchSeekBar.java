/*
 * Lays out a settings row with a title, a switch, a second text line and a seek bar. The seek bar
 * sits inside a container that can be hidden. The title, switch and second line are handed to
 * UIItemBase through the getter overrides. inflateContent fills the view fields, and
 * setSeekBarVisibility, setSeekBarRange and setOnSeekBarProgressChangeListener forward to those
 * views, so they can only be used once inflateContent has run.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UIItemSwitchSeekBar extends UIItemBase {

    private UISeekBar seekBar;
    private View seekBarContainer;
    private Switch switchView;
    private TextView titleTextView;
    private TextView line2TextView;

    public UIItemSwitchSeekBar(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        // Attaches the layout directly to this view, so the findViewById calls below search the
        // children that were just inflated.
        LayoutInflater.from(context).inflate(com.ralrevio.support.ui.R.layout.ui_item_switch_seek_bar, this, true);

        titleTextView = findViewById(com.ralrevio.support.ui.R.id.ui_item_switch_seek_bar_title);
        switchView = findViewById(com.ralrevio.support.ui.R.id.ui_item_switch_seek_bar_switch);
        seekBarContainer = findViewById(com.ralrevio.support.ui.R.id.ui_item_switch_seek_bar_seek_bar_container);
        line2TextView = findViewById(com.ralrevio.support.ui.R.id.ui_item_switch_seek_bar_line2);
        seekBar = findViewById(com.ralrevio.support.ui.R.id.ui_item_switch_seek_bar_seek_bar);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden seek bar gives up its space and the row shrinks to
     * the title, switch and second line.
     */
    public void setSeekBarVisibility(boolean visible) {
        if (visible) {
            seekBarContainer.setVisibility(View.VISIBLE);
        } else {
            seekBarContainer.setVisibility(View.GONE);
        }
    }

    public UIItemSwitchSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemSwitchSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * UISeekBar stores progress as an offset from minimum, and the range may run either way. For
     * example, minimum 10, maximum 0 and progress 3 give a raw maximum of 10 and an offset of 7,
     * which is reported back as 10 - 7 = 3. A progress outside the range becomes offset 0, that
     * is, the minimum, and the listener is not called for this change.
     */
    public void setSeekBarRange(int minimum, int maximum, int progress) {
        seekBar.setRangeAndProgress(minimum, maximum, progress);
    }

    @Override
    @Nullable
    protected TextView getLine2TextView() {
        return line2TextView;
    }
    @Override
    @Nullable
    protected Switch getSwitch() {
        return switchView;
    }
    @Override
    @Nullable
    protected TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Passing null stops progress reports; reported values are in the range given to
     * setSeekBarRange, not raw offsets.
     */
    public void setOnSeekBarProgressChangeListener(@Nullable UISeekBar.OnSeekBarProgressChangeListener listener) {
        seekBar.setOnSeekBarProgressChangeListener(listener);
    }
}
