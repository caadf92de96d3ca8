/*
 * Supplies the Retrofit instance that ApiClient builds lazily: the base URL comes from the
 * api.baseUrl system property with a fixed host as fallback, requests go through ApiClient's
 * shared OkHttp client, and bodies are converted with Gson.
 */
package app.floating;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitProvider extends Lambda<Retrofit> implements Function0<Retrofit> {
  public static final RetrofitProvider INSTANCE = new RetrofitProvider();
  public RetrofitProvider() {
    super(0);
  }

  @Override
  public Retrofit invoke() {
    return new Retrofit.Builder()
            .baseUrl(System.getProperty("api.baseUrl", "https://web-api.service.example"))
            .client(ApiClient.httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build();
  }
}
