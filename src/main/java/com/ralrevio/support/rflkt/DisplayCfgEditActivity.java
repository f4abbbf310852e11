/*
 * Opens one stored display configuration for editing and shows its editors in a pager with four
 * tabs. onCreate reads the type and configuration id that start puts in the intent, then loads the
 * configuration through a DisplayCfgStore. It then builds the pager and its tabs, and decodes a
 * background image chosen by type. Public getters expose the shared configuration, store, type and
 * background. saveConfiguration refreshes each page's page-number text, then writes the
 * configuration back to the same store. Back and home both go through confirmExit, and result
 * codes are forwarded to the pages or popups fragment.
 */
package com.ralrevio.support.rflkt;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayElement;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.display.DisplayTextElement;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.logging.Logger2;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.ManagedActivity;
import com.ralrevio.support.view.ActionBarHelper;
import com.ralrevio.support.view.Dialogs;
import com.ralrevio.support.view.ThemeHelper;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

/**
 * Allows editing of display configuration.
 */
public class DisplayCfgEditActivity extends ManagedActivity {

    private static final Logger2 log = new Logger2("DisplayCfgEditActivity");

    /**
     * Decoded in onCreate from a raw resource picked by the configuration type, and null until
     * then.
     */
    @Nullable
    private Bitmap background;

    /**
     * The configuration being edited, loaded from configStore by the id in the launch intent.
     */
    @Nullable
    private DisplayConfiguration config;

    @Nullable
    private DisplayCfgStore configStore;

    @Nullable
    private DisplayCfgType type;

    private ViewPager viewPager;
    private DisplayCfgPagerAdapter pagerAdapter;

    @Nullable
    public Bitmap getBackground() {
        return background;
    }

    @Nullable
    public DisplayConfiguration getConfig() {
        return config;
    }

    @Nullable
    public DisplayCfgStore getConfigStore() {
        return configStore;
    }

    @Nullable
    public DisplayCfgType getType() {
        return type;
    }

    /**
     * Back goes through confirmExit, so an editor with no pages asks before closing.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Home closes through the same confirmation as Back, and any other item is passed to the
        // superclass.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        confirmExit();
        return true;
    }

    /**
     * Rewrites the page-number text on every page to match the page's current place in the list,
     * then saves through the store the configuration came from.
     */
    public void saveConfiguration() {
        log.d("saveDisplayConfiguration");

        if (config == null) {
            return;
        }

        List<DisplayPage> pages = config.getPages();
        int pageCount = pages.size();
        for (int i = 0; i < pageCount; ++i) {
            DisplayPage page = pages.get(i);

            assert page != null;

            // Only elements under the key PageNo.value that are DisplayTextElements get the label.
            // Elements of other types under that key are left unchanged.
            Collection<DisplayElement> pageNumberElements = page.getElements("PageNo.value");
            log.d("saveDisplayConfiguration", pageNumberElements.size(), "page number elements found");

            for (DisplayElement element : pageNumberElements) {
                if (element instanceof DisplayTextElement) {
                    DisplayTextElement pageNumber = (DisplayTextElement) element;
                    // The label is one-based: for example, the page at index 1 of 3 pages gets "2
                    // of 3".
                    pageNumber.setValue((i + 1) + " of " + pageCount);
                    // Marks the text as changed and clears the page's stored bitmap once its label
                    // has been rewritten.
                    pageNumber.setChanged(true);
                    page.setBitmap((Bitmap) null);
                }
            }
        }
        configStore.saveConfig(config);
    }

    /**
     * Supplies the pager with four tabs and keeps the pages and popups fragments it creates, so
     * activity results can be passed to them.
     */
    private class DisplayCfgPagerAdapter extends android.support.v13.app.c {

        @NonNull
        final Context context;

        DisplayCfgPagesFragment pagesFragment;

        DisplayCfgPopupsFragment popupsFragment;

        DisplayCfgPagerAdapter(@NonNull Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment a(int i) {
            // Positions 0 to 3 are pages, popups, buttons and settings. Each call makes a new
            // fragment, and only the pages and popups fragments are remembered in fields.
            switch (i) {

                case 0: // Pages
                    pagesFragment = new DisplayCfgPagesFragment();
                    return pagesFragment;

                case 1: // Popups
                    popupsFragment = new DisplayCfgPopupsFragment();
                    return popupsFragment;

                case 2: // Buttons
                    return new DisplayCfgButtonsFragment();

                case 3: // Settings
                    return new DisplayCfgSettingsFragment();

                default:
                    // Any position outside 0 to 3 throws, which matches the count of 4 returned by
                    // b.
                    throw new AssertionError("Unexpected enum constant " + i);

            }
        }

        @Nullable
        DisplayCfgPagesFragment getPagesFragment() {
            // When this adapter has not created a pages fragment itself, this falls back to the
            // fragment stored under the pager tag for position 0.
            if (pagesFragment == null) {
                pagesFragment = (DisplayCfgPagesFragment) findRestored(0);
            }
            return pagesFragment;
        }

        @Nullable
        private Fragment findRestored(int position) {
            // The tag joins the pager's view id and the position, so position 1 gives
            // "android:switcher:<pager id>:1".
            return getFragmentManager().findFragmentByTag("android:switcher:" + R.id.dcea_viewpager + ":" + position);
        }

        @Override
        @Nullable
        public CharSequence c(int i) {
            // Titles follow the same position order as a, and any other position yields null.
            switch (i) {

                case 0:
                    return context.getString(R.string.display_cfg_edit_pages_title);

                case 1:
                    return context.getString(R.string.display_cfg_edit_popups_title);

                case 2:
                    return context.getString(R.string.display_cfg_edit_buttons_title);

                case 3:
                    return context.getString(R.string.display_cfg_edit_settings_title);

            }
            return null;
        }

        @Nullable
        DisplayCfgPopupsFragment getPopupsFragment() {
            // Same fallback as getPagesFragment, but for position 1.
            if (popupsFragment == null) {
                popupsFragment = (DisplayCfgPopupsFragment) findRestored(1);
            }
            return popupsFragment;
        }

        @Override
        public int b() {
            return 4;
        }

    }

    /**
     * With no pages, finish runs only from the dialog's OK listener. With at least one page, the
     * activity finishes at once.
     */
    private void confirmExit() {
        if (config.getPages().isEmpty()) {
            // No pages - are you sure you want to exit?
            Dialogs.showConfirmDialog(this, 0,
            R.string.display_cfg_no_pages_title,
            R.string.display_cfg_no_pages_desc,
            R.string.display_cfg_ok,
            R.string.display_cfg_cancel,
            new Dialogs.ButtonListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without an activity, the result is not forwarded: the editor logs the problem and
        // closes.
        if (getActivity() == null) {
            log.e("onActivityResult no activity");
            finish();
            return;
        }

        log.v("onActivityResult", requestCode, resultCode);

        switch (requestCode) {
            default:
                log.e("onActivityResult unexpected requestCode", requestCode);
                break;

            // Codes 455 and 543 belong to the pages tab, and 234 and 235 to the popups tab. Each
            // result goes to that tab's fragment, the one the adapter last created or, after the
            // activity is recreated, the one restored under the pager's tag. Any other code is
            // only logged.
            case 455:
            case 543:
                // Pages
                pagerAdapter.getPagesFragment().onActivityResult(requestCode, resultCode, data);
                break;

            case 234:
            case 235:
                // Popups
                pagerAdapter.getPopupsFragment().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log.v("onCreate");
        super.onCreate(savedInstanceState);

        // Each failed check below logs or shows a message, finishes, and returns, so later steps
        // never run on missing state.
        Intent intent = getIntent();
        if (intent == null) {
            log.e("onCreate intent is null");
            finish();
            return;
        }

        ThemeHelper.apply(this);
        setContentView(R.layout.display_cfg_edit_activity);
        ActionBarHelper.setHomeAsUpEnabled(this, true);

        String typeString = intent.getStringExtra("DisplayConfigurationType");
        String configurationId = intent.getStringExtra("configurationId");
        if (typeString == null || configurationId == null) {
            log.e("onCreate type or configurationId is null");
            finish();
            return;
        }

        // The extra holds the name that start wrote with toString, and valueOf maps it back to the
        // constant. An unknown name makes valueOf throw.
        type = DisplayCfgType.valueOf(typeString);
        configStore = new DisplayCfgStore(type, this);
        config = configStore.getConfig(configurationId);

        if (config == null) {
            showMessage("Failed to retrieve display configuration for editing");
            finish();
            return;
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            log.e("onCreate actionBar is null");
            finish();
            return;
        }

        actionBar.h(2);

        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            log.e("onCreate fragmentManager is null");
            finish();
            return;
        }

        // The adapter must exist before the tab loop, because the tab count and titles come from
        // it.
        pagerAdapter = new DisplayCfgPagerAdapter(this, fm);

        // Set up pager..

        viewPager = (ViewPager) findViewById(R.id.dcea_viewpager);

        assert viewPager != null;

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void b(int position) {
                actionBar.d(position);
            }
        });

        // Set up tabs..

        int count = pagerAdapter.b();
        // Adds one tab per adapter position, titled from c, so tab i and page i line up. A null
        // tab is skipped.
        for (int i = 0; i < count; i++) {
            ActionBar.Tab tab = actionBar.h();

            if (tab != null) {
                tab.a(pagerAdapter.c(i));
                tab.setTabListener(new ActionBar.TabListener() {
                    @Override
                    public void a(ActionBar.Tab tab, FragmentTransaction ft) {
                        if (tab != null) {
                            // This callback moves the pager to the tab's position. The other two
                            // callbacks do nothing.
                            viewPager.setCurrentItem(tab.getPosition());
                        }
                    }

                    @Override
                    public void b(ActionBar.Tab tab, FragmentTransaction ft) {
                    }

                    @Override
                    public void c(ActionBar.Tab tab, FragmentTransaction ft) {
                    }
                });
                actionBar.a(tab);
            }
        }

        // The title is the configuration's name, and config is known to be non-null at this point.
        setTitle(config.getName());

        // Load background..

        Resources resources = getResources();
        if (resources == null) {
            log.e("onCreate resources is null");
            finish();
            return;
        }

        // Each of the three types has its own raw background image. The default branch throws only
        // for a constant outside these three.
        switch (type) {
            case ECHO:
                background = decodeRawBitmap(resources, R.raw.echo_background_buttons);
                break;

            case RFLKT:
                background = decodeRawBitmap(resources, R.raw.rflkt_background_buttons);
                break;

            case TIMEX:
                background = decodeRawBitmap(resources, R.raw.timex_background_buttons);
                break;

            default:
                throw new AssertionError("Unexpected enum constant " + type);
        }

    }

    /**
     * Decodes a raw resource into a bitmap and closes the stream in finally, so the stream is
     * closed even when decoding throws. BitmapFactory returns null for data it cannot decode.
     */
    private static Bitmap decodeRawBitmap(Resources resources, int resId) {
        InputStream stream = resources.openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            FileHelper.closeQuietly(stream);
        }
    }

    /**
     * Launch DisplayCfgEditActivity activity for the given configuration.
     */
    public static void start(@NonNull Activity activity, @NonNull DisplayCfgType type,
                             @NonNull String configurationId) {
        // Puts the type and id into the two extras that onCreate reads. Both must be present, or
        // onCreate closes the editor.
        log.v("launch", type, configurationId);

        Intent intent = new Intent(activity, DisplayCfgEditActivity.class);
        intent.putExtra("DisplayConfigurationType", type.toString());
        intent.putExtra("configurationId", configurationId);
        activity.startActivity(intent);
    }

}
