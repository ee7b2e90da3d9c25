/*
 * Builds Retrofit instances for several backends, each on its own OkHttp client. Each public
 * getRetrofitFor method resolves a base URL from ServerUriProvider and passes it to the private
 * getRetrofit. getRetrofit sets up a client that keeps no idle connections and speaks only
 * HTTP/1.1, with one timeout for connect, read and write. It adds a single User-Agent, a logging
 * interceptor, any extra interceptors, and a JSON or XML converter. Helper methods turn key/value
 * pairs into request bodies, and nested interceptors adjust headers on each request.
 */
package com.lanretix.android.lismobookstore.data.apiservice.retrofit

import android.annotation.SuppressLint
import android.content.Context
import com.lanretix.android.lismobookstore.BuildConfig
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.isConnected as isNetworkConnected
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.ConnectionPool
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import app.repository.ServerUriProvider
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

/**
 * Retrofit Service Base
 * <p>
 * Retrofit作成用
 *
 * @property uriRepository App接続サーバーURL取得
 * @property storeType 店舗種別
 * @property productName アプリ識別子
 * @property aplVersion アプリバージョン
 * @property osVersion OSバージョン
 */
open class RetrofitBaseService(
    val uriRepository: ServerUriProvider,
    val storeType: String,
    val productName: String,
    val aplVersion: String,
    val osVersion: String
) : ApiServiceEntity() {

    // UserAgent
    private fun getCoreUserAgent(): String {
        // With aplVersion "1.0", productName "P" and osVersion "13", the result is
        // "BP-Store1.0_P_13".
        return "BP-Store$aplVersion"+"_"+productName+"_"+osVersion
    }

    val header = hashMapOf(
        "Content-Type" to "application/x-www-form-urlencoded",
        "charset" to "UTF-8",
        "Accept-Encoding" to "identity"
    )

    /**
     * getRetrofit uses SimpleXml for XML; JSON falls into its else branch.
     */
    enum class ConverterType(val extName: String) {
        JSON("json"),
        XML("xml")
    }

    /**
     * 共通パラメータ情報
     * @return ArrayList<Pair<String, String>>
     */
    fun getCoreRequestBaseBody(): ArrayList<Pair<String, String>> {
        // The four common parameters always come in this order.
        val body = arrayListOf<Pair<String, String>>()
        body.add("storeType" to storeType)
        body.add("productName" to productName)
        body.add("aplVersion" to aplVersion)
        body.add("osVersion" to osVersion)
        return body
    }

    /**
     * The pair order follows HashMap iteration, not insertion order. The content type defaults to
     * text/plain through the list overload.
     */
    fun getRequestBody(data: HashMap<String, String>): RequestBody {
        val body = arrayListOf<Pair<String, String>>()
        for (item in data.entries) {
            body.add(item.key to item.value)
        }
        return getRequestBody(body)
    }

    fun getRequestBody(
        coreRequestBody: List<Pair<String, String>>,
        contentType: String = "text/plain"
    ): RequestBody {
        // Joins the pairs as key=value with a trailing & after each, then cuts the last character.
        // [("a","1"),("b","2")] gives "a=1&b=2". Keys and values are inserted as given. An empty
        // list leaves "" and substring(0, -1) throws.
        var body = ""
        coreRequestBody.forEach {
            body += "${it.first}=${it.second}&"
        }
        body = body.substring(0, body.length - 1)
        // If contentType cannot be parsed, toMediaTypeOrNull gives null and the body has no media
        // type.
        return body.toRequestBody(
            contentType.toMediaTypeOrNull()
        )
    }

    private fun getRetrofit(
        baseUrl: String,
        converterType: ConverterType,
        connectTimeOut: Long = 40,
        logLevel: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.NONE,
        additionalInterceptor: List<Interceptor>? = null
    ): Retrofit {
        // All three timeouts share this value, in seconds, 40 by default.
        val time = connectTimeOut
        val unit: TimeUnit = TimeUnit.SECONDS

        val httpInterceptor = HttpLoggingInterceptor().apply {
            setLevel(logLevel)
        }
        // A pool allowing zero idle connections evicts each connection after its call, so no
        // connection is reused across calls.
        val clientBuilder = OkHttpClient.Builder()
            .connectionPool(ConnectionPool( 0, 1, TimeUnit.NANOSECONDS))
            .protocols(listOf(Protocol.HTTP_1_1))
            .connectTimeout(time, unit)
            .readTimeout(time, unit)
            .writeTimeout(time, unit)
            .addInterceptor(UserAgentInterceptor(getCoreUserAgent()))
            .addInterceptor(httpInterceptor)

        // Extra interceptors sit inside the logging interceptor in the chain. They see requests
        // after the User-Agent is set, and the logged response is whatever they return, such as a
        // body replaced by CoreTokenApiInterceptor.
        additionalInterceptor?.forEach {
            clientBuilder.addInterceptor(it)
        }

        val converterFactory = when (converterType) {
            ConverterType.XML -> {
                SimpleXmlConverterFactory.create()
            }
            else -> {
                // KotlinJsonAdapterFactory lets Moshi build adapters for Kotlin classes by
                // reflection.
                val moshiBuild = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
                MoshiConverterFactory.create(moshiBuild)
            }
        }

        // The RxJava3 adapter lets service methods return Rx types instead of Call.
        return Retrofit.Builder()
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(converterFactory)
            .client(clientBuilder.build())
            .baseUrl(baseUrl)
            .build()
    }


    /**
     * The log level comes from the build config, so it can differ between builds.
     */
    fun getRetrofitForBef(connectTimeOut: Long, converterType: ConverterType): Retrofit {
        val baseUrl = uriRepository.getBefApiUri()
        return getRetrofit(
            baseUrl,
            connectTimeOut = connectTimeOut,
            converterType = converterType,
            logLevel = BuildConfig.HTTP_LOG_LEVEL
        )
    }

    //region getRetrofitFor ***
    fun getRetrofitForOpo(connectTimeOut: Long): Retrofit {
        val baseUrl = uriRepository.getOpoApiUri()
        return getRetrofit(
            baseUrl,
            connectTimeOut = connectTimeOut,
            converterType = ConverterType.JSON,
            logLevel = BuildConfig.HTTP_LOG_LEVEL
        )
    }

    fun getRetrofitForCore(
        interfaceVersion: String,
        connectTimeOut: Long,
        additionalInterceptor: List<Interceptor>? = null
    ): Retrofit {
        // A null or empty list becomes an empty list, so getRetrofit always receives a list here.
        val intercepts = arrayListOf<Interceptor>()
        if (additionalInterceptor != null && additionalInterceptor.isNotEmpty()) {
            intercepts.addAll(additionalInterceptor)
        }
        // The core URI is used as a format pattern, so its format specifier is filled with
        // interfaceVersion.
        val baseUrl = String.format(uriRepository.getCoreApiUri(), interfaceVersion)
        return getRetrofit(
            baseUrl,
            connectTimeOut = connectTimeOut,
            converterType = ConverterType.JSON,
            logLevel = BuildConfig.HTTP_LOG_LEVEL,
            additionalInterceptor = intercepts
        )
    }

    fun getRetrofitForProduct(directory: String, connectTimeOut: Long): Retrofit {
        // The product URI is likewise a format pattern filled with directory.
        val baseUrl = String.format(uriRepository.getProductApiUri(), directory)
        return getRetrofit(baseUrl, connectTimeOut = connectTimeOut, converterType = ConverterType.JSON, logLevel = BuildConfig.HTTP_LOG_LEVEL)
    }

    /**
     * Unlike the others, this client always logs headers, whatever the build config says.
     */
    fun getRetrofitForGeneral(baseUrl: String, connectTimeOut: Long): Retrofit {
        return getRetrofit(baseUrl, connectTimeOut = connectTimeOut, converterType = ConverterType.JSON, logLevel = HttpLoggingInterceptor.Level.HEADERS)
    }
    //endregion

    // User-Agent を削除してから追加し、UA が1つになるようにする
    class UserAgentInterceptor(val userAgent: String): Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            // Removing before adding leaves exactly one User-Agent, even if the service method set
            // its own.
            val requestWithUserAgent: Request = originalRequest.newBuilder().removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent).build()
            return chain.proceed(requestWithUserAgent)
        }
    }

    class UrlReplaceInterceptor(val folder: String, val converterType: ConverterType) :
        Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            val path = request.url.toString()
            val file = path.substring(path.lastIndexOf('/') + 1)
            val extIndex = file.lastIndexOf('.')
            if (extIndex > 0) {
                file.substring(0, extIndex)
            }

            // リクエストURLは変更せずに送信する
            val newReq = request
                .newBuilder()
                .url(path)
                .build()

            return chain.proceed(newReq)
        }
    }

    class BasicAuthInterceptor(user: String, password: String) : Interceptor {
        /**
         * Encoded once at construction and reused on every request.
         */
        private val credentials: String = Credentials.basic(user, password)

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // header() replaces any existing Authorization value instead of adding a second one.
            val authenticatedRequest = request.newBuilder()
                .header("Authorization", credentials).build()
            return chain.proceed(authenticatedRequest)
        }
    }

    private fun setAllowInvalidCertificate(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        try {
            val trustAllCerts = arrayOf<TrustManager>(@SuppressLint("CustomX509TrustManager")
            object : X509TrustManager {
                @SuppressLint("TrustAllX509TrustManager")
                override fun checkClientTrusted(
                    chain: Array<X509Certificate>,
                    authType: String
                ) {
                }

                @SuppressLint("TrustAllX509TrustManager")
                override fun checkServerTrusted(
                    chain: Array<X509Certificate>,
                    authType: String
                ) {
                }

                override fun getAcceptedIssuers(): Array<X509Certificate?> {
                    return arrayOfNulls(0)
                }
            })

            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, trustAllCerts, SecureRandom())
            val sslSocketFactory = sslContext.socketFactory

            builder.sslSocketFactory(sslSocketFactory, trustAllCerts[0] as X509TrustManager)
            builder.hostnameVerifier { _, _ -> true }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return builder
    }

    /**
     * A null context counts as not connected. The extension is imported under another name so the
     * call resolves to the Context extension rather than to this method.
     */
    fun isConnected(context: Context?): Boolean {
        return if (context == null) {
            false
        } else {
            context.isNetworkConnected()
        }
    }
}
