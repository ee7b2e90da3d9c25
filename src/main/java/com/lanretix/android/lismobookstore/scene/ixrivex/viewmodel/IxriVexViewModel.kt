package com.lanretix.android.lismobookstore.scene.ixrivex.viewmodel

/**
 * 再生期限通知の表示用モデル。
 * 既読ステータス (ReadType) だけを持つ。DisplayIxriVexUseCase#getReadType が DB の値から変換する。
 */
class IxriVexViewModel {

    /** 既読ステータス: 0/null = UNREAD, 1 = READING, 2 = READ */
    enum class ReadType {
        UNREAD,
        READING,
        READ
    }
}
