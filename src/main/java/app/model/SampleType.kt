package app.model

/**
 * Whether the file fetched for an item is the whole book or its free sample.
 */
enum class SampleType {
    /** 製品版 */
    PRODUCT,

    /** 試し読み */
    SAMPLE;

    /** The isSample flag of the DRM id request. */
    fun apiValue(): Boolean = this == SAMPLE

    /** Added to a sample's file name, so that a sample and the product are two files. */
    fun fileSuffix(): String = if (this == SAMPLE) "_sample" else ""
}
