/*
 * Inflates a fixed layout into this RelativeLayout, keeps references to its icon, name and value
 * children, and fills them from XML attributes when the view is built. Every constructor goes
 * through init, so the children are found before any setter can touch them. Later setter calls
 * replace whatever the attributes supplied.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevio.support.R;

/**
 * Shows an icon together with a data name and value.
 */
public class DataDetailView extends RelativeLayout {
    private ImageView mIcon;
    private TextView mName, mValue;

    public DataDetailView(Context context) {
        super(context);
        init(null, 0);
    }

    public DataDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DataDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this makes the layout's views children of this view, which is why
        // findViewById on this finds them next.
        inflater.inflate(R.layout.data_detail_view, this, true);

        mIcon = findViewById(R.id.imageView_data_icon);
        mName = findViewById(R.id.textView_data_name);
        mValue = findViewById(R.id.textView_data_value);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.DataDetailView, defStyle, 0);

        // An attribute that is not set yields null here, so the view is cleared rather than
        // keeping any default from the layout.
        setIcon(a.getDrawable(R.styleable.DataDetailView_dataImage));
        setName(a.getString(R.styleable.DataDetailView_dataName));
        setValue(a.getString(R.styleable.DataDetailView_dataValue));

        a.recycle();
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
    }

    public void setName(String name) {
        mName.setText(name);
    }

    /**
     * The int overloads pass a string resource id to TextView.setText; they do not display the
     * number itself.
     */
    public void setName(int name) {
        mName.setText(name);
    }

    public void setValue(String value) {
        mValue.setText(value);
    }

    public void setValue(int value) {
        mValue.setText(value);
    }
}
