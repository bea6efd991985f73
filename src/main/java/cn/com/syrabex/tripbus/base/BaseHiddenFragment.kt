/*
 * Calls initData the first time the fragment is shown through onHiddenChanged after its view is
 * created. Destroying the view resets the flag, so a rebuilt view triggers initData again.
 */
package cn.com.syrabex.tripbus.base

import android.os.Bundle
import android.view.View

abstract class BaseHiddenFragment : BaseFragment() {
    private var isViewCreate: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreate = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewCreate = false
    }
    
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden && isViewCreate) {
            // Clearing the flag keeps later hide and show toggles from reloading the data.
            isViewCreate = false
            initData()
        }
    }
}
