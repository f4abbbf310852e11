/*
 * Wraps a ViewPager2 and a TabLayout inflated from one layout, and lets a tab mode attribute (0
 * hide, 1 centered, 2 fill) decide whether tabs are shown and how they look. initView reads the
 * attributes, builds a TabLayoutMediator when tabs are enabled and registers one page callback.
 * setAdapter must come afterwards, because that is where the mediator is attached. Page events
 * reach callers through ViewPager.OnPageChangeListener objects kept in a lazily created list. On
 * each page selection, an adapter implementing PageSwipeLock can switch user swiping off for that
 * page, and a hierarchy listener on the tab strip hides the tabs when there is at most one page.
 */
package com.ralrevio.support.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * FrameLayout hosting a ViewPager2 and an optional TabLayout, configured through the tab mode attribute.
 */
public class UIViewPager2 extends FrameLayout {

    private static final String TAG = "UIViewPager2";

    private ViewPager2 viewPager;

    @Nullable
    private TabLayout tabLayout;

    /**
     * Tab mode read from uvp2TabPos. It stays 0 when no attributes are given, so an instance built
     * only from a Context never creates or shows tabs.
     */
    private int tabMode = 0;

    /**
     * Created in initView only when tabMode is non-zero and attached in setAdapter; while it is
     * null, tabs are never linked to pages.
     */
    @Nullable
    private TabLayoutMediator tabLayoutMediator = null;

    /**
     * List of attached {@link ViewPager.OnPageChangeListener} listeners to be notified.
     */
    @Nullable
    private List<ViewPager.OnPageChangeListener> onPageChangeListeners = null;

    // Forwards ViewPager2 page events to the attached listeners
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            // The null check is needed because the list exists only after the first
            // addOnPageChangeListener call.
            if (onPageChangeListeners != null) {
                for (ViewPager.OnPageChangeListener listener : onPageChangeListeners) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            if (onPageChangeListeners != null) {
                for (ViewPager.OnPageChangeListener listener : onPageChangeListeners) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            RecyclerView.Adapter adapter = getAdapter();
            // Swipe lock is re-evaluated on every selection, so the adapter decides per position.
            // For example, if isSwipeLocked(2) returns true, landing on page 2 disables user
            // swiping, and a later move (such as setCurrentItem) to a page returning false enables
            // it again. Adapters that do not implement PageSwipeLock leave swiping as it was.
            if (adapter instanceof PageSwipeLock) {
                if (((PageSwipeLock) adapter).isSwipeLocked(position)) {
                    setSwipeable(false);
                } else {
                    setSwipeable(true);
                }
            }
            if (onPageChangeListeners != null) {
                for (ViewPager.OnPageChangeListener listener : onPageChangeListeners) {
                    listener.onPageSelected(position);
                }
            }
        }
    };

    /**
     * Installed on the tab strip by the tab configuration strategy in initView, so it fires as the
     * mediator adds or removes tab views.
     */
    private final ViewGroup.OnHierarchyChangeListener hierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            RecyclerView.Adapter adapter = getAdapter();
            if (child != null && adapter != null) {
                int itemCount = adapter.getItemCount();
                // Each added tab re-applies the mode. With an item count of 1, modes 1 and 2 hide
                // the tab row; with 2 or more, they show it. Mode 1 also gives every tab view the
                // selector drawable as background, which replaces the indicator hidden in
                // initView.
                switch (tabMode) {
                case 0: // Hide
                    setViewVisibility(tabLayout, View.GONE);
                    break;
                case 1: // Center
                    setViewVisibility(tabLayout, itemCount > 1 ? View.VISIBLE : View.GONE);
                    Context context = child.getContext();
                    Drawable selectedIndicator = ContextCompat.getDrawable(context, R.drawable.selector_view_pager_tab_selector);
                    ViewCompat.setBackground(child, selectedIndicator);
                    break;
                case 2: // Fill
                    setViewVisibility(tabLayout, itemCount > 1 ? View.VISIBLE : View.GONE);
                    break;
                }
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            RecyclerView.Adapter adapter = getAdapter();
            // Hides the tabs only once the adapter reports no items and the removed tab view was
            // not already GONE.
            if (tabLayout != null && adapter != null && adapter.getItemCount() < 1) {
                if (!(child.getVisibility() == View.GONE)) {
                    setViewVisibility(tabLayout, View.GONE);
                }
            }
        }
    };

    public UIViewPager2(@NonNull Context context) {
        super(context);
        initView(context, null, 0);
    }

    public UIViewPager2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public UIViewPager2(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Skips setVisibility when nothing would change and ignores a null view, so callers can pass
     * tabLayout directly.
     */
    private void setViewVisibility(@Nullable View view, int visibility) {
        if ((view != null) && (view.getVisibility() != visibility)) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Listeners are notified in insertion order; adding the same listener twice makes it receive
     * each event twice.
     */
    public void addOnPageChangeListener(@NonNull ViewPager.OnPageChangeListener listener) {
        if (onPageChangeListeners == null) {
            onPageChangeListeners = new ArrayList<>();
        }
        onPageChangeListeners.add(listener);
    }

    /**
     * Empties the list but keeps it allocated, so later adds reuse it.
     */
    public void clearOnPageChangeListeners() {
        if (onPageChangeListeners != null) {
            onPageChangeListeners.clear();
        }
    }

    protected void initView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        // Every other method calls viewPager directly, so view_auto_pagers must contain
        // R.id.viewPager.
        LayoutInflater.from(context).inflate(R.layout.view_auto_pagers, this, true);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        if (attrs != null) {
            // Attributes are read only when XML attrs are given; defStyle is passed as the default
            // style attribute, with no default style resource.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.uvp2attrs, defStyle, 0);

            tabMode = a.getInt(R.styleable.uvp2attrs_uvp2TabPos, 0);
            switch (tabMode) {
            case 0:
                setViewVisibility(tabLayout, View.GONE);
                break;
            case 1:
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                // Mode 1 hides the sliding indicator by making it transparent and zero high; the
                // selected state comes from the per-tab background set in the hierarchy listener.
                tabLayout.setSelectedTabIndicatorColor(Color.argb(0, 0, 0, 0));
                tabLayout.setSelectedTabIndicatorHeight(0);
                break;
            case 2:
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                break;
            }

            if (a.hasValue(R.styleable.uvp2attrs_uvp2TabHeight)) {
                // The dimension is converted to pixels and truncated to int. Only the existing
                // layout params are changed, so the new height applies on the next layout pass.
                float height = a.getDimension(R.styleable.uvp2attrs_uvp2TabHeight, 0);
                ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = (int) height;
                }
            }

            if (a.hasValue(R.styleable.uvp2attrs_uvp2TabIndicator)) {
                // The same value becomes both the top and bottom margin (see setIndicatorMargin).
                int margin = (int) a.getDimension(R.styleable.uvp2attrs_uvp2TabIndicator, 0);
                setIndicatorMargin(margin);
            }

            if (a.hasValue(R.styleable.uvp2attrs_uvp2TabBackground)) {
                int tabBackgroundResId = a.getResourceId(R.styleable.uvp2attrs_uvp2TabBackground, 0);
                // The resource named by this attribute is applied as the ViewPager2's background.
                viewPager.setBackgroundResource(tabBackgroundResId);
            }

            // Recycled after all reads; the TypedArray must not be used after this point.
            a.recycle();
        }

        if (tabMode != 0) {
            TabLayoutMediator.TabConfigurationStrategy tabConfigurationStrategy = new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    // Watch the tab strip so tab visibility follows the page count
                    ViewGroup parent = (ViewGroup) tabLayout.getChildAt(0);
                    // The strategy sets no tab text. It only uses each configure call to put the
                    // hierarchy listener on the TabLayout's first child, the tab strip. Setting it
                    // again replaces the same listener.
                    if (parent != null) {
                        parent.setOnHierarchyChangeListener(hierarchyChangeListener);
                    }
                }
            };

            // Built here but not attached: attaching reads the ViewPager2's adapter, which is only
            // available once setAdapter runs.
            tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, tabConfigurationStrategy);
        }
        // Registered once per instance, so page events are forwarded for the life of the view.
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    public void removeOnPageChangeListener(@NonNull ViewPager.OnPageChangeListener listener) {
        if (onPageChangeListeners != null) {
            onPageChangeListeners.remove(listener);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull final MotionEvent event) {
        try {
            // An IllegalArgumentException from the default intercept handling is logged, and the
            // event is reported as not intercepted.
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException iae) {
            Logger.error(TAG, "onInterceptTouchEvent IllegalArgumentException", iae);
            iae.printStackTrace();
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        try {
            // Any Exception from the default touch handling is logged, and the event is reported
            // as unhandled.
            return super.onTouchEvent(event);
        } catch (Exception e) {
            Logger.error(TAG, "onTouchEvent Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        // The adapter is set before attach because the mediator builds its tabs from the
        // ViewPager2's current adapter.
        viewPager.setAdapter(adapter);

        if (tabMode != 0 && tabLayoutMediator != null) {
            tabLayoutMediator.attach();
        }
    }

    public void setIndicatorMargin(int margin) {
        ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
        // Margins apply only when the tab row's params are RelativeLayout params; otherwise the
        // call does nothing. For example, a margin of 8 gives 8 px above and below and none at the
        // sides.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, margin, 0, margin);
        }
    }

    @Nullable
    public RecyclerView.Adapter getAdapter() {
        return viewPager.getAdapter();
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @Nullable
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Nullable
    public ViewPager2 getViewPager() {
        return viewPager;
    }

    public void scrollToItem(int item, boolean smoothScroll) {
        // Chooses the scroll style explicitly; setCurrentItem(int) below uses ViewPager2's
        // default, which scrolls smoothly.
        viewPager.setCurrentItem(item, smoothScroll);
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public void setSwipeable(boolean swipeable) {
        // Affects user input only, since programmatic page changes still work. onPageSelected
        // overwrites this value on every selection when the adapter implements PageSwipeLock.
        viewPager.setUserInputEnabled(swipeable);
    }

    /**
     * Implemented by an adapter to lock swiping on chosen pages; it is queried with the newly
     * selected position.
     */
    public interface PageSwipeLock {
        boolean isSwipeLocked(int position);
    }

}
