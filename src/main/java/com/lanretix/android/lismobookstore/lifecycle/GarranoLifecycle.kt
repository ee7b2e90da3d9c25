/*
 * Observes a lifecycle owner and forwards its resume and stop events to a presenter that syncs the
 * shelf list, with the presenter built lazily around a Firebase event repository.
 */
package com.lanretix.android.lismobookstore.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import garrano.lifecycle.GarranoLifecyclePresenter

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl

import app.usecase.SyncShelfListUseCase as SyncShelfUseCase
class GarranoLifecycle : DefaultLifecycleObserver {
    /**
     * Built on first access, which is the first onResume or onStop; the sender is read only then,
     * so setFirebaseEventSender must run before that or the repository gets null for good.
     */
    private val coordinator: GarranoLifecyclePresenter by lazy {
        GarranoLifecyclePresenter(
            syncShelfListUseCase = SyncShelfUseCase(
                firebaseParam = FirebaseEventParameterRepositoryImpl(
                    eventSender = eventSender
                )
            )
        )
    }

    private var eventSender: FirebaseEventParameterRepositoryImpl.FirebaseEventSender? = null

    fun setFirebaseEventSender(firebaseEventSender: FirebaseEventParameterRepositoryImpl.FirebaseEventSender) {
        eventSender = firebaseEventSender
    }

    override fun onResume(owner: LifecycleOwner) {
        coordinator.syncShelfList()
    }

    override fun onStop(owner: LifecycleOwner) {
        coordinator.onPause()
    }
}
