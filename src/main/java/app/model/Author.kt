package app.model

import app.model2.AuthorId
import java.io.Serializable

/**
 * 저자
 * @property authorId 저자 ID
 * @property name 저자 이름
 * @property nameRead 저자 이름 읽기
 */
data class Author(
    val authorId: AuthorId,
    val name: String,
    val nameRead: String
) : Serializable {

    /**
     * 저자명을 리스트로 변환한다.
     * U+0010 구분자로 나눠진다.
     */
    val nameParts: List<String>
        get() {
            // A name with no U+0010 separator gives a single element.
            return name.split('\u0010')
        }
}
