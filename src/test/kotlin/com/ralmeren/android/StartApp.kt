package com.ralmeren.android

import com.ralmeren.android.utils.Preferences
import com.ralmeren.android.utils.StaticListManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start, as the host does it: the launcher signs in against the stub backend, then the home
 * screen opens and its visible texts are printed. Run with: bash .ci/run -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val home = AppTestSupport.startHome()
        val lists = StaticListManager.getInstance().staticList
        AppTestSupport.waitFor { lists.size == StaticListManager.StaticType.values().size }
        println("Signed in: ${Preferences.from(home).isLogged}; static lists loaded: ${lists.keys}")
        AppTestSupport.visibleTexts(home.window.decorView).forEach(::println)
    }
}
