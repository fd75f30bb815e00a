/*
 * Collects Android helpers for view capture, drawable building, touch hit tests, camera and crop
 * launching, cookies, time formatting and error messages. Two pieces of static state are shared
 * across calls. The first is a clock offset that setServerTime writes and getServerTime reads. The
 * second is the last click's hash and time, which isDoubleClick reads and updates. A crop start
 * runs buildCropIntent, then grantUriPermissions, then launches from the activity or fragment.
 * showErrorToast relies on getErrorMessage to turn exceptions into text.
 */
package com.rensatro.tklive.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.landalin.xlib.AppContext;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.http.ApiException;
import com.landalin.xlib.http.BaseResponse;

import io.reactivex.ObservableTransformer;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.HttpException;

public final class CommonUtils {

    /**
     * Server clock minus device clock, in milliseconds; it stays zero until setServerTime runs, so
     * getServerTime returns plain device time until then.
     */
    private static long serverTimeOffset;

    /**
     * Time of the last accepted click and the hash of its object, shared by every caller of
     * isDoubleClick, so clicks on different objects reset each other.
     */
    private static long lastClickTime;
    private static int lastClickHash;

    /**
     * The single raw IdentityTransformer is cast to the requested type; the cast holds because it
     * returns its upstream unchanged and never handles elements.
     */
    @SuppressWarnings("unchecked")
    public static <T> ObservableTransformer<T, T> identityTransformer() {
        return (ObservableTransformer<T, T>) IdentityTransformer.instance;
    }

    public static Bitmap captureView(View v) {
        if (v == null)
            return null;

        // Both cache flags are saved first so they can be restored at the end, leaving the view
        // set up as the caller had it.
        boolean cacheEnabled = v.isDrawingCacheEnabled();
        boolean willNotCache = v.willNotCacheDrawing();

        v.setDrawingCacheEnabled(true);
        v.setWillNotCacheDrawing(false);

        Bitmap bitmap;
        Bitmap cachedBitmap = v.getDrawingCache();
        // With no cache yet, a view that was never measured is measured unconstrained and laid out
        // at its natural size, so the cache or the fallback bitmap gets nonzero dimensions.
        if (cachedBitmap == null){
            if (v.getMeasuredWidth() == 0 || v.getMeasuredHeight() == 0) {
                v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            }
            v.buildDrawingCache();
            cachedBitmap = v.getDrawingCache();
            if (cachedBitmap != null) {
                bitmap = Bitmap.createBitmap(cachedBitmap);
            } else {
                // If the cache still cannot be built, the view is drawn straight into a new
                // ARGB_8888 bitmap of its measured size.
                bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(bitmap));
            }
        } else {
            // The result is made from the cache before destroyDrawingCache below releases it.
            bitmap = Bitmap.createBitmap(cachedBitmap);
        }

        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheEnabled(cacheEnabled);

        return bitmap;
    }

    private static Intent buildCropIntent(@NonNull Uri inputUri,
                                          @NonNull Uri outputUri,
                                          @Nullable Pair<Integer,Integer> aspectRatio,
                                          @Nullable Pair<Integer,Integer> outputSize) {
        // Uses the crop action, and the extras are the keys that crop activity reads. The output
        // is written to outputUri as a JPEG instead of being returned in the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("output", outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("circleCrop", false);
        // Without an aspect ratio or output size the crop activity chooses its own; for example,
        // Pair(1,1) with Pair(300,300) asks for a 300 by 300 square.
        if (aspectRatio != null) {
            intent.putExtra("aspectX", aspectRatio.first);
            intent.putExtra("aspectY", aspectRatio.second);
        }
        if (outputSize != null) {
            intent.putExtra("outputX", outputSize.first);
            intent.putExtra("outputY", outputSize.second);
        }
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        return intent;
    }

    public static Drawable createRoundedDrawable(@ColorInt int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable createCornerRadiiDrawable(@ColorInt int color,
                                         float topLeftRadius,
                                         float topRightRadius,
                                         float bottomRightRadius,
                                         float bottomLeftRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // GradientDrawable takes an x and a y radius for each corner, clockwise from top-left, so
        // each value is given twice to make circular corners.
        drawable.setCornerRadii(new float[]{
                topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius
        });
        return drawable;
    }

    public static Drawable createStrokedDrawable(@ColorInt int color, float radius, @ColorInt int strokeColor, int strokeWidth) {
        // The cast holds because createRoundedDrawable always returns a GradientDrawable; the
        // stroke is added on top of its fill and radius.
        GradientDrawable drawable = (GradientDrawable) createRoundedDrawable(color, radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    private static void grantUriPermissions(@NonNull Activity activity, @NonNull Intent intent, @NonNull Uri uri) {
        // On API 24 and above the intent carries read and write grant flags, and every package
        // that can handle it is also granted the URI directly, so whichever app the user picks can
        // write the output. Below API 24 nothing is granted here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            List<ResolveInfo> resolvedIntentActivities = activity.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                String packageName = resolvedIntentInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    public static long getServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public static void setServerTime(long serverTime) {
        // For example, if the server reports 1,000,500 while the device reads 1,000,000, the
        // offset becomes 500, and later getServerTime calls add 500 ms to device time.
        serverTimeOffset = serverTime - System.currentTimeMillis();
    }

    @ColorInt
    public static int getColorById(@ColorRes int id) {
        // Resolves the colour against the global application context from AppContext, so no
        // activity is needed.
        return ContextCompat.getColor(AppContext.getContext(), id);
    }

    public static String formatTime(long ms, String pattern) {
        // Always formats with the Chinese locale, while formatTimestamp uses the device locale; ms
        // counts milliseconds since the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(new Date(ms));
    }

    public static String formatTimestamp(String timestamp, String pattern) {
        // Null or empty text gives an empty string. Otherwise the text must be whole seconds,
        // which are scaled to milliseconds, so "60" becomes 60,000 ms. Text that is not a number
        // throws NumberFormatException.
        if(TextUtils.isEmpty(timestamp)) {
            return "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            return sdf.format(new Date(Long.parseLong(timestamp) * 1000L));
        }
    }

    public static String getErrorMessage(Exception e) {
        String message = e.getMessage();
        // An unknown host, or a code of 400 from the API or HTTP layer, maps to a fixed
        // network-error message. Any other exception keeps its own message, which can be null.
        if(e instanceof UnknownHostException ||
                (e instanceof ApiException && ((ApiException) e).getCode() == 400) ||
                (e instanceof HttpException && ((HttpException) e).code() == 400)) {
            message = "网络连接错误";
        }
        return message;
    }

    // Non-ASCII characters count as two width units
    public static String truncateByWidth(String source, int maximumWidth) {
        // Null or empty input is returned as it is.
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        final char[] chars = source.toCharArray();
        int width = 0, widthLastChar = 0;
        // Each char from 0 to 0x7F adds 1 to the width and any other char adds 2. widthLastChar
        // keeps the index where the running width reaches the limit exactly, or passes it by one
        // on a wide char. That char is dropped from the kept text; for example, "abcde" with a
        // limit of 3 matches at index 2 and returns "ab...".
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            int charWidth = (int) c;
            boolean asciiChar = charWidth >= 0x00 && charWidth <= 0x7F;
            width += asciiChar ? 1 : 2;
            if (maximumWidth == width || (!asciiChar && maximumWidth + 1 == width)) {
                widthLastChar = i;
            }
        }

        // If no index ever matched, as with a limit of 0, widthLastChar stays 0 and an over-long
        // string becomes the ellipsis alone.
        if (width <= maximumWidth) {
            return source;
        } else {
            return source.substring(0, widthLastChar) + "...";
        }
    }

    // True when called again for the same object within one second
    public static boolean isDoubleClick(Object anyObj) {
        // A new object's hash resets the timer, so the first click on it always passes, and
        // objects with equal hash codes count as the same target. A null argument skips this step
        // and is measured against whichever object clicked last.
        if (anyObj != null) {
            int objHashCode = anyObj.hashCode();
            if (objHashCode != lastClickHash) {
                lastClickTime = 0;
                lastClickHash = objHashCode;
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Rejected clicks leave lastClickTime alone, so the one-second window counts from the last
        // accepted click. For example, clicks at 0 ms and 600 ms give false and then true.
        if (currentTimeMillis - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }

    /**
     * Keeps the size of the view's visible rectangle but moves its top-left corner to the view's
     * on-screen location. It then tests the event's raw screen point, so the result does not
     * depend on which view received the event.
     */
    public static boolean isRawTouchInView(View view, MotionEvent event) {
        Rect rect = new Rect();
        int[] points = new int[2];
        view.getGlobalVisibleRect(rect);
        view.getLocationOnScreen(points);
        rect.offsetTo(points[0], points[1]);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * getHitRect is in the parent's coordinates while getX and getY are relative to the receiving
     * view, so the event must be one the parent received.
     */
    public static boolean isTouchInViewBounds(View view, MotionEvent event) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    public static void startCamera(@NonNull Activity activity, @Nullable Uri outputUri, int requestCode) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With an output URI the photo is written there, and on API 24 and above every handling
        // package gets read and write access, as in grantUriPermissions. Without one the camera
        // replies through the result intent.
        if (outputUri != null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                List<ResolveInfo> resolvedIntentActivities = activity.getPackageManager()
                        .queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                    String packageName = resolvedIntentInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        }

        activity.startActivityForResult(cameraIntent, requestCode);
    }

    public static void startCropActivity(@NonNull Activity activity,
                                         @NonNull Uri inputUri,
                                         @NonNull Uri outputUri,
                                         @Nullable Pair<Integer,Integer> aspectRatio,
                                         @Nullable Pair<Integer,Integer> outputSize,
                                         int requestCode) {
        // grantUriPermissions adds flags to the built intent and queries handlers for it, so it
        // has to run after buildCropIntent and before the launch.
        Intent cropIntent = buildCropIntent(inputUri, outputUri, aspectRatio, outputSize);
        grantUriPermissions(activity, cropIntent, outputUri);
        activity.startActivityForResult(cropIntent, requestCode);
    }

    public static void startCropFragment(@NonNull Fragment fragment,
                                         @NonNull Uri inputUri,
                                         @NonNull Uri outputUri,
                                         @Nullable Pair<Integer,Integer> aspectRatio,
                                         @Nullable Pair<Integer,Integer> outputSize,
                                         int requestCode) {
        Intent cropIntent = buildCropIntent(inputUri, outputUri, aspectRatio, outputSize);
        // requireActivity throws if the fragment is not attached, and the result goes to the
        // fragment's onActivityResult.
        grantUriPermissions(fragment.requireActivity(), cropIntent, outputUri);
        fragment.startActivityForResult(cropIntent, requestCode);
    }

    /**
     * 拉起微信
     */
    public static void launchWeChat(@NonNull Context context){
        // Does nothing when the hard-coded package has no launch intent, for example when it is
        // not installed. A clean MAIN/LAUNCHER intent carries only its component, and NEW_TASK is
        // needed because it starts from the application context.
        Intent launchIntent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (launchIntent != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(launchIntent.getComponent());
            context.getApplicationContext().startActivity(intent);
        }
    }

    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, cookies are removed asynchronously with no callback; older versions
        // need a CookieSyncManager instance before the legacy removeAllCookie call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            CookieSyncManager.createInstance(context);
            cookieManager.removeAllCookie();
        }
    }

    public static void setSystemUiVisible(View contentView, boolean visible) {
        // Hidden mode lays content out behind the system bars, hides both bars, and uses sticky
        // immersive mode. Visible mode clears all of these flags at once.
        if(!visible) {
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static void setWindowSystemUiVisible(Window window, boolean visible) {
        // A null window is ignored, and the flags go on the decor view so they cover the whole
        // window.
        if(window == null) {
            return;
        }

        View decorView = window.getDecorView();
        setSystemUiVisible(decorView, visible);
    }

    // Allows at most two decimal places and no redundant leading zero
    public static void limitDecimalInput(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than two digits after the point are cut back to two, so "3.456" becomes
                // "3.45", with the cursor at the end. setText fires this listener again, but the
                // shortened text passes every check, so it stops there.
                if(s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                // A lone point becomes "0." with the cursor after it.
                if(s.toString().trim().equals(".")){
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                // A leading zero followed by anything but a point collapses to "0", so "05"
                // becomes "0"; "0." and "0" are left alone.
                if (s.toString().startsWith("0") && s.toString().trim().length()>1&&!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public static void showErrorToast(EventMessage eventMessage) {
        // With no exception, the server's own message is shown if it is present, and otherwise
        // nothing is shown. With an exception, the message from getErrorMessage is shown.
        if(eventMessage.getException() == null) {
            BaseResponse baseResponse = eventMessage.getValue(BaseResponse.class);
            if(baseResponse != null && !TextUtils.isEmpty(baseResponse.getMessage())) {
                ToastUtils.showShort(baseResponse.getMessage());
            }
        } else {
            ToastUtils.showShort(getErrorMessage(eventMessage.getException()));
        }
    }

    public static void syncCookie(String url, String cookie) {
        try {
            // The host is cut to start at its first dot, so "a.b.c" becomes ".b.c" and the cookie
            // applies to the parent domain. A malformed URL is logged and used unchanged.
            URL urlObj = new URL(url);
            url = urlObj.getHost();
            url = url.substring(url.indexOf("."));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);
        cookieManager.getCookie(url);
        // flush writes the in-memory cookies to persistent storage.
        cookieManager.flush();
    }

}
