/*
 * Holds a URL string normalized through java.net.URL; the constructor throws on malformed input,
 * while Builder.build turns that failure into null.
 */
package app.model2

import java.net.MalformedURLException
import java.net.URL

class Url(value: String) {
    // Parsing through URL rejects malformed input
    val url: String = URL(value).toString()

    class Builder(private val url: String) {
        fun build(): Url? {
            return try {
                Url(url)
            } catch (ignored: MalformedURLException) {
                null
            }
        }
    }
}
