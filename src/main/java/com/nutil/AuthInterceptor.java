package com.nutil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Sends the login token kept by JsBridge.setLoginState as the Authorization header, when set. */
public final class AuthInterceptor implements Interceptor {
  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    String token = FloatingInfoService.token;
    // A null or empty token leaves the request unchanged. header() replaces any Authorization
    // value already on it.
    if (token != null && !token.isEmpty()) {
      request = request.newBuilder().header("Authorization", token).build();
    }
    return chain.proceed(request);
  }
}
