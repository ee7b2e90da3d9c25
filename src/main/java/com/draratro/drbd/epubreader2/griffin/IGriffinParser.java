package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

/**
 * A token's authority part names the event, the same name a receiver returns from authority().
 */
public interface IGriffinParser {
    /**
     * JavaScriptからのトークンを解析します
     * @param token   JavaScript側から渡されたトークン／うち authority 部分はイベントの種類を、
     *                以降は各イベントごとのデータを表します
     * @return 処理対象のトークンを検出した場合は true を、不明な場合は false を返却します
     */
    boolean parse(Context context, String token);

    /**
     * Receiverの追加
     * @param receiver レシーバー
     */
    void add(IGriffinReceiver receiver);
}
