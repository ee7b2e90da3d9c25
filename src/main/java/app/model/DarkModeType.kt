package app.model

/**
 * ダークモード設定
 */
enum class DarkModeType {
    /** ダークモード */
    DarkMode_On,

    /** ライトモード */
    DarkMode_Off,

    /** 端末の設定に従う */
    Follow_Os,

    /** 不明（現在の設定を変えない） */
    Unknown
}
