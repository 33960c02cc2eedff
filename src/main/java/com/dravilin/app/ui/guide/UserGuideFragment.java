/*
 * Builds the screen's view in v as a ga0 from J(), with content set to an r80 wrapping a
 * UserGuideContent that holds this fragment.
 */
package com.dravilin.app.ui.guide;

import android.view.LayoutInflater;
import android.view.View;

import unnamed.UserGuideContent;
import unnamed.ga0;
import unnamed.pc1;
import unnamed.r80;

public final class UserGuideFragment extends pc1 {

    @Override
    public final View v(LayoutInflater inflater) {
        ga0 composeView = new ga0(J());
        composeView.setContent(
                new r80(567092209, true, new UserGuideContent(this, 0))
        );
        return composeView;
    }
}
