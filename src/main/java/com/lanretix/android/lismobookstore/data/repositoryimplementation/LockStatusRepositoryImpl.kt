package com.lanretix.android.lismobookstore.data.repositoryimplementation

import app.model.LockStatus
import app.repository.LockStatusStore
import jc.a_2

internal object LockStatusRepositoryImpl : LockStatusStore {
    private lateinit var status: LockStatus
    private var lockStatusSubject: a_2<LockStatus> = a_2.m0()

    fun init() {
        // Only the field is set here, and lockStatusSubject is not touched until setLockStatus.
        this.status = LockStatus.Lock
    }

    override fun observeLockStatus(): a_2<LockStatus> {
        return lockStatusSubject
    }

    override fun setLockStatus(lockStatus: LockStatus) {
        // The field is updated first, so getLockStatus already returns the new value when
        // lockStatusSubject.d runs.
        this.status = lockStatus
        lockStatusSubject.d(lockStatus)
    }

    override fun getLockStatus(): LockStatus {
        return status
    }
}
