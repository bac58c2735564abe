package com.alriza.bus.rhttp;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import rx.Observable;

/**
 * 发布失物招领：先上传图片（a=upload，文件部分 upload0、upload1…），再保存（a=save 或 a=editsave）
 */
public interface PublishInterface {

    @Multipart
    @POST("api/shiwu.php")
    Call<ResultUpload> uploadImg(@Part("a") RequestBody action, @Part MultipartBody.Part... files);

    @FormUrlEncoded
    @POST("api/shiwu.php")
    Observable<ResultCommit> publishMsg(@FieldMap Map<String, String> params);

    /**
     * pic: the uploaded pictures' URLs, separated by commas
     */
    class ResultUpload {
        private String pic;

        public String getPic() {
            return pic;
        }
    }

    /**
     * error 0 means saved. It is not 0 until a reply says so, so a default-made one tells a failure.
     */
    class ResultCommit {
        private int error = 1;

        public ResultCommit() {
        }

        public int getError() {
            return error;
        }
    }
}
