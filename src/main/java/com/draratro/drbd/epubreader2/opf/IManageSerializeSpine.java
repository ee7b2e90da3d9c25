package com.draratro.drbd.epubreader2.opf;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * シリアライズしたSpineを保存・展開します。
 */
public interface IManageSerializeSpine {
    /**
     * シリアライズされたSpineを取得します。
     * @param targetUriString 対象の URI です。
     * @return シリアライズされたSpineデータ
     */
    @Nullable String loadSerializedSpine(@NonNull String targetUriString);

    /**
     * Spineをシリアライズして保存します。
     * @param targetUriString 対象の URI です。
     * @param serializedSpine シリアライズされたSpineデータ
     */
    void saveSerializedSpine(@NonNull String targetUriString, @NonNull String serializedSpine);
}
