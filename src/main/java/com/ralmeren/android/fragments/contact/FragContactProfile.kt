/*
 * Displays one contact profile and routes the user's two main actions by the profile's type.
 * onCreate reads a key from the fragment arguments, finds the matching profile in DataManager's
 * cached list, and records it as DataManager's current profile. On every resume, initView fills
 * texts and type-specific images, setListeners attaches the click actions, and then sections are
 * hidden by type. Depending on the type, the two rows open ContactMessage, open CommunWebView with
 * a URL, switch the bottom navigation tab, or push ContactAgenciesFragment. newInstance hands out
 * a single instance kept in the companion object.
 */
package com.ralmeren.android.fragments.contact

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ralmeren.android.R
import com.ralmeren.android.activities.CommunWebView
import com.ralmeren.android.activities.HomeNavigationActivity
import com.ralmeren.android.activities.contact.ContactMessage
import com.ralmeren.android.entities.ContactProfil
import com.ralmeren.android.interfaces.IFragmentNavigation
import com.ralmeren.android.utils.DataManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.android.synthetic.main.fragment_frag_contact_profile.view.*

class FragContactProfile : Fragment() {

    // Read from the arguments using the string resource intent_message as the bundle key.
    private var key: String? = null
    private var contactProfil: ContactProfil? = null
    // These URLs are passed to CommunWebView under URL_KEY by the two row listeners below.
    val searchJobURLString = "https://recrutement.example/fr?s_o=Appli%20Example"

    var providersURLString = "http://marches.example/accueil.htm"
    var applyForJobURLString = "https://recrutement.example/fr/annonces?s_o=Appli%20Example"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.arguments?.let {
            key = it.getString(getString(R.string.intent_message))
            // Yields null when no profile matches or the list has not been fetched yet; every
            // profile-dependent step in initView, onResume and the listeners then does nothing.
            contactProfil = DataManager.getInstance().contactProfils?.firstOrNull { it.key == key }
            // Stored even when null, so the DataManager's current profile always reflects this
            // fragment's lookup.
            DataManager.getInstance().contactProfil = contactProfil
        }
        DataManager.getInstance().fetchContactPoints {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_frag_contact_profile, container, false)
    }

    override fun onResume() {
        super.onResume()
        // initView and setListeners run on every resume, reapplying the texts and replacing the
        // click listeners each time.
        initView()
        setListeners()

        // Press hides both the offers row and the collaborator section, Elected hides only the
        // offers row, and every other type hides only the collaborator section.
        contactProfil?.let { profil ->
            when(profil.type) {
                "Press" -> {
                    view!!.rlShowOffers.visibility = View.GONE
                    view!!.collaboratorSection.visibility = View.GONE
                }

                "Elected" -> {
                    //Aucune offre d'emplois
                    view!!.rlShowOffers.visibility = View.GONE

                }

                else -> {
                    view!!.collaboratorSection.visibility = View.GONE
                }
            }
        }
    }

    fun initView() {
        view!!.contact_us_toolbal.setNavigationIcon(R.drawable.chevron_back)

        view!!.contact_us_toolbal.setNavigationOnClickListener {
            activity!!.onBackPressed()
        }

        // SRC_IN keeps the chevron's shape but recolours all of its pixels with the light red.
        view!!.smallChevronRed.setColorFilter(ContextCompat.getColor(context!!, R.color.red_light_color), PorterDuff.Mode.SRC_IN)

        contactProfil?.let {
            view!!.tvProfil.text = it.label
            view!!.tvFirstDescription.text = it.firstText
            view!!.tvFirst.text = it.firstButtonText
            view!!.tvSecondDescription.text = it.secondText
            view!!.tvSecond.text = it.secondButtonText

            // A type not listed here keeps the layout's default header image and icons, while the
            // texts above are still applied.
            when (it.type) {
                "ClientTenant" -> {
                    view!!.ivHeader.setImageResource(R.drawable.contact_client_locataire)
                    view!!.smallSearch.setImageResource(R.drawable.user_icon)
                }
                "SearchHousing" -> view!!.ivHeader.setImageResource(R.drawable.contact_recherche_logement)
                "SearchJob" -> {
                    view!!.ivHeader.setImageResource(R.drawable.contact_rh)

                    view!!.smallSearch.setImageResource(R.drawable.offres_emplois_icon)
                    view!!.smallLocation.setImageResource(R.drawable.candidature_spontanee_icon)
                }
                "Elected" -> {
                    view!!.ivHeader.setImageResource(R.drawable.contact_elus)
                    view!!.smallLocation.setImageResource(R.drawable.small_red_email)
                }
                "Press" -> {
                    view!!.ivHeader.setImageResource(R.drawable.contact_global_presse)
                    view!!.tvSecondDescription.visibility = View.GONE
                    view!!.smallLocation.setImageResource(R.drawable.small_red_email)
                }
                "Providers" -> {
                    view!!.ivHeader.setImageResource(R.drawable.contact_fournisseur)
                    view!!.smallSearch.setImageResource(R.drawable.appel_d_offres_icon)
                    view!!.smallLocation.setImageResource(R.drawable.small_red_email)
                }
            }

        }
    }

    fun setListeners() {
        view!!.rlFindAgency.setOnClickListener {

            // The current profile is read when the click happens, not when the listener is
            // attached.
            val currentProfile = contactProfil

            currentProfile?.let {
                when(it.type) {
                    "Elected", "Press", "Providers" -> {
                        context?.let { ctx ->
                            ctx.startActivity(
                                Intent(
                                    context!!,
                                    ContactMessage::class.java
                                ).apply {
                                    putExtra(ContactMessage.contact_profile_id_key, it.type)
                                }
                            )
                        }
                    }
                    "SearchJob" -> {
                        context?.startActivity(Intent(context!!, CommunWebView::class.java).apply {
                            putExtra(CommunWebView.URL_KEY, applyForJobURLString )
                        })
                    }
                    else -> {
                        (activity as IFragmentNavigation).inflateFragment(R.id.add_fragment_view_id, ContactAgenciesFragment.TAG, it.type)
                    }
                }
            }

        }

        view!!.rlShowOffers.setOnClickListener {
            val currentProfile = contactProfil

            currentProfile?.let {
                when(it.type) {
                    "ClientTenant", "SearchHousing"-> {

                        // The tab switch happens only when the fragment's context is a
                        // HomeNavigationActivity: ClientTenant selects the dclic item and
                        // SearchHousing selects the housing item. Elected and Press match no
                        // branch, so a click does nothing for them.
                        if(context is HomeNavigationActivity)
                        {
                            (context as HomeNavigationActivity).findViewById<BottomNavigationView>(R.id.bottom_navigation_view_id)?.let { navigationView ->
                                navigationView.selectedItemId = if(it.type == "ClientTenant") R.id.dclic_item_id else R.id.housing_item_id
                            }
                        }
                    }

                    "Providers", "SearchJob" -> {
                        // Providers opens providersURLString and SearchJob opens
                        // searchJobURLString.
                        val url = if (it.type == "Providers") providersURLString else searchJobURLString
                        context?.startActivity(Intent(context!!, CommunWebView::class.java).apply {
                            putExtra(CommunWebView.URL_KEY, url)
                        })
                    }


                }
            }

        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    companion object {
        val TAG = FragContactProfile::class.java.simpleName
        /**
         * Once created, the same fragment object is returned by every later call to newInstance.
         */
        private var instance: FragContactProfile? = null
        fun newInstance() : FragContactProfile {
            if (instance == null) {
                instance = FragContactProfile()
            }
            return instance!!
        }
    }
}
