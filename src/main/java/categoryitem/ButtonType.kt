/*
 * Kinds of button a recommended-title row can carry; there is one kind.
 */
package categoryitem

/**
 * 読了画面のおすすめ作品の行に出すボタン。Heart はほしいもの（お気に入り）ボタン。
 */
enum class ButtonType {
    Heart
}
