/*
 * Small checks on input and errors. isConnectionError is true for timeouts, unknown hosts, SSL and
 * connection failures, including their subclasses, and false for null; isEmailValid uses Android's
 * email pattern.
 */
package com.ralmeren.android.utils

import android.util.Patterns
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

object Validator {

    fun isConnectionError(t : Throwable?) : Boolean {
        return t is SocketTimeoutException ||
                t is UnknownHostException ||
                t is SSLException ||
                t is ConnectException
    }


    fun isEmailValid(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
