package com.ralmeren.android

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralmeren.android.activities.HomeNavigationActivity
import com.ralmeren.android.activities.LaunchActivity
import com.ralmeren.android.utils.Preferences
import com.ralmeren.android.utils.StaticListManager
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start, as the host does it: the launcher signs in against the stub backend, then the home
 * screen opens and its visible texts are printed. Run with: bash .ci/run -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val application = shadowOf(RuntimeEnvironment.getApplication())
        val deadline = System.currentTimeMillis() + 20000
        while (application.peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val home = Robolectric.buildActivity(HomeNavigationActivity::class.java, application.nextStartedActivity).setup().get()
        val lists = StaticListManager.getInstance().staticList
        while (lists.size < StaticListManager.StaticType.values().size && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        println("Signed in: ${Preferences.from(home).isLogged}; static lists loaded: ${lists.keys}")
        printTexts(home.window.decorView)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
