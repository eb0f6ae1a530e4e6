/*
 * Adds the navigation drawer on top of ToolbarActivity and highlights the menu item stored in
 * SubApplication.selectedMenuId. super.onResume must run first, because it creates the toolbar
 * that setUp receives.
 */
package com.renvotra.boboiboy.subs;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.fragments.NavigationDrawerFragment;

public class DrawerActivity extends ToolbarActivity {

    private DrawerLayout drawerLayout;
    public NavigationDrawerFragment navigationDrawerFragment;

    @Override
    protected void onResume() {
        super.onResume();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);

        int viewId = getSubApplication().selectedMenuId.get();
        // 0 means no item has been chosen, and then the home entry is highlighted.
        viewId = viewId == 0 ? R.id.tvHomeScreen : viewId;
        navigationDrawerFragment.resetButtonBackgrounds(this);
        this.findViewById(viewId).setBackgroundResource(R.drawable.menutab_highlightedframe);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the user on the same screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
            // Resetting to 0 makes the screen resumed next highlight home.
            getSubApplication().selectedMenuId.set(0);
        }
    }
}
