/*
 * Turns the File body of a Retrofit method marked with @MethodMarker into a multipart form upload.
 * Retrofit asks requestBodyConverter about each body parameter, and it hands back
 * MultipartFileConverter only for marked methods. For any other method it returns null, so later
 * factories such as Gson handle the body.
 */
package com.rensatro.tklive.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landalin.xlib.download.Downloader;
import com.landalin.xlib.download.MethodMarker;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit 自定义Converter处理文件上传
 */
class MultipartConverterFactory extends Converter.Factory {
    static MultipartConverterFactory create() {
        return new MultipartConverterFactory();
    }

    @Nullable
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Only the method's annotations are checked, not the body type, so the marker alone
        // decides whether this converter is used.
        for (Annotation annotation : methodAnnotations) {
            if (annotation instanceof MethodMarker) {
                return new MultipartFileConverter();
            }
        }

        // Returning null tells Retrofit to try the next registered factory.
        return null;
    }


    /**
     * MultipartBody 请求转换器
     */
    public static class MultipartFileConverter implements Converter<File, RequestBody> {

        @Nullable
        @Override
        public RequestBody convert(@NonNull File file) throws IOException {
            // The form always carries type=images and name=file alongside a file part named file.
            // That part uses the file's own name, so /sdcard/a.jpg is sent with filename a.jpg,
            // and its media type comes from Downloader.getMimeType on the path.
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("type", "images")
                    .addFormDataPart("name", "file")
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse(Downloader.getMimeType(file.getPath())), file));
            return builder.build();
        }
    }
}
