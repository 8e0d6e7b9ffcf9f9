package com.ralmeren.android.networking

import android.app.Application
import android.net.Uri
import com.ralmeren.android.R
import com.ralmeren.android.utils.Preferences
import io.reactivex.Completable
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.GrantTypeValues
import net.openid.appauth.TokenRequest

/**
 * Signs in through AppAuth token requests against the token_endpoint setting (password grant, then
 * refresh-token grant) and keeps the AuthState in Preferences. Errors arrive as
 * AuthorizationExceptions.
 */
object LoginHelper {

    class UserNotFoundException : Exception("No stored session")

    fun login(application: Application, user: String, password: String): Completable {
        val tokenEndpoint = Uri.parse(application.getString(R.string.token_endpoint))
        // The password grant uses no authorization endpoint; AppAuth still asks for one
        val configuration = AuthorizationServiceConfiguration(tokenEndpoint, tokenEndpoint)
        val request = TokenRequest.Builder(configuration, application.getString(R.string.oauth_client_id))
                .setGrantType("password")
                .setAdditionalParameters(mapOf("username" to user, "password" to password))
                .build()
        return perform(application, AuthState(configuration), request)
    }

    fun refreshToken(application: Application): Completable = Completable.defer {
        val authState = Preferences.from(application).authState
                ?: return@defer Completable.error(UserNotFoundException())
        // createTokenRefreshRequest() needs an authorization response, which a password grant never gives
        val request = TokenRequest.Builder(authState.authorizationServiceConfiguration!!, application.getString(R.string.oauth_client_id))
                .setGrantType(GrantTypeValues.REFRESH_TOKEN)
                .setRefreshToken(authState.refreshToken)
                .build()
        perform(application, authState, request)
    }

    private fun perform(application: Application, authState: AuthState, request: TokenRequest) =
            Completable.create { emitter ->
                // AppAuth only opens https connections by default; the settings may name http
                val configuration = AppAuthConfiguration.Builder()
                        .setConnectionBuilder { uri -> URL(uri.toString()).openConnection() as HttpURLConnection }
                        .build()
                val service = AuthorizationService(application, configuration)
                service.performTokenRequest(request) { response, exception ->
                    service.dispose()
                    if (response != null) {
                        authState.update(response, null)
                        Preferences.from(application).authState = authState
                        emitter.onComplete()
                    } else {
                        emitter.onError(exception!!)
                    }
                }
            }
}
