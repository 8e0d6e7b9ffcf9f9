/*
 * Shows a spinner of contact profiles and hands the chosen one to the profile screen. Each time
 * the fragment resumes it asks the DataManager singleton for the profiles, fills the spinner with
 * their labels behind a placeholder entry, and registers itself as the selection listener.
 * Choosing a real entry maps the spinner position back to the DataManager's cached profile list
 * and asks the host activity, through IFragmentNavigation, to show FragContactProfile with that
 * profile's key.
 */
package com.ralmeren.android.fragments.contact

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.fragment.app.Fragment

import com.ralmeren.android.R
import com.ralmeren.android.entities.ContactProfil
import com.ralmeren.android.interfaces.IFragmentNavigation
import com.ralmeren.android.utils.DataManager

class ContactProfileChooserFragment : Fragment(), AdapterView.OnItemSelectedListener {

    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contact_profile_chooser, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than once in onCreate rebuilds and reassigns the spinner adapter
        // every time the fragment comes back to the foreground.
        fetchData()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    fun fetchData() {
        DataManager.getInstance().fetchContactProfils(context!!) {array ->
            var dataAdapter = ArrayAdapter<String>(context!!, android.R.layout.simple_spinner_item)
            // The labels keep the order of the fetched profiles, so label i ends up at spinner
            // position i + 1 once the placeholder is inserted in front.
            var profilArray = (array?.map { it.label }) as ArrayList<String>
            // Putting the placeholder at index 0 is what makes onItemSelected subtract one:
            // spinner position 3 selects profile index 2.
            profilArray = profilArray.also { list -> list.add(0, getString(R.string.profile_spinner_default)) }
            dataAdapter.addAll(profilArray)
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            view!!.findViewById<Spinner>(R.id.profileSpinner).adapter = dataAdapter
            view!!.findViewById<Spinner>(R.id.profileSpinner).onItemSelectedListener = this
        }

        DataManager.getInstance().fetchContactPoints {
        }
    }

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 is the default placeholder entry
        if(position > 0) {

            // The index points into DataManager's cached contactProfils, not the callback's array,
            // so the two lists must share the same order.
            val profil = DataManager.getInstance().contactProfils?.get(position - 1)

            // A profile without a key is ignored; the cast throws a ClassCastException if the host
            // activity does not implement IFragmentNavigation.
            profil?.key?.let { profileKey ->
                (activity as IFragmentNavigation).inflateFragment(
                    R.id.add_fragment_view_id, FragContactProfile.TAG, profileKey)
                }
            }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {

    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * The class simple name serves as the identifier passed to
         * IFragmentNavigation.inflateFragment.
         */
        val TAG = ContactProfileChooserFragment::class.java.simpleName
        @JvmStatic
        fun newInstance() = ContactProfileChooserFragment()
    }
}
