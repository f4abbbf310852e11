package com.ralrevio.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.ralrevio.common.android.Screen;
import com.ralrevio.support.R;

/**
 * Themes the CardView based on the cardMode.
 * cardMode: 	true unless set otherwise; the scv_card_mode attribute defaults to false.
 * cardElevation: half of the cardView's px based on cardMode.
 * cardRadius:  cardView's px based on cardMode.
 * margins:	the cardView's px on all sides.
 */
public class StdCardView extends CardView {

    /**
     * The field starts true, but init sets it from scv_card_mode (default false) whenever attrs
     * are given, so XML-inflated cards without the attribute end up false.
     */
    private boolean cardMode = true;

    public StdCardView(Context context) {
        super(context);
        init(context, null, 0);
        refreshLayout();
    }

    public StdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
        refreshLayout();
    }

    public StdCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
        refreshLayout();
    }

    public void setCardMode(boolean mode) {
        cardMode = mode;
        refreshLayout();
    }

    /**
     * getLayoutParams() is null in the constructors until the view has a parent, so margins can
     * only be applied once attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshLayout();
    }

    public void refreshLayout() {
        int paddingPx = getCardViewPx();
        
        setRadius(paddingPx);
        // Integer division: 8 px gives 4 px elevation, 3 px gives 1.
        setCardElevation(paddingPx / 2);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(paddingPx, paddingPx, paddingPx, paddingPx);

		}
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StdCardView, defStyle,0);
            setCardMode(a.getBoolean(R.styleable.StdCardView_scv_card_mode, false));
            a.recycle();
        }
    }

    /**
     * Returns the card radius and margin in pixels, 0 when not in card mode.
     */
    private int getCardViewPx() {
        // 4 dp. At density 2.0 this is 8 px radius, 8 px margins and 4 px elevation.
        return (!cardMode) ? 0 : Screen.dpToPx(getContext(), 4); 
    }
}
