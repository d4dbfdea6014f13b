/*
 * Declares the app's Retrofit endpoints and builds the client that implements them. Default
 * parameter values fill device details into each call: screen width, OS release, maker plus model,
 * the secure Android ID and a fixed version string. Callers therefore pass only what varies. The
 * companion's invoke pairs the platform's default X509 trust manager with TLSSocketFactory, adds
 * logging and timeouts, and binds Retrofit with a Gson converter to a base URL. The lazy client
 * builds one such instance on first access. Screen size, Android ID and the debuggable flag are
 * all read through FacebookSdk's application context.
 */
package com.ixreto.bo_nauf.network

import android.content.pm.ApplicationInfo
import android.provider.Settings
import com.ixreto.bo_nauf.network.responce.GetCommercialResponse
import com.ixreto.bo_nauf.network.responce.GetLockerResponse
import com.ixreto.bo_nauf.network.responce.GetPackageDataResponce
import com.ixreto.bo_nauf.network.responce.RateResponse
import com.ixreto.bo_nauf.network.responce.SearchResponse
import com.ixreto.bo_nauf.network.responce.SendRateResponse
import com.ixreto.bo_nauf.network.responce.TLSSocketFactory
import com.ixreto.bo_nauf.network.responce.dto.MenuItem
import com.ixreto.bo_nauf.network.responce.dto.Package
import com.ixreto.bo_nauf.utils.DisplayUtil
import com.facebook.FacebookSdk
import java.security.KeyStore
import java.util.Arrays
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Each base URL ends with a slash, which Retrofit needs so relative paths such as "banner" resolve
 * under the api directory rather than replacing its last segment.
 */
const val BASE_OUTSIDE_PRODUCTION = "https://app.tour-site.example/api/"
const val BASE_INSIDE_PRODUCTION = "https://backend.tour-cloud.example/api/app/"

const val BASE_URL_DEVELOP = "https://app.tour-site.example/develop/api/"

interface ApiService {

    @GET("banner")
    fun getBanner(
    ): Call<GetCommercialResponse>

    /**
     * The default resolution is computed on every call, from the x value DisplayUtil.getScreenSize
     * returns for the application context.
     */
    @GET("getMenu")
    fun getMenu(
        @Query("resolution") resolution: Int = DisplayUtil.getScreenSize(FacebookSdk.getApplicationContext()).x,
    ): Call<List<MenuItem>>


    @GET("getSearchPackages")
    fun getSearchPackages(
    ): Call<SearchResponse>

    /**
     * The reply maps each string key to a list that may itself be null, so a group can be present
     * with no list.
     */
    @GET("getPackages")
    fun getPackages(
        @Query("resolution") resolution: Int = DisplayUtil.getScreenSize(FacebookSdk.getApplicationContext()).x,
    ): Call<Map<String, List<Package>?>>

    /**
     * Same path as getPackages, but the added id query makes the reply a flat list instead of a
     * keyed map.
     */
    @GET("getPackages")
    fun getPackagesByCategory(
        @Query("id") category: String,
        @Query("resolution") resolution: Int = DisplayUtil.getScreenSize(FacebookSdk.getApplicationContext()).x,
    ): Call<List<Package>>

    @GET("getPackageData")
    fun getPackagesItem(
        @Query("id") id: String,
        @Query("resolution") resolution: Int = DisplayUtil.getScreenSize(FacebookSdk.getApplicationContext()).x,
    ): Call<GetPackageDataResponce>

    @GET("shouldRate")
    fun shouldRate(
        @Query("uid") uid: String = getUId()
    ): Call<RateResponse>

    /**
     * rate and content have no defaults and follow defaulted parameters, so callers who skip the
     * defaults must name them.
     */
    @GET("sendRate")
    fun sendRate(
        @Query("uid") uid: String = getUId(),
        @Query("version") version: String = getAppVersion(),
        @Query("os") os: String = "android",
        @Query("type") type: String = getDeviceModel(),
        @Query("rate") rate: String,
        @Query("os_ver") osVer: String = getOsVersion(),
        @Query("content") content: String
    ): Call<SendRateResponse>

    @POST
    fun getLocker(
        @Url url: String = "lockTime" + getLockerExtraUrl(),
    ): Call<GetLockerResponse>

    private fun getLockerExtraUrl() = "?android_version=${getOsVersion()}&device_model=${getDeviceModel()}&app_ver=${getAppVersion()}"

    private fun getOsVersion(): String = android.os.Build.VERSION.RELEASE
    /**
     * Joined with no separator, so "Maker" and "M1" become "MakerM1".
     */
    private fun getDeviceModel() = android.os.Build.MANUFACTURER + android.os.Build.MODEL
    private fun getUId(): String = Settings.Secure.getString(
        FacebookSdk.getApplicationContext().contentResolver,
        Settings.Secure.ANDROID_ID
    )
    /**
     * The same string is sent as version by sendRate and as app_ver by getLocker.
     */
    private fun getAppVersion() = "1.0.1"

    companion object {

        /**
         * One interceptor is shared by every client that invoke builds; it logs full request and
         * response bodies in debuggable builds only.
         */
        private val loggingInterceptor = HttpLoggingInterceptor().apply {
            this.level = if (FacebookSdk.getApplicationContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }

        /**
         * As an operator on the companion, invoke lets ApiService(baseUrl) read like a
         * constructor. Each call builds a new OkHttpClient, and only the logging interceptor is
         * shared between them.
         */
        operator fun invoke(baseUrl: String): ApiService {
            val trustManagerFactory: TrustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            )
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            trustManagerFactory.init(null as KeyStore?)


            val trustManagers = trustManagerFactory.trustManagers
            // OkHttp's sslSocketFactory overload needs an X509TrustManager. Anything other than
            // exactly one such manager fails here with IllegalStateException.
            check(trustManagers.size == 1 && trustManagers[0] is X509TrustManager) {
                ("Unexpected default trust managers:" + Arrays.toString(trustManagers))
            }
            val trustManager: X509TrustManager = trustManagers[0] as X509TrustManager

            val ssl: SSLContext = SSLContext.getInstance("SSL")
            ssl.init(null, arrayOf<TrustManager>(trustManager), null)
            val sc: SSLSocketFactory = ssl.socketFactory

            val clientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
            clientBuilder.sslSocketFactory(TLSSocketFactory(), trustManager)
            // As a network interceptor it logs requests after redirects and the headers OkHttp
            // adds.
            clientBuilder.addNetworkInterceptor(loggingInterceptor)
            clientBuilder.connectTimeout(10, TimeUnit.MINUTES)
            clientBuilder.readTimeout(10, TimeUnit.MINUTES)
            clientBuilder.writeTimeout(10, TimeUnit.MINUTES)

            val okHttpClient: OkHttpClient = clientBuilder.build()

            return Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }

        /**
         * The lazy block runs once, synchronized by default, so the system property is read only
         * on first access and later changes are ignored.
         */
        val client: ApiService by lazy {
            return@lazy invoke(System.getProperty("bonauf.api.base", BASE_OUTSIDE_PRODUCTION))
        }

    }
}
