package app.model

/**
 * Whether the file fetched for an item is the whole book or its free sample.
 */
enum class SampleType {
    /** 製品版 */
    PRODUCT,

    /** 試し読み */
    SAMPLE
}
