/*
 * Shows a location screen whose view, built in v, wraps a DeliveryLocationContent holding this
 * fragment, and hides the surrounding navigation while the screen is shown. B() sets K first, then
 * calls l() on the host's ot5 and makes bottom_nav_view GONE. A() reverses both steps, making the
 * view VISIBLE and calling z(), and sets K last. Each step is skipped when the activity, host or
 * controller is null.
 */
package com.dravilin.app.ui.location;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import unnamed.DeliveryLocationContent;
import unnamed.ag;
import unnamed.ga0;
import unnamed.ot5;
import unnamed.pc1;
import unnamed.r80;
import unnamed.sc1;

public final class DeliveryLocationFragment extends pc1 {

    @Override
    public final void A() {
        Activity activity;
        // Bring back the bottom navigation and the action bar hidden in B()
        activity = g();
        if (activity != null) {
            View bottomNavigationView = activity.findViewById(com.dravilin.app.R.id.bottom_nav_view);
            if (bottomNavigationView != null) {
                bottomNavigationView.setVisibility(View.VISIBLE);
            }
        }
        sc1 activity2 = g();
        // The controller is reached only when the activity is an ag; any other activity leaves it
        // untouched.
        ag host = activity2 instanceof ag ? (ag) activity2 : null;
        if (host != null) {
            ot5 controller = host.o();
            if (controller != null) {
                controller.z();
            }
        }
        K = true;
    }

    @Override
    public final void B() {
        Activity activity;
        // K is set here before hiding, while A() sets it only after restoring.
        K = true;
        // Hide the action bar and the bottom navigation for this screen
        sc1 activity2 = g();
        ag host = activity2 instanceof ag ? (ag) activity2 : null;
        if (host != null) {
            ot5 controller = host.o();
            if (controller != null) {
                controller.l();
            }
        }
        activity = g();
        if (activity != null) {
            View bottomNavigationView = activity.findViewById(com.dravilin.app.R.id.bottom_nav_view);
            if (bottomNavigationView != null) {
                bottomNavigationView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final View v(LayoutInflater inflater) {
        ga0 composeView = new ga0(J());
        composeView.setContent(
                new r80(1435260906, true, new DeliveryLocationContent(16, this))
        );
        return composeView;
    }
}
