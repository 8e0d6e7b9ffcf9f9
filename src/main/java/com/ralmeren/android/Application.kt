/*
 * Initializes the API client at process start and posts the cause of any RxJava error that no
 * subscriber handled to the default EventBus; causeless errors are dropped.
 */
package com.ralmeren.android

import com.ralmeren.android.networking.ApiClient
import io.reactivex.plugins.RxJavaPlugins
import org.greenrobot.eventbus.EventBus

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        ApiClient.init(this)

        RxJavaPlugins.setErrorHandler { throwable ->
            throwable.cause?.let {
                EventBus.getDefault().post(it)
            }
        }
    }
}
