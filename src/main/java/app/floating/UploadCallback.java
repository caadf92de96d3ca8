/*
 * Turns a Retrofit upload result into one call of a (success, message) function. A network
 * failure, or a status outside 200 to 299, gives false and a message. A successful status gives
 * true and the body text, or an empty string when there is no body.
 */
package app.floating;

import android.util.Log;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** 统一的文件上传回调处理类 */
public final class UploadCallback implements Callback<ResponseBody> {
  public final Function2<Boolean, String, Unit> callback;

  public UploadCallback(Function2<Boolean, String, Unit> callback) {
    this.callback = callback;
  }

  @Override
  public void onFailure(Call<ResponseBody> call, Throwable t) {
    callback.invoke(false, "网络错误: " + t.getMessage());
  }

  @Override
  public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    if (response.isSuccessful()) {
      String result;
      try {
        result = response.body() != null ? response.body().string() : "";
      } catch (IOException e) {
        // An IOException while reading the body is rethrown unchecked, so the callback is not
        // invoked for that response.
        throw rethrow(e);
      }
      // Drops the text "http" before logging, as the upload task does with the image URL.
      Log.d("FileUploader", result.replace("http", ""));
      callback.invoke(true, result);
    } else {
      callback.invoke(false, "上传失败: " + response.code());
    }
  }

  // 不经声明地重新抛出受检异常
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original exception is thrown as is; the RuntimeException
    // return type only lets callers write throw.
    throw (T) thrown;
  }
}
