/*
 * Runs off the UI thread to write a cropped bitmap as a JPEG file and upload it as multipart form
 * data. The result reaches a (success, message) function through UploadCallback. On success that
 * function stores the returned image URL in FloatingInfoService and reloads the detail page. Its
 * finally block deletes the temporary file whether the upload succeeded, failed or gave a response
 * it could not parse.
 */
package app.floating;

import android.graphics.Bitmap;
import android.util.Log;

import com.nutil.FileUploadService;
import com.nutil.FloatingInfoService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public final class BitmapSaveUploadTask implements Runnable{
  public final Bitmap bitmap;
  public final File file;
  public final CropConfirmClickListener listener;

  public BitmapSaveUploadTask(Bitmap bitmap, File file, CropConfirmClickListener listener){
    this.bitmap = bitmap;
    this.file = file;
    this.listener = listener;
  }

  @Override
  public final void run() {
    // If the file cannot be written, the exception is only printed, and the upload below still
    // goes ahead with whatever the file holds.
    try (FileOutputStream fos = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
    } catch (IOException e) {
      e.printStackTrace();
    }

    FileUploadService service = ApiClient.retrofitLazy.getValue().create(FileUploadService.class);
    Function2<Boolean, String, Unit> callback = new Function2<Boolean, String, Unit>() {
      @Override
      public Unit invoke(Boolean success, String message) {
        return onResult(success, message);
      }
      // Reads data.files[0].fetchUrl from the response; a missing level gives null from
      // optJSONObject or optJSONArray, and the NullPointerException that follows is caught and
      // logged below.
      public Unit onResult(boolean success, String message) {
        try {
          if (success) {
            Log.d("FileUploader", "Success: " + message);
            // 在成功的回调中解析服务器响应并打开截图进行解析界面
            JSONObject originalJsonObject = new JSONObject(message);
            JSONObject dataObject = originalJsonObject.optJSONObject("data");
            JSONArray filesArray = dataObject.optJSONArray("files");
            JSONObject firstFileObject = filesArray.optJSONObject(0);
            // Must be set before reloadDetailPage, because the detail page sends it as imgUrl.
            FloatingInfoService.imgUrl = firstFileObject.optString("fetchUrl");
            String imgUrl = FloatingInfoService.imgUrl;
            // Drops the text "http" from the URL before logging it, so the log shows the rest of
            // the address.
            Log.d("FileUploader", "imgUrl: " + (imgUrl != null ? imgUrl.replace("http", "") : null));
            FloatingInfoService.reloadDetailPage(listener.service);
          } else {
            Log.e("FileUploader", "Error: " + message);
          }
        } catch (Exception e) {
          e.printStackTrace();
          Log.e("FileUploader", "Exception: " + e);
        }  finally {
          // 无论成功或失败，都删除文件
          try {
            file.delete();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return Unit.INSTANCE;
      }
    };

    // The image goes in a form part named "file" under the file's own name; a second, fixed text
    // part goes with it.
    RequestBody requestFile = RequestBody.Companion.create(file, MediaType.Companion.get("image/*"));
    MultipartBody.Part body = MultipartBody.Part.Companion.createFormData("file", file.getName(), requestFile);
    Call<ResponseBody> call = service.uploadImage(body, RequestBody.Companion.create("HANG_ZHOU", MultipartBody.FORM));
    // enqueue returns at once; the callback runs later, after run() has ended, and only then is
    // the file deleted.
    call.enqueue(new UploadCallback(callback));

  }
}
