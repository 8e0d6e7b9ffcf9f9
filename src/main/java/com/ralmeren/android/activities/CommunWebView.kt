/*
 * Shows a web page in a WebView, taking the URL from the launching intent under URL_KEY. onCreate
 * colors the status bar, reads the URL and wires the toolbar before loading, so the toolbar exists
 * when page callbacks set its title. Toolbar items step the WebView history back or forward, and
 * the navigation icon closes the activity. The inner client shows the progress bar while a page
 * loads and puts the page title in the toolbar when it finishes.
 */
package com.ralmeren.android.activities

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.ralmeren.android.R
import kotlinx.android.synthetic.main.activity_commun_web_view.*

class CommunWebView : AppCompatActivity()  {

    companion object {
        val URL_KEY = "URL_KEY"
    }

    private lateinit var urlString: String

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commun_web_view)

        // The status bar color only shows when the window is not translucent and draws system bar
        // backgrounds, hence these flags before setting it.
        this.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        this.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        this.window?.statusBarColor = ContextCompat.getColor(this, R.color.red_light_color)

        // Callers must put the URL under URL_KEY; a missing extra makes the non-null assertion
        // throw.
        urlString = intent.getStringExtra(URL_KEY)!!

        setupActionBar()

        communWebView.settings.javaScriptEnabled = true
        communWebView.settings.loadWithOverviewMode = true
        communWebView.settings.useWideViewPort = true
        communWebView.webViewClient = MyWebViewClient()
        communWebView.loadUrl(urlString)
    }

    fun setupActionBar() {
        webViewToolbar.inflateMenu(R.menu.menu_dclic)
        webViewToolbar.setOnMenuItemClickListener(toolBarMenuItemSelectedListener)

        webViewToolbar.setNavigationIcon(R.drawable.chevron_back)
        webViewToolbar.setNavigationOnClickListener {
            finish()
        }
    }

    // Returning true marks the click as handled; any other item id returns false.
    private val toolBarMenuItemSelectedListener = Toolbar.OnMenuItemClickListener() {
        when (it.itemId) {
            R.id.back_button -> {
                communWebView.goBack()
                true
            }
            R.id.forward_button -> {
                communWebView.goForward()
                true
            }
            else -> false
        }
    }

    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (webViewprogressbar != null) {
                webViewprogressbar.visibility = View.VISIBLE
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            webViewToolbar.title = view?.title

            if (webViewprogressbar != null) {
                webViewprogressbar.visibility = View.GONE
            }
        }
    }
}
