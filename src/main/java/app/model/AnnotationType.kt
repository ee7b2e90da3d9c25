package app.model

/**
 * 注釈の種別 (disp_type column of the annotation table)
 */
enum class AnnotationType(val code: Int) {
    /** しおり */
    BOOKMARK(0),

    /** マーカー（ハイライト） */
    HIGHLIGHT(1)
}
