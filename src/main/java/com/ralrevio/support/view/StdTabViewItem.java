/*
 * Builds a tab from std_tabview_item with an icon and a label, on top of StdCardView in card mode;
 * each part is hidden when it is absent. Icon and text come from XML attributes at inflation or
 * from the setters later. The icon setters also switch the inner layout's padding, and
 * setHighlighted tints the icon and the label with one of two color resources.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralrevio.support.R;

public class StdTabViewItem extends StdCardView {

    private ImageView mImageView;

    private TextView mTextView;

    private ViewGroup mLayout;

    public StdTabViewItem(Context context) {
        super(context);
        init(context, null, 0);
    }

    public StdTabViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StdTabViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The icon tint and the text color come from the same resource, so the two always change
     * together.
     */
    public void setHighlighted(boolean highlight) {
        Context context = getContext();
        int color;
        if (highlight) {
            color = ContextCompat.getColor(context, R.color.wahoo_blue);
        } else {
            color = ContextCompat.getColor(context, R.color.std_foreground_faint);
        }
        mImageView.setColorFilter(color);
        mTextView.setTextColor(color);
    }

    public void setIcon(int iconId) {
        // Ids of 0 or below mean no icon: the image is hidden and vertical padding grows from 2 to
        // 10 px, since View.setPadding takes pixels.
        if (iconId > 0) {
            mImageView.setVisibility(VISIBLE);
            mImageView.setImageResource(iconId);
            mLayout.setPadding(2, 2, 2, 2);
        } else {
            mImageView.setVisibility(View.GONE);
            mLayout.setPadding(2, 10, 2, 10);
        }
    }

    public void setIcon(Drawable drawable) {
        if (drawable != null) {
            mImageView.setVisibility(VISIBLE);
            mImageView.setImageDrawable(drawable);
            mLayout.setPadding(2, 2, 2, 2);
        } else {
            mImageView.setVisibility(View.GONE);
            mLayout.setPadding(2, 10, 2, 10);
        }
    }

    public void setIconAndText(int iconId, int stringId) {
        setIcon(iconId);
        setText(stringId);
    }

    public void setText(int stringId) {
        // Ids of 0 or below hide the label instead of showing empty text.
        if (stringId > 0) {
            mTextView.setVisibility(VISIBLE);
            mTextView.setText(stringId);
        } else {
            mTextView.setVisibility(View.GONE);
        }
    }

    public void setText(CharSequence text) {
        if (text != null) {
            mTextView.setVisibility(VISIBLE);
            mTextView.setText(text);
        } else {
            mTextView.setVisibility(View.GONE);
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // attachToRoot is true, so the layout is added under this view and the findViewById calls
        // below search it.
        LayoutInflater.from(context).inflate(R.layout.std_tabview_item, this, true);
        mLayout = findViewById(R.id.stvi_layout);
        mImageView = findViewById(R.id.stvi_icon);
        mTextView = findViewById(R.id.stvi_text);

        setCardMode(true);

        // Without XML attributes both icon and text are hidden; a missing attribute gives a null
        // drawable or null text, which hides that part too.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.StdTabViewItem, defStyle, 0);
            setIcon(a.getDrawable(R.styleable.StdTabViewItem_stvi_icon));
            setText(a.getText(R.styleable.StdTabViewItem_stvi_text));
            a.recycle();
        } else {
            setIcon(0);
            setText(0);
        }
    }
}
