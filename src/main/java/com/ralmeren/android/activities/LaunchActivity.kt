/*
 * Picks how to reach the home screen at launch: a stored login refreshes its token, otherwise a
 * fixed login is tried, and both lead to goToHomeActivity.
 */
package com.ralmeren.android.activities

import android.content.Intent
import android.os.Bundle
import com.ralmeren.android.networking.LoginHelper
import com.ralmeren.android.utils.Preferences
import com.ralmeren.android.utils.StaticListManager

class LaunchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Not being the task root means a task is already open, so this closes without repeating
        // the login flow.
        if (!isTaskRoot) {
            finish()
            return
        }

        userLoggingCheck()
    }

    /**
     * Finishing here keeps Back from returning to the launch screen.
     */
    fun goToHomeActivity() {
        StaticListManager.getInstance().refreshStaticLists()

        val intent = Intent(this, HomeNavigationActivity::class.java)
        startActivity(intent)
        finish()
    }

    fun userLoggingCheck() {
        if (Preferences.from(this).isLogged) {
            // A failed refresh goes to errorHandler and does not open the home screen, unlike a
            // failed login.
            LoginHelper.refreshToken(application)
                    .compose(applySchedulersAndBindToLifecycleForCompletable())
                    .subscribe({
                        goToHomeActivity()
                    }, { errorHandler(it) })
        } else {
            LoginHelper.login(application, "<username>", "<password>")
                    .compose(applySchedulersAndBindToLifecycleForCompletable())
                    .subscribe({
                        goToHomeActivity()
                    }, {
                        // Go on to the home screen even if the login fails
                        goToHomeActivity()
                    })
        }
    }
}
