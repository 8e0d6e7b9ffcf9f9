/*
 * Shows one fixed web page in a WebView with JavaScript on. A toolbar's back and forward items
 * step through the WebView's history, and a progress bar is shown while pages load. onViewCreated
 * wires everything once the view exists: it inflates the toolbar menu, loads the URL set in
 * onCreate, installs the inner WebViewClient and sets a download listener. Downloads go to the
 * system DownloadManager carrying the page's cookies and user agent. Without storage write
 * permission, a download tap only asks for permission and enqueues nothing.
 */
package com.ralmeren.android.fragments.dclic

import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.ralmeren.android.R
import com.ralmeren.android.fragments.BaseFragment

/**
 * Bundle keys under which newInstance(param1, param2) stores its two strings.
 */
const val ARG_PARAM1 = "param1"
const val ARG_PARAM2 = "param2"

class DClicFragment : BaseFragment() {
    private lateinit var dclicUrl: String

    /**
     * The WebView is looked up on each click, so it acts on the current view; true marks the item
     * handled, false leaves it to other handling.
     */
    private val toolBarMenuItemSelectedListener = object: Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            return when(item.itemId) {
                R.id.back_button -> {
                    requireView().findViewById<WebView>(R.id.dclic_web_view).goBack()
                    true
                }

                R.id.forward_button -> {
                    requireView().findViewById<WebView>(R.id.dclic_web_view).goForward()
                    true
                }

                else -> false
            }
        }
    }

    companion object {
        private val TAG = DClicFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DClicFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }

        fun newInstance() =
            DClicFragment()

        fun getTAG(): String {
            return TAG
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every instance opens this same page; setting the lateinit here puts it in place before
        // onViewCreated reads it.
        dclicUrl = "https://client-area.example/site/publiclocataire/accueil"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dclic_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setupActionBar()

        // JavaScript is switched on before loadUrl so the first page already runs its scripts.
        val webSettings = requireView().findViewById<WebView>(R.id.dclic_web_view).settings
        webSettings.javaScriptEnabled = true

        requireView().findViewById<WebView>(R.id.dclic_web_view).loadUrl(dclicUrl)
        requireView().findViewById<WebView>(R.id.dclic_web_view).webViewClient = MyWebViewClient()
        requireView().findViewById<WebView>(R.id.dclic_web_view).setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions( requireActivity(), arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 0 )
            } else {
                val uri = Uri.parse(url)
                // File name: the part after the last slash of the URL
                val fileName = url.substring(url.lastIndexOf("/") + 1)

                val request = DownloadManager.Request(uri)
                request.apply {
                    setDescription("requested $url downloading")
                    setTitle(fileName)
                    // Sending the WebView's cookies for this URL and its user agent lets
                    // DownloadManager fetch the file with the same session the page used.
                    addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
                    addRequestHeader("User-Agent", userAgent)
                    allowScanningByMediaScanner()
                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                    setVisibleInDownloadsUi(true)
                    setMimeType(mimetype)

                    // The enqueue runs inside apply, so it receives the fully configured request;
                    // the download then runs in the system service, apart from the fragment's
                    // lifecycle.
                    val dm = (requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                    dm.enqueue(this)

                }
            }
        }
    }

    /**
     * Must run after the view exists, since requireView throws before then; onViewCreated calls it
     * first.
     */
    fun setupActionBar() {
        requireView().findViewById<Toolbar>(R.id.dclic_tool_bar).inflateMenu(R.menu.menu_dclic)
        requireView().findViewById<Toolbar>(R.id.dclic_tool_bar).setOnMenuItemClickListener(toolBarMenuItemSelectedListener)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Declared inner so it can reach the fragment's view to show and hide the progress bar.
     */
    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            // The bar stays visible from page start until onPageFinished hides it. Callbacks after
            // the view is destroyed find no bar.
            if (this@DClicFragment.view?.findViewById<ProgressBar>(R.id.progress_bar) != null) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            if (this@DClicFragment.view?.findViewById<ProgressBar>(R.id.progress_bar) != null) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }
        }
    }
}
