package com.ixreto.bo_nauf.network.responce

import android.os.Handler
import android.os.Looper
import com.ixreto.bo_nauf.network.ApiService
import com.ixreto.bo_nauf.network.responce.dto.MenuItem
import com.ixreto.bo_nauf.network.responce.dto.Package
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs the ApiService calls. Each result reaches its callback on the main thread: the body to
 * onSuccess, or to onError the HTTP status of a non-2xx answer, 0 when no answer came (or it
 * could not be parsed). Retrofit calls back on the main thread only when it runs on Dalvik, so
 * the results are posted there. Wildcards are suppressed so Java lambdas get the plain types.
 */
@JvmSuppressWildcards
object Repository {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun getLockerResult(onError: (Int) -> Unit, onSuccess: (GetLockerResponse) -> Unit) {
        ApiService.client.getLocker().enqueue(callback(onError, onSuccess))
    }

    fun getBanner(onError: (Int) -> Unit, onSuccess: (GetCommercialResponse) -> Unit) {
        ApiService.client.getBanner().enqueue(callback(onError, onSuccess))
    }

    fun getMenu(onError: (Int) -> Unit, onSuccess: (List<MenuItem>) -> Unit) {
        ApiService.client.getMenu().enqueue(callback(onError, onSuccess))
    }

    /**
     * Keys are category ids; "sales" is the home list.
     */
    fun getPackages(onError: (Int) -> Unit, onSuccess: (Map<String, List<Package>>) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        ApiService.client.getPackages().enqueue(callback(onError, { onSuccess(it as Map<String, List<Package>>) }))
    }

    fun getPackageByCategory(id: String, onError: (Int) -> Unit, onSuccess: (List<Package>) -> Unit) {
        ApiService.client.getPackagesByCategory(id).enqueue(callback(onError, onSuccess))
    }

    /**
     * A 2xx answer whose body is null reaches onSuccess as null.
     */
    fun getPackageData(id: String, onError: (Int) -> Unit, onSuccess: (GetPackageDataResponce?) -> Unit) {
        ApiService.client.getPackagesItem(id).enqueue(callback(onError, onSuccess, true))
    }

    /**
     * No error callback: any failure answers false.
     */
    fun shouldRate(onResult: (Boolean) -> Unit) {
        ApiService.client.shouldRate().enqueue(callback({ onResult(false) }, { onResult(it.rate) }))
    }

    fun getSearchPackages(onError: (Int) -> Unit, onSuccess: (SearchResponse) -> Unit) {
        ApiService.client.getSearchPackages().enqueue(callback(onError, onSuccess))
    }

    fun sendRate(rate: String, content: String, onError: (Int) -> Unit, onSuccess: (SendRateResponse) -> Unit) {
        ApiService.client.sendRate(rate = rate, content = content).enqueue(callback(onError, onSuccess))
    }

    private fun <T> callback(onError: (Int) -> Unit, onSuccess: (T) -> Unit, acceptsNull: Boolean = false): Callback<T> =
        object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                mainHandler.post {
                    if (response.isSuccessful && (body != null || acceptsNull)) {
                        @Suppress("UNCHECKED_CAST")
                        onSuccess(body as T)
                    } else {
                        onError(response.code())
                    }
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                mainHandler.post { onError(0) }
            }
        }
}
