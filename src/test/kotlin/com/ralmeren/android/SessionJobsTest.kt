/*
 * Covers sign-in and session errors: how uncaught errors reach a dialog on the visible screen,
 * which error kinds errorHandler shows, and how refreshToken behaves with no session, a valid one,
 * and one whose refresh token was replaced. expired rewrites the serialized AuthState so only its
 * refresh token changes. run subscribes to a Completable and waits through AppTestSupport.waitFor
 * until it completes or fails. Dialog checks read the latest AlertDialog recorded by Robolectric,
 * so each one depends on a new dialog having been shown.
 */
package com.ralmeren.android

import android.content.Intent
import android.view.View
import com.ralmeren.android.activities.CitiesSearchActivity
import com.ralmeren.android.activities.HomeNavigationActivity
import com.ralmeren.android.networking.LoginHelper
import com.ralmeren.android.utils.Preferences
import io.reactivex.Completable
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import java.net.ConnectException
import java.util.concurrent.CancellationException
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationException.TokenRequestErrors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SessionJobsTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * null while no dialog has been shown.
     */
    private fun dialogMessage() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() }

    /** A session whose refresh token the backend never issued. */
    private fun expired(state: AuthState) =
            AuthState.jsonDeserialize(state.jsonSerializeString().replace(state.refreshToken!!, "never-issued"))

    /** Runs the sign-in call and returns its error, null on success. */
    private fun run(call: Completable): Throwable? {
        // Both callbacks set done, so the wait ends on success and on failure alike; error stays
        // null on completion.
        var done = false
        var error: Throwable? = null
        call.subscribe({ done = true }, { error = it; done = true })
        AppTestSupport.waitFor { done }
        return error
    }

    @Test
    fun sessionErrorsShowTheirDialogAndAnExpiredRefreshTokenLogsOut() {
        val home = AppTestSupport.startHome()
        // Errors nothing else receives reach the visible screen through Rx's handler and EventBus
        RxJavaPlugins.onError(ConnectException())
        assertEquals(app.getString(R.string.error_network_message), dialogMessage())
        RxJavaPlugins.onError(IOException("broken stream"))
        assertEquals(app.getString(R.string.unexpected_error), dialogMessage())
        // A wrong password must reach the invalid-login dialog through the activity's
        // errorHandler.
        LoginHelper.login(app, "sample_user", "wrong password").subscribe({}, home::errorHandler)
        AppTestSupport.waitFor { dialogMessage() == app.getString(R.string.error_invalid_login) }

        val prefs = Preferences.from(app)
        // Only the refresh token is altered, so the refresh that the search triggers fails and the
        // session is dropped.
        prefs.authState = expired(prefs.authState!!)
        home.findViewById<View>(R.id.housing_item_id).performClick()
        home.findViewById<View>(R.id.validateButton).performClick() // the search refreshes the session first
        // The logout finishes asynchronously. Afterwards home starts a fresh
        // HomeNavigationActivity and finishes itself.
        AppTestSupport.waitFor { !prefs.isLogged }
        assertEquals(HomeNavigationActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
    }

    @Test
    fun errorHandlerShowsTheDialogOfEachErrorKindAndIgnoresTheRest() {
        val screen = AppTestSupport.launch(CitiesSearchActivity::class.java, Intent(app, CitiesSearchActivity::class.java))
        fun shownFor(error: Throwable): String? {
            val before = ShadowAlertDialog.getLatestAlertDialog()
            screen.errorHandler(error)
            // The identity check against the dialog seen before tells whether errorHandler showed
            // anything; dialogMessage alone would return an older dialog's text.
            return if (ShadowAlertDialog.getLatestAlertDialog() === before) null else dialogMessage()
        }
        // Cancellation, INVALID_CLIENT and UserNotFoundException show nothing. INVALID_GRANT shows
        // the login message, and any other error shows the unexpected one.
        assertNull(shownFor(CancellationException()))
        assertEquals(app.getString(R.string.error_network_message), shownFor(ConnectException()))
        assertEquals(app.getString(R.string.error_invalid_login), shownFor(TokenRequestErrors.INVALID_GRANT))
        assertNull(shownFor(TokenRequestErrors.INVALID_CLIENT))
        assertNull(shownFor(LoginHelper.UserNotFoundException()))
        assertEquals(app.getString(R.string.unexpected_error), shownFor(IllegalStateException("bug")))
        // None of these errors finishes the screen.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun refreshTokenNeedsAStoredSessionAndATokenTheBackendIssued() {
        val prefs = Preferences.from(app)
        // With no stored session, refreshToken fails with UserNotFoundException instead of calling
        // the backend.
        prefs.logOut()
        assertTrue(run(LoginHelper.refreshToken(app)) is LoginHelper.UserNotFoundException)
        assertNull(run(LoginHelper.login(app, "sample_user", "PASSWORD_PLACEHOLDER")))
        val first = prefs.authState!!.accessToken!!
        assertNull(run(LoginHelper.refreshToken(app)))
        // A successful refresh stores a new access token.
        assertNotEquals(first, prefs.authState!!.accessToken)
        prefs.authState = expired(prefs.authState!!)
        val error = run(LoginHelper.refreshToken(app)) as AuthorizationException
        // The replaced refresh token is rejected with INVALID_GRANT and the backend's description.
        assertEquals(TokenRequestErrors.INVALID_GRANT.code, error.code)
        assertEquals("Refresh token expired", error.errorDescription)
    }
}
