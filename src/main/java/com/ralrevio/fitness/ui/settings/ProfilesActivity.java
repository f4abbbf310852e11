/*
 * Lists the stored profiles. Tapping a row opens that profile for editing, and a long-press or an
 * icon tap starts a multi-select action mode used to delete profiles. The `items` array is the
 * shared model: reloadProfiles rebuilds it, the adapter renders it, and the choice-mode listener
 * and clearSelection set each ProfileItem's selected flag. Each row view's tag points at its
 * ProfileItem so visible rows can be matched back to the model. An ImageView's tag marks an icon
 * flip in progress. Deletion removes profiles through ProfileManager, slides the affected rows off
 * screen one after another, then reloads the list.
 */
package com.ralrevio.fitness.ui.settings;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Array;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.db.tables.WFProfile;
import com.ralrevio.fitness.managers.ProfileManager;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.fitness.ui.DialogUtils;
import com.ralrevio.support.view.AnimatorUtils;
import com.ralrevio.support.view.ViewHelper;

public class ProfilesActivity extends BaseActivity {
    private static final Logger log = new Logger("ProfilesActivity");

    private ViewHelper viewHelper;

    private ListView listView;
    private ProfileAdapter adapter;
    
    /**
     * Model behind the list, indexed by adapter position. It is replaced wholesale by
     * reloadProfiles, so a ProfileItem reference is only valid until the next reload.
     */
    @NonNull private final Array<ProfileItem> items = new Array<>();
    
    /**
     * Pairs a profile with its selection state in multi-select mode. iconResId shows the accept
     * icon while the item is selected and the profile type's icon otherwise.
     */
    private class ProfileItem {
        @NonNull final WFProfile profile;
        boolean selected;
        
        public ProfileItem(@NonNull WFProfile profile) {
            this.profile = profile;
        }

        public int iconResId() {
            return selected ? R.drawable.ic_action_accept : profile.getType().getIconResId();
        }
    }
    
    private class ProfileAdapter extends BaseAdapter {
        
        @NonNull final LayoutInflater inflater;

        public ProfileAdapter(@NonNull Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public @Nullable Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids do not stay stable across reloads or deletions.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            log.debug("notifyDataSetChanged");
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ProfileItem item = items.get(position);
            assert(item != null);
            final WFProfile profile = item.profile;
            
            if (convertView == null)
                convertView = inflater.inflate(R.layout.listview_item_2line_image, null);
            
            assert(convertView != null);
            
            // Recycled rows may still be shifted off screen by the slide-out animation in
            // deleteSelected, so the offset is reset on every bind.
            convertView.setTranslationX(0);
            
            ImageView imageView = (ImageView) convertView.findViewById(R.id.lvi2l_image);
            assert(imageView != null);
            
            imageView.setColorFilter(getResources().getColor(R.color.wahoo_blue_dim));
            
            // A non-null tag means animateRotate is mid-flip on this view, and it will set the
            // final icon itself. Setting the image here would make the icon jump during the flip.
            if (imageView.getTag() == null) {
                // No animation in progress
                imageView.setImageResource(item.iconResId());
            }
            
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // In CHOICE_MODE_MULTIPLE_MODAL, checking a row starts the action mode if none
                    // is active. It also fires onItemCheckedStateChanged, which updates `selected`
                    // and flips the icon. The captured position and item belong to this bind, and
                    // a rebind replaces the listener.
                    listView.setItemChecked(position, !item.selected);
                }
            });
            
            ((TextView) convertView.findViewById(R.id.lvi2l_line1)).setText(profile.getName());
            ((TextView) convertView.findViewById(R.id.lvi2l_line2)).setVisibility(View.GONE);
            
            // The tag links a visible row to its model item. The checked-state, clear and delete
            // code use it to find which on-screen views to animate.
            convertView.setTag(item);
            return convertView;
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_activity);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.f(true);
            actionBar.c(true);
        }
        else {
            log.error("onCreate no actionBar");
        }
        
        this.viewHelper = new ViewHelper(this);

        this.listView = (ListView) findViewById(R.id.pa_list);
        this.adapter = new ProfileAdapter(this);
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap outside the action mode opens the tapped profile in
                // WFSettingsActivity.startEditProfile.
                WFProfile profile = items.get(position).profile;
                WFSettingsActivity.startEditProfile(ProfilesActivity.this, profile);
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                log.debug("onActionItemClicked");
                
                switch (item.getItemId()) {
                case R.id.pa_delete:
                    // The selected flags are read now, before the dialog opens. The later
                    // deleteSelected call reads them again, so they must still be set at that
                    // point.
                    Array<ProfileItem> selectedItems = getSelectedItems();
                    
                    if (selectedItems.hasElements()) {
                        DialogUtils.showDeleteConfirmation(
                                ProfilesActivity.this, 
                                selectedItems.size(), 
                                new DialogUtils.ConfirmListener() {
                            
                            @Override public void onCancelled() { 
                                // Finishing the mode triggers onDestroyActionMode, which clears
                                // every selection flag and flips the icons back.
                                mode.finish();
                            }
                            
                            @Override
                            public void onConfirmed() {
                                // deleteSelected must run before mode.finish(). finish leads to
                                // clearSelection, and after that getSelectedItems would return
                                // nothing and no profile would be deleted.
                                deleteSelected();
                                mode.finish();
                            }
                        });
                    }
                    else {
                        log.error("unexpected empty list");
                        mode.finish();
                    }
                    
                    // The delete action is reported as handled whether or not the user later
                    // confirms.
                    return true;
                }
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                log.debug("onCreateActionMode");

                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.profiles_activity_multiselect, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                log.debug("onDestroyActionMode");
                clearSelection();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                log.debug("onPrepareActionMode");
                // Returning false tells the framework the menu was not changed, because the delete
                // item is static.
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                log.debug("onItemCheckedStateChanged", position, checked);

                // The model is updated first, so that iconResId below already reflects the new
                // state when the icon is flipped.
                ProfileItem pi = items.get(position);
                pi.selected = checked;

                // Only visible children exist as views. The loop finds the one whose tagged item
                // sits at the changed position and flips its icon; an off-screen row picks up its
                // icon on the next getView.
                int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View v = listView.getChildAt(i);

                    ProfileItem viewItem = (ProfileItem) v.getTag();
                    int viewPosition = items.indexOf(viewItem);

                    if (viewPosition == position) {
                        ImageView imageView = (ImageView) v.findViewById(R.id.lvi2l_image);
                        animateRotate(imageView, viewItem.iconResId());
                    }
                }
            }
        });
    }

    
    /**
     * Runs when the action mode ends, whether through cancel, confirm or back. Visible selected
     * rows get a flip back to the type icon.
     */
    private void clearSelection() {
        // unchecked all selected rows
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = listView.getChildAt(i);
            
            ProfileItem pi = (ProfileItem)v.getTag();
            if (pi != null && pi.selected) {
                pi.selected = false;
                ImageView imageView = (ImageView) v.findViewById(R.id.lvi2l_image);
                animateRotate(imageView, pi.iconResId());
            }
        }
        
        // The second pass clears items whose rows are scrolled off screen. They have no view to
        // animate, but their flags still have to be cleared.
        for (ProfileItem pi : items) {
            pi.selected = false;
        }
    }
    
    private void deleteSelected() {
        // Profiles are deleted through ProfileManager straight away. The animation below is only
        // visual, and the list is rebuilt from storage when it ends.
        for (ProfileItem pi : getSelectedItems()) {
            WFProfile profile = pi.profile;
            assert(profile != null);
            ProfileManager.getInstance().delete(profile);
        }
        
        // Animate
        
        Array<ObjectAnimator> odAnimators = new Array<>();

        // The slide distance is the full screen width, so each selected row moves entirely out of
        // view, for example from 0 to 1080 px.
        float distance = com.ralrevio.common.display.DisplayUtils.getScreenWidth(ProfilesActivity.this);

        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = listView.getChildAt(i);

            ProfileItem viewItem = (ProfileItem) v.getTag();
            // Only visible rows that are still selected get a slide-out animator. Selected rows
            // scrolled off screen just disappear on reload.
            if (viewItem != null && viewItem.selected) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(v, View.TRANSLATION_X.getName(), 0, distance);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.setDuration(200);
                odAnimators.add(anim);
            }
        }

        AnimatorSet as = new AnimatorSet();
        as.addListener(new AnimatorUtils.SimpleAnimatorListener() {
            public void onAnimationEnd(Animator arg0) {
                reloadProfiles();
            };            
        });
        ObjectAnimator[] animL = new ObjectAnimator[odAnimators.size()];
        odAnimators.toArray(animL);
        // The slides play one after another, 200 ms each. Three visible selected rows take about
        // 600 ms before onAnimationEnd calls reloadProfiles.
        as.playSequentially(animL);
        as.start();
    }
    
    private Array<ProfileItem> getSelectedItems() {
        Array<ProfileItem> selectedItems = new Array<>();
        for (ProfileItem item : items) {
            if (item.selected)
                selectedItems.add(item);
        }
        return selectedItems;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list in step with stored profiles, for example after
        // returning from the edit screen.
        reloadProfiles();
    }

    /**
     * Each reload wraps every profile from WFProfile.getAll() in a new ProfileItem, so all
     * selection state is dropped.
     */
    private void reloadProfiles() {
        items.clear();
        for (WFProfile theProfile : WFProfile.getAll()) {
            items.add(new ProfileItem(theProfile));
        }
        
        adapter.notifyDataSetChanged();

        // The list and the empty-state view are swapped, so exactly one of them is visible.
        if (items.isEmpty()) {
            viewHelper.show(R.id.pa_empty);
            viewHelper.hide(R.id.pa_list);
        } else {
            viewHelper.hide(R.id.pa_empty);
            viewHelper.show(R.id.pa_list);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profiles_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
        case R.id.pa_add:
            // The list is reloaded only when the dialog reports a newly created profile.
            ProfileDialog.Listener listener = new ProfileDialog.Listener() {
                @Override
                public void onProfileCreated(@NonNull WFProfile profile) {
                    reloadProfiles();
                }
            };
            new ProfileDialog().show(this, listener);
            return true;
        // The action-bar up button simply closes this screen.
        case android.R.id.home:
            finish();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Methods
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void start(Activity activity) {
        // Convenience launcher for other screens. It needs no extras.
        Intent intent = new Intent(activity, ProfilesActivity.class);
        activity.startActivity(intent);
    }
    
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Private Methods
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private static void animateRotate(final ImageView imageView, final int resId) {
        log.debug("animateRotate");
        
        // The flip shrinks scaleX from 1 to 0 over 100 ms, swaps the drawable while the view is
        // edge-on, then grows it back over 100 ms. The whole flip takes 200 ms.
        ObjectAnimator oanim01 = ObjectAnimator.ofFloat(imageView, "scaleX", 1, 0);
        oanim01.setDuration(100);
        oanim01.addListener(new AnimatorUtils.SimpleAnimatorListener() {
            public void onAnimationEnd(Animator arg0) {
                log.debug("animateRotate setImageResource");

                imageView.setImageResource(resId);
                
                ObjectAnimator oanim23 = ObjectAnimator.ofFloat(imageView, "scaleX", 0, 1);
                oanim23.setDuration(100);
                oanim23.addListener(new AnimatorUtils.SimpleAnimatorListener() {
                    public void onAnimationEnd(Animator arg0) {
                        // Clearing the tag when the second half ends lets getView set icons on
                        // this view again.
                        imageView.setTag(null);
                    };
                });
                oanim23.start();
            };
        });

        // The busy marker is set before the animation starts, so any rebind during the 200 ms
        // leaves the icon alone.
        imageView.setTag(new Object());
        oanim01.start();
    }

}
