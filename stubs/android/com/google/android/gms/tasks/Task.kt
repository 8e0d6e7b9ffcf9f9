// Stand-in for Google Play services' Task: a finished result or failure, given to each listener.
package com.google.android.gms.tasks

class Task<T> internal constructor(private val result: T?, private val exception: Exception?) {

    fun addOnSuccessListener(listener: OnSuccessListener<in T>) =
        apply { if (exception == null) listener.onSuccess(result) }

    fun addOnFailureListener(listener: OnFailureListener) = apply { exception?.let(listener::onFailure) }
}

interface OnSuccessListener<T> {
    fun onSuccess(result: T?)
}

interface OnFailureListener {
    fun onFailure(exception: Exception)
}
