package app.repository

import app.model.LockStatus

interface LockStatusStore {
    /**
     * Non-null type, so there is always a lock status to read.
     */
    var lockStatus: LockStatus
    fun observeLockStatus(): jc.a_2<LockStatus>
}
