/*
 * Checks the two web screens. CommunWebView, opened from the provider profile, loads its start
 * page and wires the toolbar's back and forward items and its title to the WebView. The
 * client-area DClicFragment loads its page on the home screen and turns a download into a
 * DownloadManager request that carries the page's cookie, asking for storage permission first.
 */
package com.ralmeren.android

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.util.Pair
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.ralmeren.android.AppTestSupport.launch
import com.ralmeren.android.AppTestSupport.nextStarted
import com.ralmeren.android.activities.CommunWebView
import com.ralmeren.android.fragments.dclic.DClicFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebJobsTest {


    @Test
    fun webPageLoadsItsUrlShowsItsTitleAndGoesBackAndForward() {
        val home = AppTestSupport.startHome()
        // The provider profile's show-offers row starts CommunWebView, and the screen is then
        // built from that started intent.
        openProfile(home, "Je suis fournisseur").findViewById<View>(R.id.rlShowOffers).performClick()
        val page = launch(CommunWebView::class.java, nextStarted())
        val view = page.findViewById<WebView>(R.id.communWebView)
        val web = shadowOf(view)
        assertEquals("http://marches.example/accueil.htm", web.lastLoadedUrl)
        // Robolectric's WebView loads nothing: the test plays the engine, which followed a link
        web.pushEntryToHistory("http://marches.example/accueil.htm")
        web.pushEntryToHistory("http://marches.example/avis.htm")
        val toolbar = page.findViewById<Toolbar>(R.id.webViewToolbar)
        // Back moves the WebView to the first history entry.
        toolbar.menu.performIdentifierAction(R.id.back_button, 0)
        assertEquals("http://marches.example/accueil.htm", view.url)
        toolbar.menu.performIdentifierAction(R.id.forward_button, 0)
        // The page-finished callback is invoked by hand, which makes the toolbar take the page's
        // title.
        web.webViewClient.onPageFinished(view, view.url)
        assertEquals("http://marches.example/avis.htm" to view.title, view.url to toolbar.title)
    }

    @Test
    fun clientAreaLoadsItsUrlAndDownloadsWithThePageCookie() {
        val screen = AppTestSupport.startHomeScreen()
        val home = screen.get()
        val web = home.supportFragmentManager.findFragmentByTag(DClicFragment.getTAG())!!.requireView()
                .findViewById<WebView>(R.id.dclic_web_view)
        assertEquals("https://client-area.example/site/publiclocataire/accueil", shadowOf(web).lastLoadedUrl)

        val url = "https://client-area.example/site/publiclocataire/docs/avis.pdf"
        CookieManager.getInstance().setCookie(url, "session=4f2a")
        val download = { shadowOf(web).downloadListener.onDownloadStart(url, "Robolectric", "attachment", "application/pdf", 2048) }
        // Without the storage permission this call only requests it.
        download()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).lastRequestedPermission.requestedPermissions.single())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        download()
        val downloads = shadowOf(home.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        val request = shadowOf(downloads.getRequest(0))
        // One request after two download calls shows that the first, made without permission,
        // queued nothing.
        assertEquals(1 to url, downloads.requestCount to request.uri.toString())
        // The request is titled after the url's last path segment.
        assertEquals("avis.pdf", request.title)
        // The cookie set for the url is copied into the request's headers.
        assertTrue(request.requestHeaders.contains(Pair("cookie", "session=4f2a")))

        // the page's callbacks that come after the screen is gone are ignored
        screen.pause().stop().destroy()
        // There is no assertion: the test passes if these late callbacks on a destroyed screen
        // throw nothing.
        shadowOf(web).webViewClient.onPageStarted(web, url, null)
        shadowOf(web).webViewClient.onPageFinished(web, url)
    }
}
