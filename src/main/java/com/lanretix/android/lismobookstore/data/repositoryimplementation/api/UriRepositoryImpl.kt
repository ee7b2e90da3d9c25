package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.repository.ServerUriProvider
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.Companion.befHostName
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.Companion.hostName
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.Companion.opoHostName
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.Companion.productHostName
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.Companion.scheme

object UriRepositoryImpl: ServerUriProvider {
    /**
     * This stays 0 until init runs. Every getter below reads it on each access, so call init
     * before reading a URI that depends on it.
     */
    private var releaseLevel: Int = 0

    fun init(releaseLevel: Int) {
        UriRepositoryImpl.releaseLevel = releaseLevel
    }

    /**
     * The %s placeholder is left unfilled, so callers must format it before use.
     */
    override val coreApiUri: String
        get() = "${scheme}${hostName}/%s/apl/"

    /**
     * The %s placeholder is left unfilled, so callers must format it before use.
     */
    override val productApiUri: String
        get() = "${scheme}${productHostName}/%s/"

    override val befApiUri: String
        get() = "${scheme}${befHostName}/"

    override val opoApiUri: String
        get() = "${scheme}${opoHostName}/"

    override val fontDownload1Uri: String
        get() = "${scheme}${hostName}/apl/and/font/KBP-TsukuGoPr6N-M.otf"

    override val fontDownload2Uri: String
        get() = "${scheme}${hostName}/apl/and/font/KBP-TsukuMinPr6N-RB.otf"

    override val appVersionDataUri: String
        get() =
            when (releaseLevel) {
                1 -> "${scheme}10.14.8.22/auGarraNo/renewal/master/other/app_version_check_android.txt"
                2 -> "${scheme}staging.example/files/other/app_version_check_android.txt"
                else -> "${scheme}/apl/force_verup/app_version_check_android.txt"
            }

    /**
     * Levels 4 and 6 return the same path. Only 1, 4, 5 and 6 have their own branches.
     */
    override val pointUri: String
        get() = when (releaseLevel) {
            1 -> "info-get"
            4 -> "owl_point_app/proxy/stg-conect/ap/rest/point/info-get"
            6 -> "owl_point_app/proxy/stg-conect/ap/rest/point/info-get"
            5 -> "owl_point_app/proxy/conect/ap/rest/point/info-get"
            else -> ""
        }


}
