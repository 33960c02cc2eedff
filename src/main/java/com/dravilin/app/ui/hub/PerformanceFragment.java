/*
 * Builds its view in v from a ga0 created with J(). The c11.s composition strategy is set first,
 * then the content, an r80 wrapping a PerformanceContent that holds this fragment.
 */
package com.dravilin.app.ui.hub;

import android.view.LayoutInflater;
import android.view.View;

import unnamed.PerformanceContent;
import unnamed.c11;
import unnamed.ga0;
import unnamed.pc1;
import unnamed.r80;

public final class PerformanceFragment extends pc1 {

    @Override
    public final View v(LayoutInflater inflater) {
        ga0 composeView = new ga0(J());
        composeView.setViewCompositionStrategy(c11.s);
        composeView.setContent(
                new r80(-775779028, true, new PerformanceContent(this, 0))
        );
        return composeView;
    }
}
