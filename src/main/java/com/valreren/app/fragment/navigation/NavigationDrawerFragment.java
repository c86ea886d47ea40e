/*
 * Builds the navigation drawer's menu and user block, and connects the drawer to the action bar
 * through an ActionBarDrawerToggle. onCreateView inflates the layout. Each onResume registers a
 * bus listener, rebuilds the menu with renderMenuList and attaches a one-shot layout listener that
 * scrolls the active item into view. The host activity must call setUp to wire the DrawerLayout,
 * and toggleDrawer needs that to have happened first. The fragment keeps the section list, its
 * grouping, the header title and the scroll flags as fields that each render rewrites.
 */
package com.valreren.app.fragment.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.CloseAppTask;
import com.valreren.app.R;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.RegisterActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.event.ShowHelpEvent;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Preference key storing whether the user has already opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * View id given to the active menu item during renderMenuList, so layoutListener can find that
     * item with findViewById and scroll to it.
     */
    private static final int ID = 100000;
    ValrerenContext valrerenContext = ValrerenContext.getInstance();
    /**
     * Registered in onResume and unregistered in onPause, so menu refreshes and help tips only
     * react while the fragment is resumed.
     */
    NavigationDrawerListener navigationDrawerListener = new NavigationDrawerListener();
    /**
     * Root view from onCreateView; layoutScrollable is the listContainer child that layoutListener
     * scrolls.
     */
    View layout;
    View layoutScrollable;
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * mDrawerLayout and mFragmentContainerView stay null until setUp runs; isDrawerOpen and
     * selectItem check for that.
     */
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Defaults to 0, is restored from the saved state in onCreate and is written back in
     * onSaveInstanceState; it is not matched against the rendered sections.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Set when the fragment is recreated from saved state, which stops setUp from opening the
     * drawer on its own.
     */
    private boolean mFromSavedInstanceState;
    /**
     * Only while this is false would setUp open the drawer and onDrawerOpened store
     * PREF_USER_LEARNED_DRAWER.
     */
    private boolean mUserLearnedDrawer;

    /**
     * Replaced on every renderMenuList, sorted by position, then split into sectionsGroup by
     * groupSections.
     */
    List<Section> sectionList = new ArrayList<>();

    /**
     * Keyed by Section.getSectionGroup(); only the "default" and "global" keys are ever drawn.
     */
    HashMap<String, ArrayList<Section>> sectionsGroup;

    /**
     * Title shown in the eventTitle view. It is written only for groups that get no inline header
     * and is not cleared between renders, so an earlier value can survive.
     */
    private String eventTitle;
    /**
     * Inflater saved from onCreateView and reused by renderMenuList and renderUserInfo, so both
     * must run after the view is created.
     */
    private LayoutInflater inflater;

    /**
     * True si es la pantalla de home
     */
    boolean isInHome = false;
    /**
     * Limits the auto-scroll in layoutListener to one pass per resume; onResume resets it.
     */
    private boolean isMoveScroll=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Because this is forced true, setUp never auto-opens the drawer and onDrawerOpened never
        // writes the learned preference.
        mUserLearnedDrawer = true;

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            // Marks a restored instance so setUp skips the first-run drawer opening.
            mFromSavedInstanceState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(mCurrentSelectedPosition);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        layoutScrollable = layout.findViewById(R.id.listContainer);
        mDrawerListView = (LinearLayout) layout.findViewById(R.id.sections_list_drawer);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause.
        ValrerenApplication.bus.register(navigationDrawerListener);
        // Rebuilt on every resume so badges, login state and the active section reflect changes
        // made in other screens.
        renderMenuList();

        // The listener is removed before it is added, so repeated resumes do not stack copies.
        // Both calls need API 16 or later; on older devices there is no auto-scroll.
        ViewTreeObserver ov = layoutScrollable.getViewTreeObserver();
        isMoveScroll=false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ov.removeOnGlobalLayoutListener(layoutListener);
            ov.addOnGlobalLayoutListener(layoutListener);
        }

        // If the drawer is already open on resume, the just-registered listener gets a
        // ShowHelpEvent and can show the edit-account tip.
        if(isDrawerOpen()) {
            ValrerenApplication.bus.post(new ShowHelpEvent());
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        ValrerenApplication.bus.unregister(navigationDrawerListener);
    }

    /**
     * Construye toda la lista de items para el menu
     */
    private void renderMenuList() {

        // Clears earlier items so that repeated renders from resume or bus events do not duplicate
        // the menu.
        mDrawerListView.removeAllViews();

        sectionList = new ArrayList<Section>();

        if (getActivity() instanceof HomeActivity || getActivity() instanceof MyEventsActivity
                || getActivity() instanceof AllEventsActivity) {
        }

        // Sections are collected in this order: the current event's sections, then multi-event
        // extras, then the dev section in debug mode. The sort below keeps this order among
        // sections with equal positions.
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        SectionManager sectionManager = valrerenContext.getSectionManager();

        if (appEvent != null) {
            sectionList.addAll(valrerenContext.getDatabaseManager().getSectionRepository().getAll(appEvent.id));
        }

        if (valrerenContext.isMultiEvent()) {
            sectionList.addAll(sectionManager.getMultieventFakeSections());
        }

        if (valrerenContext.isDebugMode()) {
            sectionList.add(sectionManager.getDevSection());
        }

        // When the LOAD_APP_NAME config is empty, a back item is shown that runs CloseAppTask, and
        // its image is tinted with the app button color. This relies on getView(), so it needs the
        // created view.
        if(valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME").equals(""))
        {
            View backEventstore = getView().findViewById(R.id.back_eventstore);
            backEventstore.setVisibility(View.VISIBLE);
            backEventstore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CloseAppTask(getContext(),valrerenContext).execute();
                }
            });
            ImageView backButtonImage = (ImageView) getView().findViewById(R.id.backButtonImage);

            if(backButtonImage != null) {
                Tools.applyColor(backButtonImage, Color.parseColor(valrerenContext.getAppButtonColor()));
            }
        }

        // The host activity must be an ValrerenActionBarActivity. A null section means no section
        // screen is active.
        Section sectionActive = ((ValrerenActionBarActivity) getActivity())
                .getSection();

        // ordenar secciones por campo position
        Collections.sort(sectionList, new Comparator<Section>() {
            // Ascending by position: positions 3, 1, 2 come out as 1, 2, 3. Collections.sort is
            // stable, so ties keep their insertion order.
            public int compare(Section s1, Section s2) {
                if (s1.position < s2.position) {
                    return -1;
                }
                if (s1.position > s2.position) {
                    return 1;
                }
                return 0;
            }
        });

        // Fills sectionsGroup from the sorted list; each group keeps the sorted order.
        groupSections();

        // The default group is drawn first and the global group second; sections in any other
        // group never appear.
        for (String key : new String[]{"default", "global"}) {
            if (sectionsGroup.containsKey(key)) {

                // en las pantallas que no tienen appEvent solo ponemos el nombre del evento cuando no es el default
                if (!key.equals("default")) {
                    // With a current event, the global group gets an inline header TextView and
                    // the default title goes to eventTitle. Without an event, the global title
                    // overwrites eventTitle, because global is processed after default.
                    if (valrerenContext.getCurrentAppEvent() != null) {
                        TextView header = new TextView(getActivity(), null, R.attr.navigationDrawerItemHeader);
                        header.setText(sectionManager.getSectionHeaderTitle(key));
                        mDrawerListView.addView(header);
                    } else {
                        eventTitle = sectionManager.getSectionHeaderTitle(key);
                    }
                } else {
                    eventTitle = sectionManager.getSectionHeaderTitle(key);
                }

                for (final Section section : sectionsGroup.get(key)) {
                    // In debug mode every section is listed; otherwise only sections that resolve
                    // to an activity are listed.
                    if (valrerenContext.isDebugMode() || section.getActivityByType() != null) {
                        boolean active = false;
                        // A section is active when its id matches the host's section. When the
                        // host has no section, any section of type "home" counts as active and
                        // sets isInHome, which makes layoutListener scroll to the top.
                        if (sectionActive != null && section.id.equals(sectionActive.id)) {
                            active = true;
                        } else if(sectionActive == null && section.type.equals("home")) {
                            active = true;
                            isInHome = true;
                        }
                        //Vista item menu drawer
                        View menuItem = inflater.inflate(R.layout.part_drawer_menu_item, null);
                        // Paints the pressed color on ACTION_DOWN and restores the normal color on
                        // ACTION_CANCEL. It returns false so the click listener still receives the
                        // gesture.
                        menuItem.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent ev) {
                                final int action = ev.getAction();
                                if (action == MotionEvent.ACTION_DOWN) {
                                    v.setBackgroundColor(getResources().getColor(R.color.PartDrawermenuItemBackgroundActive));
                                } else if (action == MotionEvent.ACTION_CANCEL) {
                                    v.setBackgroundColor(getResources().getColor(R.color.PartDrawermenuItemBackground));
                                }
                                return false;
                            }
                        });
                        TextView sectionTextView = (TextView) menuItem.findViewById(R.id.drawer_menu_item_text);
                        ImageView icon = (ImageView) menuItem.findViewById(R.id.icon);
                        TextView badge = (TextView) menuItem.findViewById(R.id.badge);

                        // Icono badge
                        GradientDrawable clone = (GradientDrawable) ((GradientDrawable) getResources().getDrawable(R.drawable.part_drawer_menu_item_bar_badge_background)).getConstantState().newDrawable();
                        clone.setColor(Color.parseColor(ColorFaker.PartDrawermenuItemBarBadgeBackgroundColor()));
                        badge.setBackgroundDrawable(clone);


                        // Icono menu
                        if (Section.iconDrawerResources.containsKey(section.icon)) {
                            // Known icon keys map to bundled resources, and "icon_type_custom"
                            // loads from the photo manager's cache or its URL. Any other key keeps
                            // the layout's default image.
                            icon.setImageResource(Section.iconDrawerResources.get(section.icon));
                        } else if (section.icon.equals("icon_type_custom")) {

                            if (valrerenContext.getPhotoManager().hasPhoto(section.iconUrl, valrerenContext.getCurrentAppEvent())) {
                                icon.setImageBitmap(valrerenContext.getPhotoManager().getBitMapCache(section.iconUrl, valrerenContext.getCurrentAppEvent()));
                            } else {
                                valrerenContext.getPhotoManager().setBitMapInImageViewFromUrl(icon, section.iconUrl, valrerenContext.getCurrentAppEvent());
                            }

                            // Only custom icons are resized, to 21 dp square, converted to pixels
                            // for the current density.
                            ViewGroup.LayoutParams params = icon.getLayoutParams();
                            params.height = Tools.dpToPx(valrerenContext.getContext(), 21);
                            params.width = Tools.dpToPx(valrerenContext.getContext(), 21);
                        }

                        // Decides tinting below: it is combined with hasIconUrl and hasColored for
                        // the active item, and with hasColored for inactive items.
                        final Boolean paintIcons = valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED");

                        // The active item takes ID for the scroll listener and gets the selected
                        // text color. Its icon is tinted when it has a colored icon URL, or when
                        // icon coloring is on and the icon is not custom. For example, an active
                        // built-in icon with coloring off and no URL stays untinted.
                        if (active) {
                            menuItem.setId(ID);
                            sectionTextView.setTextColor(Color.parseColor(ColorFaker.theme_menu_selected_color()));

                            if (section.hasIconUrl() && section.hasColored()) {
                                Tools.applyColor(icon, Color.parseColor(ColorFaker.theme_menu_selected_color()));
                            }
                            else if (paintIcons && !section.icon.equals("icon_type_custom")) {
                                Tools.applyColor(icon, Color.parseColor(ColorFaker.theme_menu_selected_color()));
                            }


                        } else {
                            // Inactive icons are tinted with the menu text color only when icon
                            // coloring is on and the section is marked as colored.
                            if (paintIcons && section.hasColored()) {
                                Tools.applyColor(icon, Color.parseColor(ColorFaker.theme_menu_text_color()));
                            }
                        }

                        sectionTextView.setText(section.name);

                        // The badge is shown only for a positive pending count; at zero it keeps
                        // the visibility set in the layout.
                        int badgeNb = sectionManager.getNbItemsPending(section, appEvent);
                        if (badgeNb > 0) {
                            badge.setVisibility(View.VISIBLE);
                            badge.setText(String.valueOf(badgeNb));
                        }

                        // The SectionManager starts the screen, then the drawer closes;
                        // mDrawerLayout must already be set by setUp when the item is clicked.
                        menuItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                valrerenContext.getSectionManager().startActivitySection(getActivity(), section);
                                mDrawerLayout.closeDrawers();
                            }
                        });

                        mDrawerListView.addView(menuItem);
                    }
                }
            }
        }


        // The user block is rebuilt only when registration is allowed, the user is logged in or
        // private sections exist; otherwise the container keeps whatever an earlier render put
        // there.
        if (valrerenContext.getApp().allowUserRegistration
                || valrerenContext.getUserManager().getUser().getLogged() || valrerenContext.hasPrivateSections()) {
            renderUserInfo();
        }

        // Shows the title collected above; with neither group present, the previous render's title
        // remains.
        TextView eventTitleTextView = (TextView) getView().findViewById(R.id.eventTitle);
        eventTitleTextView.setText(eventTitle);

    }


    private void renderUserInfo() {

        // Emptied first so that each render holds exactly one user block.
        ViewGroup userInfoContainer = (ViewGroup) this.getView().findViewById(R.id.userInfo);
        userInfoContainer.removeAllViews();

        // Inflated detached and added to the container only after it is fully configured, at the
        // end of the method.
        final View userInfo = inflater.inflate(R.layout.user_info, null,false);

        View buttonContainer = userInfo.findViewById(R.id.buttonContainer);


        // The click listener below captures this User object as it was at render time.
        final User user = valrerenContext.getUserManager().getUser();

        Button loginButton = (Button) userInfo.findViewById(R.id.loginButton);
        Button registerButton = (Button) userInfo.findViewById(R.id.registerButton);

        // The whole container is clickable. It always closes the drawer, and it opens
        // MyAccountActivity only for a logged-in user who is not already there when
        // EDIT_USER_PROFILE is enabled.
        userInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDrawerLayout.closeDrawers();
                Activity currentActivity = getActivity();
                if (!(currentActivity instanceof MyAccountActivity) && user.getLogged()) {
                    if(valrerenContext.getConfigBoolean("com.valreren.app.EDIT_USER_PROFILE")) {
                        Intent myAccountIntent = new Intent(getActivity(), MyAccountActivity.class);
                        startActivity(myAccountIntent);
                    }
                }
            }
        });

        ImageView photo = (ImageView)userInfo.findViewById(R.id.user_info_photo);
        TextView title = (TextView)userInfo.findViewById(R.id.user_info_title);
        TextView subtitle = (TextView)userInfo.findViewById(R.id.user_info_subtitle);
        String url = null;

        // Logged in: the buttons are hidden, the arrow is shown, and the name and subtitle are
        // filled from the attendee.
        if (user.getLogged()) {
            buttonContainer.setVisibility(View.GONE);
            userInfo.findViewById(R.id.arrowBadget).setVisibility(View.VISIBLE);

            url = user.getAttendee().getPhotoObject().list;
            title.setText(user.getAttendee().name);
            // The subtitle is "company - title" when a company is set, for example "North -
            // Engineer", and otherwise the title alone.
            String companyTitle = "";
            if (user.getAttendee().company != null) {
                companyTitle = user.getAttendee().company + " - ";
            }
            companyTitle += user.getAttendee().title;
            subtitle.setText(companyTitle);
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);

        } else {
            // Logged out: the name lines are hidden and the login and register buttons are shown.
            buttonContainer.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);

            // Without registration the register button is hidden; with it, the login button is
            // relabeled with login_register.
            if (!valrerenContext.getApp().allowUserRegistration) {
                registerButton.setVisibility(View.GONE);

            }else {
                loginButton.setText(R.string.login_register);
            }

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
                    startActivity(loginIntent);

                }
            });
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent registerIntent = new Intent(getActivity(),RegisterActivity.class);
                    startActivity(registerIntent);

                }
            });
        }

            // Runs in both states; for a logged-out user url is still null.
            new ImageDownloader().download(url, photo, valrerenContext.getCurrentAppEvent(),valrerenContext.getPhotoManager().getUserDrawerConfig());

        userInfoContainer.addView(userInfo);
    }

    private void groupSections() {

        // A fresh map on each call, so groups from earlier renders never linger.
        this.sectionsGroup = new HashMap<String, ArrayList<Section>>();
        for (Section section : sectionList) {

            String sectionGroup = section.getSectionGroup();
            if (!this.sectionsGroup.containsKey(sectionGroup)) {
                this.sectionsGroup.put(sectionGroup, new ArrayList<Section>());
            }
            ArrayList<Section> arrayList = this.sectionsGroup.get(sectionGroup);
            arrayList.add(section);
            this.sectionsGroup.put(sectionGroup, arrayList);
        }
    }

    /**
     * Returns false until setUp has provided the DrawerLayout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looked up in the activity's views, so the fragment must be attached and the activity
        // layout inflated before setUp is called.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The host must be an AppCompatActivity with a support action bar, or this dereference
        // fails.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_drawer,             /* nav drawer image to replace 'Up' caret */
                R.string.open,  /* "open drawer" description for accessibility */
                R.string.close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is removed, when getActivity()
                // and getView() would be unusable.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()

                // Hides the edit-account tip on close so it is not left showing the next time the
                // drawer opens.
                View iv = getView().findViewById(R.id.tip_edit_account);
                if(iv != null) {
                    iv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // This code will result in just hiding the keyboard when the drawer is open.
                View view = getActivity().getCurrentFocus();
                // Only a focused view can supply the window token needed to hide the keyboard.
                if (view != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager
                            .hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                // Lets onShowHelp decide whether to show the one-time edit-account tip now that
                // the drawer is open.
                ValrerenApplication.bus.post(new ShowHelpEvent());
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // syncState matches the indicator to the drawer's actual state once the view has
                // been laid out.
                mDrawerToggle.syncState();
            }
        });

        // Until this runs, none of the toggle's open or close overrides above receive events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void selectItem(int position) {
        // Stored so onSaveInstanceState can persist it.
        mCurrentSelectedPosition = position;
        // Guards the case where this is called from onCreate before setUp.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach runs before onCreate, so a host without the interface fails here, before
            // any selection is attempted.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a later selectItem does not notify a detached activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mDrawerLayout != null && isDrawerOpen()) {
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle handles the home button only while the host reports its drawer as active. The
        // host must be an ValrerenDrawerActivity.
        if (((ValrerenDrawerActivity) getActivity()).isActiveDrawer() && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the action bar to show the global app 'context', rather than just what's in the
     * current screen.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public void toggleDrawer() {
        // isDrawerVisible is also true while the drawer is partly on screen, so a drawer in
        // mid-slide is closed rather than reopened.
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        // Calls made before setUp have no effect.
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Otto subscriber object; it is kept separate so that registration follows the resume/pause
     * cycle.
     */
    public class NavigationDrawerListener {
        @Subscribe
        public void onSynCheckNotificationEvent(SynCheckNotificationEvent synCheckNotificationEvent) {

            // Re-renders only when there are notifications, so the pending badges get updated.
            if (synCheckNotificationEvent.getNbNotifications() > 0) {
                renderMenuList();
            }
        }

        @Subscribe
        public void onLoadMessagesThreadEvent(LoadMessagesThreadEvent loadMessagesThreadEvent) {
            // Re-renders only when unread messages exist, for the same badge update.
            if (loadMessagesThreadEvent.hasNotReadMessages()) {
                renderMenuList();
            }
        }

        @Subscribe
        public void onShowHelp(ShowHelpEvent showHelpEvent) {

            // Runs only while registered, between onResume and onPause, so getView() refers to the
            // created layout.
            User user = valrerenContext.getUserManager().getUser();
            View iv = getView().findViewById(R.id.tip_edit_account);

            // The tip appears once per user: only when it has not been shown yet, the drawer is
            // open, the user is logged in and profile editing is enabled. It is then marked as
            // shown and the user is saved; in every other case it is hidden.
            if(user != null && !user.hasTipShown("tip_edit_account") &&  isDrawerOpen() && valrerenContext.getUserManager().getUser().getLogged() && valrerenContext.getConfigBoolean("com.valreren.app.EDIT_USER_PROFILE")) {
                iv.setVisibility(View.VISIBLE);
                user.setTipShow("tip_edit_account", true);
                valrerenContext.getUserManager().saveUser(valrerenContext.getUserManager().getUser());
            }else {
                iv.setVisibility(View.INVISIBLE);
            }
        }
    }



    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // Runs on the first layout pass after resume; isMoveScroll is then set even if no
            // active item was found, so later layouts such as badge refreshes do not scroll again.
            if(!isMoveScroll) {
                View expandedMenuItemView = layoutScrollable.findViewById(ID);
                if (expandedMenuItemView != null) {
                    // The target puts the active item's top one third of the way down the list.
                    // With a height of 900 and a top of 500, the third is 300 and the scroll is
                    // 200; with a top of 200 the scroll stays 0.
                    int totalheight = layoutScrollable.getHeight();
                    int yTopActiveSection = expandedMenuItemView.getTop();

                    int yScroll = 0;
                    if(yTopActiveSection > totalheight/3) {
                        yScroll = yTopActiveSection - totalheight/3;
                    }
                    Rect rect = new Rect();
                    layoutScrollable.getHitRect(rect);
                    // On home, or when the active item is already visible, the list is scrolled to
                    // the top instead of to the computed offset.
                    if (isInHome || expandedMenuItemView.getLocalVisibleRect(rect)) {
                        layoutScrollable.scrollTo(0,0);// Si es visible desilizamos todo
                    } else {
                        layoutScrollable.scrollTo(0,yScroll);
                    }


                }
                // Marks the scroll as done until the next onResume resets the flag.
                isMoveScroll=true;
            }

        }
    };
}
