/*
 * Supplies base URLs and paths for the server APIs, the font files, the version-check file and the
 * point endpoint, joining the scheme and host names from ApiServiceEntity. As a singleton it keeps
 * one releaseLevel for the whole process, which init sets. Only getAppVersionDataUri and
 * getPointUri read that level; the other getters ignore it.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.repository.ServerUriProvider
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.Companion.getBefHostName
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.Companion.getHostName
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.Companion.getOpoHostName
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.Companion.getProductHostName
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.Companion.getScheme

object UriRepositoryImpl: ServerUriProvider {
    /**
     * Stays 0 until init is called, which sends both level-dependent getters to their else
     * branches.
     */
    private var releaseLevel: Int = 0

    fun init(releaseLevel: Int) {
        UriRepositoryImpl.releaseLevel = releaseLevel
    }

    /**
     * The %s in the core and product URLs sits in the path and must be filled in before the string
     * works as a URL.
     */
    override fun getCoreApiUri(): String = "${getScheme()}${getHostName()}/%s/apl/"

    override fun getProductApiUri(): String = "${getScheme()}${getProductHostName()}/%s/"

    override fun getBefApiUri(): String = "${getScheme()}${getBefHostName()}/"

    override fun getOpoApiUri(): String = "${getScheme()}${getOpoHostName()}/"

    override fun getFontDownload1Uri(): String = "${getScheme()}${getHostName()}/apl/and/font/KBP-TsukuGoPr6N-M.otf"

    override fun getFontDownload2Uri(): String = "${getScheme()}${getHostName()}/apl/and/font/KBP-TsukuMinPr6N-RB.otf"

    /**
     * Levels 1 and 2 point to fixed hosts. Every other level, including the default 0, builds the
     * URL from getHostName.
     */
    override fun getAppVersionDataUri(): String =
            when (releaseLevel) {
                1 -> "${getScheme()}10.14.8.22/auGarraNo/renewal/master/other/app_version_check_android.txt"
                2 -> "${getScheme()}staging.example/files/other/app_version_check_android.txt"
                else -> "${getScheme()}${getHostName()}/apl/force_verup/app_version_check_android.txt"
            }

    /**
     * Levels 4 and 6 give the same path, and level 5 differs only by dropping the stg- segment.
     * Any level not listed, such as 0, returns an empty string.
     */
    override fun getPointUri(): String = when (releaseLevel) {
            1 -> "info-get"
            4 -> "owl_point_app/proxy/stg-conect/ap/rest/point/info-get"
            6 -> "owl_point_app/proxy/stg-conect/ap/rest/point/info-get"
            5 -> "owl_point_app/proxy/conect/ap/rest/point/info-get"
            else -> ""
        }


}
