/*
 * Checks the app's start: AppTestSupport.startHome leaves a signed-in session, static lists keep
 * loading until there is one per StaticListManager.StaticType value, and the home screen shows its
 * headline.
 */
package com.ralmeren.android

import android.os.Looper
import com.ralmeren.android.activities.HomeNavigationActivity
import com.ralmeren.android.activities.LaunchActivity
import com.ralmeren.android.utils.Preferences
import com.ralmeren.android.utils.StaticListManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartJobTest {

    @Test
    fun startSignsInLoadsStaticListsAndOpensHome() {
        val home = AppTestSupport.startHome()
        assertTrue(Preferences.from(home).isLogged)
        // Lists arrive in the background, so the count is awaited instead of read once.
        AppTestSupport.waitFor { StaticListManager.getInstance().staticList.size == StaticListManager.StaticType.values().size }
        assertTrue(AppTestSupport.visibleTexts(home.window.decorView).contains("Louez ou achetez votre logement"))
    }
}
