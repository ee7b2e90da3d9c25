/*
 * Builds service URLs once, when the object is first used, from host names supplied by
 * ApiServiceEntity.
 */
package app.util

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity

object UrlProvider {

    /**
     * Already percent-encoded, so it can sit as the targeturl parameter inside authCheckUrl.
     */
    private val renewalReturnUrl = "https%3A%2F%2F" +
            ApiServiceEntity.getRenewalFrontHostName() +
            "%2Freturn-app"

    /**
     * A template for String.format: %s takes the id and %06d a zero-padded version, so 42 becomes
     * 000042.
     */
    private val viewerOpenUrl = "https://" +
            ApiServiceEntity.getFrontHostName() +
            "/viewer_open?iid=%s&os=android&ver=%06d"

    private val viewerOpenSampleUrl = "https://" +
            ApiServiceEntity.getFrontHostName() +
            "/viewer_open?iid=%s&os=android&ver=%06d&sample=true"

    val authCheckUrl: String
        get() = "https://auth.service.example/access_chk.html?ctid=idregist&targeturl=$renewalReturnUrl"

    /**
     * True when the store host substring appears nowhere in the URL.
     */
    @JvmStatic
    fun isNotGarranoUrl(url: String) = url.indexOf("store.service.example") < 0

    fun getViewerOpenSampleUrl(): String {
        return viewerOpenSampleUrl
    }

    fun getViewerOpenUrl(): String {
        return viewerOpenUrl
    }

    val userInfoLoginUrl: String
        get() = "https://login.service.example/net/vwc/cca_lg_eu_nets/login?targeturl=https%3A%2F%2Fauth.service.example%2Fid%2Fuserinfo%2Findex.html"
}
