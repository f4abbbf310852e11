/*
 * Item view built on UIItemBase with a title, a second text line, an action button and four image
 * slots taken from its layout. Setting any image makes it visible and hides the second line,
 * clearImages shows the line again, and the tint setters color an image without changing whether
 * it shows. The getter overrides pass the title, line and button to UIItemBase. Each constructor
 * calls the base init after super.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.ui.R;

/**
 * Item view with a title, a second line, up to four images and an action button.
 * A shown image hides the second line.
 */
public class UIItemActionIcons extends UIItemBase {

    private TextView titleView;
    private TextView line2View;
    private ImageButton actionButton;
    private ImageView image1View;
    private ImageView image2View;
    private ImageView image3View;
    private ImageView image4View;

    /**
     * Hides the second line as well. With several images set, the line stays hidden until
     * clearImages is called.
     */
    private void showImage(@Nullable ImageView imageView, int resId) {
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
        line2View.setVisibility(View.GONE);
    }

    /**
     * Applies the color resource as a color filter over the image. It does not change visibility,
     * so tinting alone does not show an image.
     */
    private void tintImage(@Nullable ImageView imageView, @ColorRes int colorId) {
        Resources resources = getResources();
        if (resources != null) {
            imageView.setColorFilter(resources.getColor(colorId));
        }
    }

    /**
     * Removes all four drawables and shows the second line again. The image views keep whatever
     * visibility showImage gave them.
     */
    public void clearImages() {
        image1View.setImageDrawable(null);
        image2View.setImageDrawable(null);
        image3View.setImageDrawable(null);
        image4View.setImageDrawable(null);

        line2View.setVisibility(View.VISIBLE);
    }

    /**
     * All seven view fields are filled here, and every setter below expects them to be set.
     */
    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.ui_item_action_icons, this, true);

        titleView = findViewById(R.id.item_action_icon_title);
        line2View = findViewById(R.id.item_action_icon_line2);
        actionButton = findViewById(R.id.item_action_icon_action);
        image1View = findViewById(R.id.item_action_icon_image1);
        image2View = findViewById(R.id.item_action_icon_image2);
        image3View = findViewById(R.id.item_action_icon_image3);
        image4View = findViewById(R.id.item_action_icon_image4);
    }

    public UIItemActionIcons(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public UIItemActionIcons(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemActionIcons(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Nullable
    @Override
    protected ImageButton getActionImageButton() {
        return actionButton;
    }

    @Nullable
    @Override
    protected TextView getLine2TextView() {
        return line2View;
    }

    @Nullable
    @Override
    protected TextView getTitleTextView() {
        return titleView;
    }

    /**
     * Example: setImage1 then setImage2 shows both images and hides the second line. Calling
     * setImage1Tint on its own leaves the line visible.
     */
    public void setImage1(int resId) {
        showImage(image1View, resId);
    }

    /**
     * The tint stays on the view after clearImages, so a later setImage1 shows the new image with
     * the same tint.
     */
    public void setImage1Tint(@ColorRes int colorId) {
        tintImage(image1View, colorId);
    }

    public void setImage2(int resId) {
        showImage(image2View, resId);
    }

    public void setImage2Tint(@ColorRes int colorId) {
        tintImage(image2View, colorId);
    }

    public void setImage3(int resId) {
        showImage(image3View, resId);
    }

    public void setImage3Tint(@ColorRes int colorId) {
        tintImage(image3View, colorId);
    }

    public void setImage4(int resId) {
        showImage(image4View, resId);
    }

    public void setImage4Tint(@ColorRes int colorId) {
        tintImage(image4View, colorId);
    }
}
