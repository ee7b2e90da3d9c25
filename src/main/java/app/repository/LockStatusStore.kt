package app.repository

import app.model.LockStatus
import io.reactivex.rxjava3.subjects.BehaviorSubject

interface LockStatusStore {
    /**
     * Non-null type, so there is always a lock status to read.
     */
    var lockStatus: LockStatus
    fun observeLockStatus(): BehaviorSubject<LockStatus>
}
