/*
 * Builds its view in v as a ga0 from J(), with the shared PurchaseHistoryContent.INSTANCE as
 * content and no composition strategy set beforehand.
 */
package com.dravilin.app.ui.purchases;

import android.view.LayoutInflater;
import android.view.View;

import unnamed.PurchaseHistoryContent;
import unnamed.ga0;
import unnamed.pc1;

public final class PurchaseHistoryFragment extends pc1 {

    @Override
    public final View v(LayoutInflater inflater) {
        ga0 composeView = new ga0(J());
        composeView.setContent(PurchaseHistoryContent.INSTANCE);
        return composeView;
    }
}
