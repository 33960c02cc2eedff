/*
 * Builds its view in v as a ga0 from J(), with content wrapping a TransactionHistoryContent that
 * holds this fragment. The constructor prepares an an for TransactionHistoryViewModel before any
 * view exists.
 */
package com.dravilin.app.ui.transactions;

import android.view.LayoutInflater;
import android.view.View;

import unnamed.FactoryLambda;
import unnamed.FragmentLambda;
import unnamed.OwnerLambda;
import unnamed.TransactionHistoryContent;
import unnamed.TransactionHistoryViewModel;
import unnamed.a10;
import unnamed.an;
import unnamed.f85;
import unnamed.ga0;
import unnamed.ii3;
import unnamed.k92;
import unnamed.o62;
import unnamed.pc1;
import unnamed.r80;

public final class TransactionHistoryFragment extends pc1 {

    public final an viewModel;

    public TransactionHistoryFragment() {
        // Lazily created view model scoped to this fragment
        FragmentLambda fragmentProducer = new FragmentLambda(16, this);
        o62 lazyOwner = f85.a(k92.NONE, new FragmentLambda(17, fragmentProducer));
        a10 viewModelClass = ii3.a(TransactionHistoryViewModel.class);
        // Both OwnerLambda instances and the FactoryLambda share lazyOwner, so the store, extras
        // and factory all draw on the same owner object.
        OwnerLambda storeProducer = new OwnerLambda(lazyOwner, 0);
        OwnerLambda extrasProducer = new OwnerLambda(lazyOwner, 1);
        // The an arguments go in this order: class, store producer, factory, extras producer.
        this.viewModel = new an(viewModelClass, storeProducer, new FactoryLambda(9, this, lazyOwner), extrasProducer);
    }

    @Override
    public final View v(LayoutInflater inflater) {
        ga0 composeView = new ga0(J());
        composeView.setContent(
                new r80(1255954672, true, new TransactionHistoryContent(this, 0))
        );
        return composeView;
    }
}
