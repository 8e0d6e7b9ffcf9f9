package com.ralmeren.android.interfaces

/**
 * Implemented by the host activity: pushes a page, named by its tag, into a container.
 */
interface IFragmentNavigation {
    fun inflateFragment(containerId: Int, fragmentTag: String, message: String)

    fun setToolbarTitle(fragmentTag: String)
}
