/*
 * Main screen: a navigation drawer whose rows open content fragments into frameContent, plus a
 * header with the cached profile's name and avatar. onCreate first checks the cached profile; with
 * none it starts the worksheet screen for result and finishes, otherwise it builds the drawer and
 * opens row 0. Row indexes are remapped by getCorrectedPosition when the adapter hides the dialog
 * row, and the single position field drives fragment choice, tags, the checked row and the toolbar
 * title. View fields and preferences are filled by the MainActivity_ subclass, whose view binding
 * calls initialize(); that creates the MainActivityPresenter, which answers through the View
 * callbacks.
 */
package com.app.aknekutan.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.aknekutan.CustomApplication;
import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.MainActivityPresenter;
import com.app.aknekutan.adapters.NavigationDrawerListAdapter;
import com.app.aknekutan.database.DatabaseHelper;
import com.app.aknekutan.dialogs.BannerDialog;
import com.app.aknekutan.dialogs.BannerDialog_;
import com.app.aknekutan.fragments.AboutAppFragment_;
import com.app.aknekutan.fragments.CureInstructionFragment_;
import com.app.aknekutan.fragments.BaseBlockScreenFragment;
import com.app.aknekutan.fragments.CalendarFragment;
import com.app.aknekutan.fragments.CalendarFragment_;
import com.app.aknekutan.fragments.EmptyFragment_;
import com.app.aknekutan.fragments.FeedbackFragment_;
import com.app.aknekutan.fragments.PhotoGalleryFragment_;
import com.app.aknekutan.fragments.PrivateAreaFragment_;
import com.app.aknekutan.fragments.SettingsFragment_;
import com.app.aknekutan.fragments.SideEffectsFragment_;
import com.app.aknekutan.fragments.TimelineFragment_;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.network.RestClient;
import com.app.aknekutan.pushes.InstanceIdHelper;
import com.app.aknekutan.utils.Cache;
import com.app.aknekutan.utils.KeyboardUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import timber.log.Timber;

public class MainActivity
        extends BaseToolbarActivity
        implements
        MainActivityPresenter.View {

    /**
     * Also the fragment tag "0" that onBackPressed looks up to decide whether back should leave
     * the app.
     */
    private static final int TIMELINE_FRAGMENT_ID = 0;
    /**
     * Must match the request code that the subclass's onActivityResult sends to onWorksheetFilled.
     */
    private static final int REQUEST_WORKSHEET = 201;
    /**
     * Far above any drawer row index, so it never collides with a row, and getCorrectedPosition
     * leaves it unshifted.
     */
    private static final int SETTINGS_FRAGMENT_ID = 1000;

    /**
     * Toolbar title while the drawer is open (empty, set in onCreate); title holds the one
     * restored when the drawer closes.
     */
    private CharSequence drawerTitle;
    private CharSequence title;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private LinearLayout drawerMenu;
    private NavigationDrawerListAdapter navigationDrawerListAdapter;
    /**
     * Raw row last passed to openFragmentByPosition, or the value parsed back from a fragment tag
     * after a back-stack pop; not yet corrected for the hidden dialog row.
     */
    private int position;
    /**
     * Fragment last chosen by openFragmentByPosition; the chat row leaves it unchanged because it
     * opens an activity instead.
     */
    private Fragment currentFragment;
    private MainActivityPresenter presenter;

    CircleImageView ivAvatar;

    TextView tvName;

    /**
     * Assigned by MainActivity_ before MainActivity.onCreate runs.
     */
    Preferences_ preferences;

    void initialize() {
        // Called after views are bound, so tvName and ivAvatar are available; presenter is only
        // non-null from here on, and the drawer's open handler uses it.
        showUserProfile();
        showBannerFirstTime();
        presenter = new MainActivityPresenter(this, this, preferences);
        presenter.create();
    }

    private void showUserProfile() {
        // A missing cached profile leaves the header untouched.
        Cache cache = new Cache(preferences);
        Profile profile = cache.getProfile();

        if (profile != null) {
            tvName.setText(profile.getFirstName() + " " + profile.getLastName());

            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar)
                    .showImageOnLoading(R.drawable.default_avatar)
                    .build();
            // The relative avatar path is joined to the portal URL; the default avatar shows while
            // loading, on failure and for an empty URI.
            ImageLoader.getInstance().displayImage(RestClient.PORTAL_URL + "/" + profile.getAvatarUrl(), ivAvatar, options);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InstanceIdHelper instanceIdHelper = new InstanceIdHelper(this, preferences);
        // The token is sent on every creation, before the profile check, so it is sent even when
        // the activity finishes right away.
        instanceIdHelper.sendFcmToken();

        if (new Cache(preferences).getProfile() == null) {
            // Without a cached profile the worksheet screen starts and this activity finishes, so
            // none of the drawer setup below runs.
            WorksheetActivity_.intent(this).startForResult(REQUEST_WORKSHEET);
            finish();
        } else {
            drawerTitle = "";
            title = "";

            initializeNavigationDrawer();

            // Set after initializeNavigationDrawer, so this black icon replaces the white one set
            // during drawer setup.
            toolbar.setNavigationIcon(R.drawable.ic_menu_black);

            setGcmNotificationListener(new GcmNotificationListener() {
                @Override
                public void onAcceptedByDoctor() {
                    // unblock only applies when the shown fragment is a BaseBlockScreenFragment;
                    // for any other fragment class the cast fails and the exception is only
                    // logged.
                    try {
                        ((BaseBlockScreenFragment) currentFragment).unblock();
                    } catch (ClassCastException e) {
                        Timber.e(e);
                    }
                }

                @Override
                public void onChatMessage(String message) {
                }
            });
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void initializeNavigationDrawer() {
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerList = findViewById(R.id.drawerList);
        drawerMenu = findViewById(R.id.drawerMenu);

        // The toggle ties the toolbar's navigation button to the drawer and swaps the toolbar text
        // between drawerTitle on open and title on close.
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getSupportActionBar().setTitle(title);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(drawerTitle);
                // Opening the drawer hides the keyboard and drops focus from whatever view held
                // it, then asks the presenter for the unread count, which returns through
                // onMessageCountFetched.
                KeyboardUtil.hide(MainActivity.this);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }

                presenter.checkNotReadMessagesCount();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        navigationDrawerListAdapter = new NavigationDrawerListAdapter(this);
        drawerList.setAdapter(navigationDrawerListAdapter);
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Taps pass the raw row index; correction for the hidden dialog row happens inside
        // openFragmentByPosition.
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        toolbar.setNavigationIcon(R.drawable.ic_menu_white);

        //открыть первый фрагмент

        openFragmentByPosition(0);
    }

    /**
     * Stores position, picks the fragment by corrected index, swaps it into frameContent tagged
     * with the raw position, then updates the title, checks the row and closes the drawer. Only
     * settings goes on the back stack; every other row replaces without it.
     */
    private void openFragmentByPosition(int position) {
        this.position = position;

        boolean backStack = false;
        Fragment fragment;

        // Example with the dialog row hidden: tapping row 4 gives corrected index 5 and opens
        // SideEffectsFragment_; with the row shown, row 4 is the chat.
        switch (getCorrectedPosition()) {
            case SETTINGS_FRAGMENT_ID:
                fragment = new SettingsFragment_();
                backStack = true;
                restoreDefaultToolbarUI();
                break;

            case TIMELINE_FRAGMENT_ID:
                fragment = new TimelineFragment_();
                restoreDefaultToolbarUI();
                break;

            case 1:
                fragment = new PrivateAreaFragment_();
                toolbar.setNavigationIcon(R.drawable.ic_menu_white);
                // The private area uses a dark translucent action bar; the other cases go back to
                // the default look through restoreDefaultToolbarUI.
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dark_transparent)));
                break;

            case 2:
                fragment = new CalendarFragment_();
                restoreDefaultToolbarUI();
                break;

            case 3:
                fragment = new PhotoGalleryFragment_();
                restoreDefaultToolbarUI();
                break;

            case 4:
                restoreDefaultToolbarUI();
                CustomApplication.analytics.sendMessageToDoctor();
                // Chat opens as its own activity, so this returns before any transaction and
                // currentFragment keeps its previous value, while position is already 4.
                ChatActivity_.intent(this).start();
                drawerList.setItemChecked(getCorrectedPosition(), true);
                drawerLayout.closeDrawer(drawerMenu);
                return; //чтобы не открывался фрагмент

            case 5:
                fragment = new SideEffectsFragment_();
                restoreDefaultToolbarUI();
                break;

            case 6:
                fragment = new CureInstructionFragment_();
                restoreDefaultToolbarUI();
                break;

            case 7:
                fragment = new AboutAppFragment_();
                restoreDefaultToolbarUI();
                break;

            case 8:
                fragment = new FeedbackFragment_();
                restoreDefaultToolbarUI();
                break;

            default:
                restoreDefaultToolbarUI();
                fragment = new EmptyFragment_();
                break;
        }

        currentFragment = fragment;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Settings is pushed at most once in a row: if the top back-stack entry is already named
        // "1000", the replace is skipped and an empty transaction is committed, so repeated taps
        // do not stack duplicate entries.
        if (backStack) {
            String stackName = String.valueOf(position);
            boolean canPress = true;
            int stackCount = fragmentManager.getBackStackEntryCount();
            if (stackCount > 0) {
                String name = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
                if (name.equals(stackName)) {
                    canPress = false;
                }
            }

            if (canPress) {
                // The tag is the raw position; onBackPressed parses it back into position.
                ft.replace(R.id.frameContent, fragment, String.valueOf(position));
                ft.addToBackStack(stackName);
            }
        } else {
            ft.replace(R.id.frameContent, fragment, String.valueOf(position));
        }

        ft.commit();

        updateToolbarTitle();
        // Checks the raw row, which is the row actually shown in the list.
        drawerList.setItemChecked(position, true);
        drawerLayout.closeDrawer(drawerMenu);
    }

    private int getCorrectedPosition() {
        // When the adapter hides the dialog row, rows after index 3 map one higher in the switch;
        // settings is excluded. Example: hidden, position 6 becomes 7, which opens
        // AboutAppFragment_.
        return (navigationDrawerListAdapter.isDialogHide() && position > 3 && position != SETTINGS_FRAGMENT_ID)
                ? (position + 1)
                : position;
    }

    private void updateToolbarTitle() {
        if (position != SETTINGS_FRAGMENT_ID) {
            //если отображается диалог в меню, после него все строки сдвигаются
            int positionM = getCorrectedPosition();
            // When shifted, positionM - 1 equals the raw position, so both branches read the
            // adapter title of the row that was tapped.
            if (positionM != position) {
                setTitle(navigationDrawerListAdapter.getTitleByPosition(positionM - 1));
            } else {
                setTitle(navigationDrawerListAdapter.getTitleByPosition(positionM));
            }

            // The timeline row shows the app name instead of its list title.
            if (positionM == 0) {
                setTitle(R.string.app_name);
            }
        } else {
            setTitle(R.string.settings);
        }
    }

    /**
     * Default look: black menu icon, green action bar and, on Lollipop and later where
     * setStatusBarColor exists, the dark primary status bar colour.
     */
    private void restoreDefaultToolbarUI() {
        toolbar.setNavigationIcon(R.drawable.ic_menu_black);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.green_500)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark_color));
        }
    }

    public void openCalendarFragment() {
        openFragmentByPosition(2);
    }

    public void openSettingsFragment() {
        openFragmentByPosition(SETTINGS_FRAGMENT_ID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle open or close the drawer when the navigation button is pressed; other
        // items go to super.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    public void onResume() {
        super.onResume();

        showUserProfile();

        //проверка на наличие диалога с врачом
        Cache cache = new Cache(preferences);
        Doctor doctor = cache.getDoctor();
        // The dialog row is shown only when a cached doctor exists with creator id 0; no doctor,
        // or a doctor with any other creator id, hides it. The adapter is refreshed afterwards so
        // the list redraws with or without that row.
        if (doctor == null || doctor.getCreatorId() == 0) {
            if (doctor == null) {
                //выключить
                navigationDrawerListAdapter.hideDialogItem();
            } else {
                //включить
                navigationDrawerListAdapter.showDialogItem();
            }
        } else {
            navigationDrawerListAdapter.hideDialogItem();
        }

        navigationDrawerListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's state once restoration has finished.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    void btnSettingsClicked() {
        openFragmentByPosition(SETTINGS_FRAGMENT_ID);
    }

    void onWorksheetFilled(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only a RESULT_OK reply marks the worksheet as filled; other results change nothing.
            preferences.edit().isWorksheetFilled().put(true).apply();
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openFragmentByPosition(position);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored so that closing the drawer restores this title after drawerTitle was shown.
        this.title = title;
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The calendar fragment gets the first chance: a non-zero return means it handled back
        // itself.
        CalendarFragment calendarFragment = (CalendarFragment) fragmentManager.findFragmentByTag(CalendarFragment.TAG);
        if (calendarFragment != null) {
            if (calendarFragment.onBackPressed() != 0) {
                return;
            }
        }

        //если что-то есть в backStack
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // After popping, position is re-read from the tag of the first visible fragment, which
            // relies on that tag being the numeric position set in openFragmentByPosition; the
            // toolbar then takes the default look and matching title.
            fragmentManager.popBackStackImmediate();
            //найти последнюю fragment и взять его id
            Fragment fragment = getVisibleFragment();
            if (fragment != null) {
                position = Integer.parseInt(fragment.getTag());
            }

            restoreDefaultToolbarUI();
            updateToolbarTitle();
        } else {
            // With an empty back stack, back leaves the app only from a visible timeline; any
            // other screen goes to the timeline first.
            Fragment timelineFragment = fragmentManager.findFragmentByTag(String.valueOf(TIMELINE_FRAGMENT_ID));

            if (timelineFragment != null && timelineFragment.isVisible()) {
                //если открыт главный экран, тогда закрыть приложение по нажатию назад
                super.onBackPressed();
            } else {
                //если открыт не главный экран, тогда при нажатии назад перейти на главный экран
                openFragmentByPosition(TIMELINE_FRAGMENT_ID);
            }
        }
    }

    private Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // Returns the first visible fragment in the manager's list order, or null if none is
        // visible.
        for(Fragment fragment : fragments){
            if(fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared database helper is closed when this activity is destroyed.
        DatabaseHelper.getInstance(this).close();
    }

    /**
     * Показать диалог/баннер при первом запуске программы.
     * */
    private void showBannerFirstTime() {
        // The flag stays false until the banner has been shown once; it is then set to true, so
        // later launches skip the banner.
        boolean isFirstRun = preferences.isBannerShowFirstTime().get();
        if (!isFirstRun) {
            BannerDialog_.builder().build().show(getSupportFragmentManager(), BannerDialog.TAG);
            preferences.isBannerShowFirstTime().put(true);
        }
    }

    /**
     * This and the other empty presenter callbacks have no effect on this screen; only the message
     * count callback does anything.
     */
    @Override
    public void showNoInternetDialog() {
        //empty
    }

    @Override
    public void showProgress() {
        //empty
    }

    @Override
    public void hideProgress() {
        //empty
    }

    @Override
    public void onMessageCountFetched() {
        // Redraws the drawer rows after the presenter reports the unread message count.
        navigationDrawerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showToastMessage(String text) {
        //empty
    }
}
