/*
 * Holds the current LockStatus in memory and broadcasts every change through a BehaviorSubject.
 * getLockStatus works only after init.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import app.model.LockStatus
import app.repository.LockStatusStore
import io.reactivex.rxjava3.subjects.BehaviorSubject

internal object LockStatusRepositoryImpl : LockStatusStore {
    private lateinit var status: LockStatus
    /**
     * A BehaviorSubject replays its latest value to new subscribers. It stays empty until the
     * first setLockStatus, because init does not emit.
     */
    private var lockStatusSubject: BehaviorSubject<LockStatus> = BehaviorSubject.create()

    /**
     * Sets the starting state to Lock without notifying observers.
     */
    fun init() {
        this.status = LockStatus.Lock
    }

    override fun observeLockStatus(): BehaviorSubject<LockStatus> {
        return lockStatusSubject
    }

    override fun setLockStatus(lockStatus: LockStatus) {
        // The field is updated first, so getLockStatus already returns the new value when
        // lockStatusSubject.onNext runs.
        this.status = lockStatus
        lockStatusSubject.onNext(lockStatus)
    }

    /**
     * Throws UninitializedPropertyAccessException if called before init or setLockStatus.
     */
    override fun getLockStatus(): LockStatus {
        return status
    }
}
