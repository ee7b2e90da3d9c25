package app.constant

/**
 * API コード
 *
 * Identifies the server call in an error report. The name is the code shown to the user
 * ("A010" …); the value is the same number in the form the error events carry, the hexadecimal
 * digits after "A" shifted left by 8 bits, so A010 is 0x1000.
 */
enum class ApiCode(val value: Int) {
    /** getContentsObtainActual */
    CORE_APICODE_A010(0x1000),

    /** getDownloadContentsSrvcDrmid */
    CORE_APICODE_A040(0x4000),

    /** getReleaseTerminalDrmid */
    CORE_APICODE_A100(0x10000);
}
