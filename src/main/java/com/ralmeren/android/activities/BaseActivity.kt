/*
 * A base activity that turns errors into dialogs or a logout, binds Rx streams to its lifecycle,
 * and sets up a custom action bar. It is registered on the default EventBus only between onStart
 * and onStop, so Throwables posted there reach errorHandler on the main thread only while it is
 * started. errorHandler decides per error type whether to ignore it, show the single tracked alert
 * dialog, or log out. An optional connectivity receiver is registered only between onResume and
 * onPause. setActionBarTitle has effect only after initCustomActionBar has found the title view.
 */
package com.ralmeren.android.activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralmeren.android.R
import com.ralmeren.android.networking.LoginHelper
import com.ralmeren.android.utils.Preferences
import com.ralmeren.android.utils.Validator
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import io.reactivex.CompletableTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CancellationException
import net.openid.appauth.AuthorizationException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * When createNetworkChangeReceiver is true, both the receiver and its connectivity filter are
 * built here; otherwise both stay null and the resume/pause hooks skip registration.
 */
abstract class BaseActivity(createNetworkChangeReceiver: Boolean = false) : RxAppCompatActivity() {

    private val networkChangeReceiver: NetworkChangeReceiver?
    private var intentFilter: IntentFilter?
    private var dialog: Dialog? = null

    private var actionBarTitle: TextView? = null
    private var actionButtonLeft: Button? = null
    private var actionButtonRight: Button? = null


    init {
        if (createNetworkChangeReceiver) {
            this.networkChangeReceiver = NetworkChangeReceiver()
            this.intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        } else {
            networkChangeReceiver = null
            intentFilter = null
        }
    }

    private inner class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.action
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Pairs with the unregister in onPause, so the receiver is only registered while the
        // activity is resumed.
        if (networkChangeReceiver != null) registerReceiver(networkChangeReceiver, intentFilter)
    }

    override fun onPause() {
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver)
        }
        super.onPause()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Runs upstream work on the io scheduler, delivers results on the main thread, and ends the
     * stream at the lifecycle event that matches the one it was subscribed in, so callbacks do not
     * run on a torn-down activity.
     */
    fun <T> applySchedulersAndBindToLifecycle(): SingleTransformer<T, T> {
        return SingleTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
        }
    }

    fun <T> applySchedulersAndBindToLifecycleForObservable(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
        }
    }

    fun applySchedulersAndBindToLifecycleForCompletable(): CompletableTransformer {
        // The explicit Any type argument is needed because a Completable has no item type for
        // bindToLifecycle to infer.
        return CompletableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle<Any>())
        }
    }

    /**
     * Checks run in order: cancellation and interruption are ignored; connection errors show the
     * network dialog; for AuthorizationException only invalid-grant errors act;
     * UserNotFoundException is ignored; everything else is logged and shown as an unexpected
     * error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun errorHandler(throwable: Throwable?) {
        if (throwable is CancellationException || throwable is InterruptedException) {
            // nothing to do
        } else if (Validator.isConnectionError(throwable)) {
            showSimpleDialog(
                    R.string.error_network_title,
                    R.string.error_network_message
            )
        } else if (throwable is AuthorizationException) {
            // Other authorization errors are ignored
            if (throwable.code == AuthorizationException.TokenRequestErrors.INVALID_GRANT.code) {
                // Only an exact match on this description logs the user out; any other
                // invalid-grant description shows the invalid-login dialog instead.
                if (throwable.errorDescription == "Refresh token expired") logout()
                else showSimpleDialog(
                        R.string.error_title,
                        R.string.error_invalid_login
                )
            }
        } else if (throwable !is LoginHelper.UserNotFoundException) {
            // Falls back to a fixed text so the log message is never null.
            val message = throwable?.message ?: "Unknown error"
            Log.e("Error", message, throwable)
            showSimpleDialog(
                    R.string.error_title,
                    R.string.unexpected_error
            )
        }
    }

    /**
     * Does nothing once the activity is finishing, and closes any current dialog first so at most
     * one is shown.
     */
    fun showSimpleDialog(titleResId: Int, messageResId: Int) {
        if (!isFinishing) {
            if (dialog != null) {
                dialog?.dismiss()
                dialog = null
            }
            // The listeners clear the field only if it still holds that same dialog, so a late
            // callback from a replaced dialog cannot null out the newer one.
            dialog = AlertDialog.Builder(this)
                    .setTitle(titleResId)
                    .setMessage(messageResId)
                    .setOnDismissListener { if (dialog === it) dialog = null }
                    .setOnCancelListener { if (dialog === it) dialog = null }
                    .create()
            dialog?.show()
        }
    }

    fun logout() {
        Preferences.from(this).logOut()
        val intent = Intent(this, HomeNavigationActivity::class.java)
        // Clearing the task drops the whole back stack, so Back cannot return to screens from the
        // logged-out session.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    fun setDefaultActionBarVisibility(visible: Boolean) {
        supportActionBar?.setDisplayShowHomeEnabled(visible)
        supportActionBar?.setDisplayShowTitleEnabled(visible)
    }

    fun initCustomActionBar() {
        setDefaultActionBarVisibility(false)
        val customActionBar: View = LayoutInflater.from(this).inflate(R.layout.action_bar_custom_layout, null)

        supportActionBar?.customView = customActionBar
        supportActionBar?.setDisplayShowCustomEnabled(true)

        // Looked up after the custom view is attached, since before that these ids are not in the
        // window's view tree.
        actionButtonLeft = findViewById(R.id.action_button_left)
        actionButtonRight = findViewById(R.id.action_button_right)
        actionBarTitle = findViewById(R.id.action_bar_title)
    }

    fun setActionBarTitle(title: String) {
        actionBarTitle?.text = title
    }

}
