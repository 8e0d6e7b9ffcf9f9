/*
 * Base for the app's fragments, built on RxFragment. Errors go to the hosting BaseActivity and are
 * dropped when the host is any other activity. Completables get one transformer that runs their
 * work on the io scheduler, delivers on the main thread and ties the subscription to the
 * fragment's lifecycle.
 */
package com.ralmeren.android.fragments

import com.ralmeren.android.activities.BaseActivity
import com.trello.rxlifecycle3.components.support.RxFragment
import io.reactivex.CompletableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class BaseFragment : RxFragment() {

    /**
     * Errors are shown by the host activity.
     */
    fun errorHandler(throwable: Throwable?) {
        (activity as? BaseActivity)?.errorHandler(throwable)
    }

    /**
     * Compose this before subscribing. bindToLifecycle ends the stream at the fragment event that
     * matches the one it was subscribed in.
     */
    fun applySchedulersAndBindToLifecycleForCompletable(): CompletableTransformer {
        return CompletableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle<Any>())
        }
    }
}
