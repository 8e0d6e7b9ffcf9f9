/*
 * Lists the home entries in a vertical RecyclerView and forwards each entry's tap to the host
 * activity. onAttach casts the context to OnHomeFragmentListener and fails at once if the host
 * does not implement it. The adapter gets an anonymous HomeAdapterListener that passes onHousing,
 * onDClick and onContact unchanged to that listener.
 */
package com.ralmeren.android.fragments.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralmeren.android.R
import com.ralmeren.android.adapters.HomeAdapter
import com.ralmeren.android.fragments.BaseFragment

class HomeFragment: BaseFragment() {

    /**
     * Set in onAttach; the safe calls below do nothing while it is null.
     */
    private var listener: OnHomeFragmentListener? = null

    companion object {
        private val TAG = HomeFragment::class.java.simpleName
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }

        fun getTAG(): String {
            return TAG
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Rethrowing with the context in the message makes a host that lacks the interface
            // fail at attach time with a clear reason, rather than later at the first tap.
            listener = context as OnHomeFragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnHomeFragmentListener")
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        // A fresh adapter is built each time the view is created, so it always relays to the
        // current listener.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = HomeAdapter(object : HomeAdapter.HomeAdapterListener {
            override fun onHousing() {
                listener?.onHousing()
            }

            override fun onDClick() {
                listener?.onDClick()
            }

            override fun onContact() {
                listener?.onContact()
            }

        })
    }

    interface OnHomeFragmentListener {
        fun onHousing()

        fun onDClick()

        fun onContact()
    }


}
