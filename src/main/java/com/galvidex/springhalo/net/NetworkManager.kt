/*
 * Builds two Retrofit clients that share one Gson, the same Authenticator and the same interceptor
 * chain, and differ only in their timeouts and base URL. Call init before any other member:
 * retrofit and retrofitUpload are lateinit, so reading them earlier throws
 * UninitializedPropertyAccessException. getRequest and getUploadRequest create a new Request proxy
 * on every call and store it in a volatile field. init ends by calling getRequest, so the request
 * property is filled once init returns. The uploadRequest property delegates to getUploadRequest,
 * so each read builds a fresh proxy.
 */
package com.galvidex.springhalo.net

import com.blankj.utilcode.util.GsonUtils
import com.galvidex.springhalo.application.Muying
import com.galvidex.springhalo.converter.GsonConverterFactory
import com.galvidex.springhalo.net.interceptor.Authenticator
import com.galvidex.springhalo.net.interceptor.HeaderInterceptor
import com.galvidex.springhalo.net.request.Request
import com.readystatesoftware.chuck.ChuckInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object NetworkManager {

    /**
     * 15s 连接超时
     * 15s 读写超时
     */
    private const val CONNECTION_TIME_OUT = 15L
    private const val READ_TIME_OUT = 15L
    private const val WRITE_TIME_OUT = 15L

    /**
     * 上传: 3s 连接超时
     * 30s 读写超时
     */
    private const val UPLOAD_CONNECTION_TIME_OUT = 3L
    private const val UPLOAD_READ_TIME_OUT = 30L
    private const val UPLOAD_WRITE_TIME_OUT = 30L

    /**
     * Both Retrofit instances are assigned only inside init.
     */
    lateinit var retrofitUpload: Retrofit
    lateinit var retrofit: Retrofit

    /**
     * Only getRequest writes this field. The JVM getter is renamed to requestService because its
     * default name would clash with the getRequest() function.
     */
    @Volatile
    @get:JvmName("requestService")
    lateinit var request: Request
        private set

    /**
     * Only getUploadRequest writes this field.
     */
    @Volatile
    private lateinit var requestUpload: Request

    /**
     * The getter is renamed for the same JVM name clash, this time with getUploadRequest().
     */
    val uploadRequest: Request
        @JvmName("uploadRequestService") get() = getUploadRequest()

    /**
     * Each call runs retrofit.create again and replaces the cached proxy, so callers get the
     * latest instance instead of a shared singleton.
     */
    fun getRequest(): Request {
        request = retrofit.create(Request::class.java)
        return request
    }

    fun getUploadRequest(): Request {
        requestUpload = retrofitUpload.create(Request::class.java)
        return requestUpload
    }

    /**
     * 初始化网络
     */
    fun init() {
        // BODY level logs the full request and response bodies, not only the request lines and
        // headers.
        val logging = HttpLoggingInterceptor()
        //可以设置请求过滤的水平,body,basic,headers
        logging.level = HttpLoggingInterceptor.Level.BODY
        //OKHttpClient
        val client = OkHttpClient.Builder()
            .authenticator(Authenticator())
            .addInterceptor(logging)
            .addInterceptor(ChuckInterceptor(Muying.instance))
            .addNetworkInterceptor(HeaderInterceptor())
            .connectTimeout(CONNECTION_TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
            .build()
        // Both clients use this one Gson, so JSON conversion is the same for normal and upload
        // calls.
        val gson = GsonUtils.getGson()
        // The base URL comes from a system property, and the default shown here is used when the
        // property is unset.
        retrofit = Retrofit.Builder().client(client).baseUrl(System.getProperty("springhalo.api.url", "https://api.example/"))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson)).build()

        val uploadLogging = HttpLoggingInterceptor()
        //可以设置请求过滤的水平,body,basic,headers
        uploadLogging.level = HttpLoggingInterceptor.Level.BODY
        val uploadClient = OkHttpClient.Builder()
            .authenticator(Authenticator())
            .addInterceptor(uploadLogging)
            .addInterceptor(ChuckInterceptor(Muying.instance))
            .addNetworkInterceptor(HeaderInterceptor())
            .connectTimeout(UPLOAD_CONNECTION_TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(UPLOAD_READ_TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(UPLOAD_WRITE_TIME_OUT, TimeUnit.SECONDS)
            .build()
        // The upload client uses its own base-URL property and the longer upload timeouts: 3 s to
        // connect and 30 s to read or write.
        retrofitUpload = Retrofit.Builder().client(uploadClient).baseUrl(System.getProperty("springhalo.upload.url", "https://upload.example/"))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson)).build()
        getRequest()
    }

}
