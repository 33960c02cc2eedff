package com.dravilin.app.databinding;

import android.view.View;
import androidx.appcompat.widget.Toolbar;
import com.dravilin.app.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * View binding for {@code app_bar_main.xml} (included in activity_main as {@code app_bar_main}),
 * written by hand in the form view binding generates. Holds only the views MainActivity uses.
 */
public final class AppBarMainBinding {
    private final View rootView;
    public final FloatingActionButton fab;
    public final Toolbar toolbar;

    private AppBarMainBinding(View rootView, FloatingActionButton fab, Toolbar toolbar) {
        this.rootView = rootView;
        this.fab = fab;
        this.toolbar = toolbar;
    }

    public View getRoot() {
        return rootView;
    }

    public static AppBarMainBinding bind(View rootView) {
        return new AppBarMainBinding(rootView, rootView.findViewById(R.id.fab), rootView.findViewById(R.id.toolbar));
    }
}
