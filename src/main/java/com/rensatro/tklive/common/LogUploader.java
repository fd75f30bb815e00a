/*
 * Uploads recent app log files to the backend at most about once a day. uploadLogs() checks the
 * stored last-upload time and, if it is more than a day old, posts an event on the app's EventBus;
 * the constructor must already have registered LogUploadTask for that tag so that the event is
 * handled. The task collects files from a log folder, zips the three newest, and uploads the zip
 * as a multipart form. It then reports the returned path, together with the saved phone number, to
 * a second endpoint. Only when both requests succeed is the message marked successful and the
 * upload time stored.
 */
package com.rensatro.tklive.common;

import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.rensatro.tklive.util.PrefsHelper;
import com.blankj.utilcode.util.ZipUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landalin.xlib.AppContext;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventTask;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.http.ApiClient;
import com.landalin.xlib.download.Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogUploader {
    private static final String EventTag_LogUpload = "EventTag_LogUpload";

    public LogUploader() {
        EventRegistrar registrar = EventBus.registrar(EventTag_LogUpload);
        registrar.setRequest(new LogUploadTask());
        registrar.register(this);
    }

    static void saveUploadTime() {
        writeUploadTime();
    }

    private static class LogUploadTask implements EventTask {
        @Override
        public void execute(@NonNull EventMessage msg) throws Exception {
            String logPath = AppContext.getContext().getExternalFilesDir(null).getPath() + File.separator +
                    "log" + File.separator + "tencent" + File.separator + "liteav";
            String zipPath = AppContext.getContext().getExternalFilesDir(null).getPath() + File.separator +
                    "tencentLogs.zip";
            File zipFile = new File(zipPath);

            // If the folder is empty or missing, the task ends with the message left unsuccessful
            // and no time saved, so the next uploadLogs call tries again.
            List<File> logFiles = listRecentLogFiles(3, logPath);
            if (logFiles.size() == 0) return;

            boolean zipped = ZipUtils.zipFiles(logFiles, zipFile);
            if (!zipped) return;

            String baseUrl = ApiClient.getInstance().getDefaultBaseUrl();
            OkHttpClient httpClient = ApiClient.getInstance().getOkHttpClient();

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("name", "file")
                    .addFormDataPart("file", zipFile.getName(),
                            RequestBody.create(MediaType.parse(Downloader.getMimeType(zipPath)),
                                    zipFile));
            Request request = new Request.Builder()
                    .url(baseUrl + "file/upload-file")
                    .post(builder.build())
                    .build();

            // Blocking execute(); an IOException leaves this method, which is declared to throw.
            Response response = httpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                return;
            }

            JsonParser parser = new JsonParser();
            // string() reads the whole body and closes it; the reply must be a JSON object with a
            // string "path" field, otherwise parsing throws.
            JsonObject obj = parser.parse(response.body().string()).getAsJsonObject();
            String url = obj.get("path").getAsString();

            FormBody.Builder formBuilder = new FormBody.Builder();
            // The phone number comes from preferences and is sent as an empty string when none is
            // stored.
            formBuilder.add("telephone", PrefsHelper.getPref("phone", ""));
            formBuilder.add("file_path", url);
            Request logRequest = new Request.Builder()
                    .url(baseUrl + "app/log/log")
                    .post(formBuilder.build())
                    .build();
            Response logResponse = httpClient.newCall(logRequest).execute();
            // Closing first is fine because the status code used by isSuccessful has already been
            // read.
            logResponse.close();
            if (!logResponse.isSuccessful()) return;

            msg.setSuccess(true);
            saveUploadTime();
        }
    }

    /**
     * Sorts by last-modified time, newest first, so index 0 is the most recent file; because
     * Collections.sort is stable, files with equal times keep the order collectFiles found them
     * in.
     */
    private static List<File> listLogFiles(String dir) {
        List<File> result = new ArrayList<>();
        collectFiles(dir, result);

        if (result.size() > 0) {
            Collections.sort(result, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.lastModified() < o2.lastModified()) {
                        return 1;
                    } else if (o1.lastModified() == o2.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        }
        return result;
    }

    /**
     * Walks the tree depth-first and adds only non-directory entries to result; a path that is not
     * a directory adds nothing.
     */
    private static List<File> collectFiles(String dir, List<File> result) {
        File file = new File(dir);
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.isDirectory()) {
                    collectFiles(f.getAbsolutePath(), result);
                } else {
                    result.add(f);
                }
            }
        }
        return result;
    }

    private static List<File> listRecentLogFiles(int max, String dir) {
        List<File> logFiles = listLogFiles(dir);
        if (logFiles.size() <= max) return logFiles;
        // subList is a view backed by the sorted list, not a copy.
        return logFiles.subList(0, max);
    }

    private static boolean isUploadDue() {
        // The default "0" makes the very first call due; a stored value that is not a number makes
        // parseLong throw.
        String prevTimeStr = PrefsHelper.getPref("upload_log_time", "0");
        long prevTime = Long.parseLong(prevTimeStr);
        // Strictly more than 24 hours must have passed since the last successful upload.
        return System.currentTimeMillis() - prevTime > DateUtils.DAY_IN_MILLIS;
    }

    private static void writeUploadTime() {
        PrefsHelper.putPref("upload_log_time", String.valueOf(System.currentTimeMillis()));
    }

    public void uploadLogs() {
        if (isUploadDue()) EventBus.sender(EventTag_LogUpload).post();
    }
}
