/*
 * Builds one shared OkHttp client when the class loads, with 30-second connect, read and write
 * timeouts, and puts off building Retrofit until its first use through a Kotlin lazy backed by
 * RetrofitProvider.
 */
package app.floating;

import com.nutil.AuthInterceptor;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public final class ApiClient {

    public static final ApiClient INSTANCE = new ApiClient();
    public static final OkHttpClient httpClient;
    // 提供 Retrofit 实例
    public static final Lazy<Retrofit> retrofitLazy;

    static {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.level(HttpLoggingInterceptor.Level.BODY);
        // RetrofitProvider reads this field when the lazy below is first read, so it must be
        // assigned first; the logging interceptor comes after AuthInterceptor, so it logs the
        // request as that interceptor left it, bodies included.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new AuthInterceptor())
                .addInterceptor(loggingInterceptor)
                .build();

        retrofitLazy = LazyKt.lazy(RetrofitProvider.INSTANCE);
    }
}
