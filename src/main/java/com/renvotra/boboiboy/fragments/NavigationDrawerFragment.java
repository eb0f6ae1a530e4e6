package com.renvotra.boboiboy.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.activities.ActivityCharacterBiodata;
import com.renvotra.boboiboy.activities.ActivityComics;
import com.renvotra.boboiboy.activities.ActivityFirstLanding;
import com.renvotra.boboiboy.activities.ActivityFree;
import com.renvotra.boboiboy.activities.ActivityJalanCerita;
import com.renvotra.boboiboy.activities.ActivityMaklumat;
import com.renvotra.boboiboy.activities.ActivityMuatTurunEksklusif;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.subs.SubApplication;

/**
 * Drawer menu of seven buttons, each starting an activity. The host must call setUp before any
 * button is clicked, because navigateTo closes the drawer through drawerLayout.
 */
public class NavigationDrawerFragment extends Fragment {

    public RelativeLayout rootView;
    public Button homeButton;
    public Button comicsButton;
    public Button characterButton;
    public Button infoButton;
    public Button storylineButton;
    public Button downloadButton;
    public Button freeButton;
    private boolean drawerLearned;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private View drawerView;
    private boolean fromSavedState;
    /**
     * Kept across recreation under "selected_navigation_drawer_position". It is restored in
     * onCreate(Bundle) and written in onSaveInstanceState(Bundle).
     */
    private int selectedPosition = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false when the preference has never been stored.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedState = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are attached here because the buttons are only assigned when the view is
        // inflated. Repeated calls replace the earlier listeners instead of adding to them.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(v, ActivityFirstLanding.class);

            }
        });

        comicsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(v, ActivityComics.class);
            }
        });

        characterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(v, ActivityCharacterBiodata.class);

            }
        });

        storylineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(view, ActivityJalanCerita.class);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(view, ActivityMaklumat.class);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(view, ActivityMuatTurunEksklusif.class);

            }
        });

        freeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(view, ActivityFree.class);

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container,
                false);

        // Each view must be a Button in the layout, or the cast throws ClassCastException.
        homeButton = (Button) rootView.findViewById(R.id.tvHomeScreen);
        comicsButton = (Button) rootView.findViewById(R.id.tvComicCollection);
        storylineButton = (Button) rootView.findViewById(R.id.tvStoryline);
        infoButton = (Button) rootView.findViewById(R.id.tvInfo);
        downloadButton = (Button) rootView.findViewById(R.id.tvDownload);
        freeButton = (Button) rootView.findViewById(R.id.tvFree);
        characterButton = (Button) rootView.findViewById(R.id.tvCharactersBiodata);

        return rootView;


    }

    /**
     * Order matters. All buttons are reset first and only then is the clicked one highlighted, so
     * exactly one stays highlighted.
     */
    private void navigateTo(View view,  Class intentClass) {

        drawerLayout.closeDrawers();
        resetButtonBackgrounds(getActivity());
        view.setBackgroundResource(R.drawable.menutab_highlightedframe);
        Intent i = new Intent(getActivity(), intentClass);
        ((SubApplication) getActivity().getApplication()).selectedMenuId.set(view.getId());
        getActivity().startActivity(i);
    }

    /**
     * Resets all seven buttons to the selectable background, including the one currently
     * highlighted.
     */
    public void resetButtonBackgrounds(Context context) {
        new AppHelper().setSelectableBackground(homeButton, context);
        new AppHelper().setSelectableBackground(comicsButton, context);
        new AppHelper().setSelectableBackground(characterButton, context);
        new AppHelper().setSelectableBackground(storylineButton, context);
        new AppHelper().setSelectableBackground(infoButton, context);
        new AppHelper().setSelectableBackground(downloadButton, context);
        new AppHelper().setSelectableBackground(freeButton, context);

    }


    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // The fragment id must exist in the layout of getActivity(). drawerView is looked up there.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), /* host Activity */
                this.drawerLayout, /* DrawerLayout object */
                toolbar, /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open, /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close); /* "close drawer" description for accessibility */
        drawerToggle.syncState();

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreate(Bundle).
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // drawerToggle is only assigned in setUp, so setUp must run before a configuration change
        // arrives.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

}
