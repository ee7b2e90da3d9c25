package app.repository

import app.model.LockStatus
import io.reactivex.rxjava3.subjects.BehaviorSubject

interface LockStatusStore {
    /**
     * Non-null type, so there is always a lock status to read.
     */
    fun getLockStatus(): LockStatus
    fun setLockStatus(lockStatus: LockStatus)
    fun observeLockStatus(): BehaviorSubject<LockStatus>
}

/**
 * LockStatusStore under the name its callers use.
 */
typealias LockStatusRepository = LockStatusStore

/**
 * getLockStatus / setLockStatus as a property, for the callers that read or set it as lockStatus.
 */
var LockStatusStore.lockStatus: LockStatus
    get() = getLockStatus()
    set(value) = setLockStatus(value)
