package eldevik.busplus;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * Uploads a picture (JPEG, Base64) to the backend for the signed-in user; answers the file the
 * server keeps it under, which TrainApi.uploadAvatar then makes the avatar.
 */
public class ImageUploader {
    /**
     * The Base64 text goes out as the form field "image". Through call, every failure, with or
     * without a status, reaches onFailure alike, on the main thread.
     */
    public static void uploadImage(Context context, String base64, final PictureCallback callback) {
        TrainApi.call(TrainApi.post("account/image", "image", base64), JsonObject.class,
                (JsonObject result) -> callback.onSuccess(result.get("file").getAsString()), callback::onFailure);
    }
}
