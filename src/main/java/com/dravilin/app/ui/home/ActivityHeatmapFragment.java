/*
 * Builds the screen's view in v as a ga0 from J(), setting the c11.s composition strategy before
 * giving it the shared ActivityHeatmapContent.INSTANCE as content.
 */
package com.dravilin.app.ui.home;

import android.view.LayoutInflater;
import android.view.View;

import unnamed.ActivityHeatmapContent;
import unnamed.c11;
import unnamed.ga0;
import unnamed.pc1;

public final class ActivityHeatmapFragment extends pc1 {

    @Override
    public final View v(LayoutInflater inflater) {
        ga0 composeView = new ga0(J());
        composeView.setViewCompositionStrategy(c11.s);
        composeView.setContent(ActivityHeatmapContent.INSTANCE);
        return composeView;
    }
}
