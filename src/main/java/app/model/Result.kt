/*
 * An outcome is either Ok, with a trial flag and license string, or Error with a code.
 */
package app.model

sealed class Result {
    data class Ok(val hasTrial: Boolean, val licenseString: String) : Result()

    data class Error(val errorCode: Int, val result: String = "", val throwable: Throwable? = null) : Result()
}
