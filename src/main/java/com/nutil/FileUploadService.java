/*
 * Declares the upload call: a multipart POST to "upload" that carries one file part and a "region"
 * text part, and returns the raw response body.
 */
package com.nutil;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/** 图片上传接口：文件和地区字段一起以 multipart 提交 */
public interface FileUploadService {
  @Multipart
  @POST("upload")
  Call<ResponseBody> uploadImage(@Part MultipartBody.Part file, @Part("region") RequestBody region);
}
