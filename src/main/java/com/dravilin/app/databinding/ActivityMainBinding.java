package com.dravilin.app.databinding;

import android.view.LayoutInflater;
import androidx.drawerlayout.widget.DrawerLayout;
import com.dravilin.app.R;
import com.google.android.material.navigation.NavigationView;

/**
 * View binding for {@code activity_main.xml}, written by hand in the form view binding generates
 * (this build has no binding generator). Holds only the views MainActivity uses.
 */
public final class ActivityMainBinding {
    private final DrawerLayout rootView;
    public final AppBarMainBinding appBarMain;
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;

    private ActivityMainBinding(DrawerLayout rootView, AppBarMainBinding appBarMain, NavigationView navView) {
        this.rootView = rootView;
        this.appBarMain = appBarMain;
        this.drawerLayout = rootView;
        this.navView = navView;
    }

    public DrawerLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        DrawerLayout root = (DrawerLayout) inflater.inflate(R.layout.activity_main, null, false);
        return new ActivityMainBinding(root, AppBarMainBinding.bind(root.findViewById(R.id.app_bar_main)),
                root.findViewById(R.id.nav_view));
    }
}
