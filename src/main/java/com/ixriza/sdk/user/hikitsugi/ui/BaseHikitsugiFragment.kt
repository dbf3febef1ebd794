package com.ixriza.sdk.user.hikitsugi.ui

import androidx.fragment.app.createViewModelLazy
import com.ixriza.sdk.user.hikitsugi.viewmodel.HikitsugiViewModel
import com.ixriza.sdk.user.ui.BaseUCFragment

/** An account transfer page; the pages share the activity's transfer view model. */
internal abstract class BaseHikitsugiFragment : BaseUCFragment() {

    protected val hikitsugiViewModel by createViewModelLazy(
        HikitsugiViewModel::class,
        OwnerViewModelStoreProducer { requireActivity() }
    )
}
