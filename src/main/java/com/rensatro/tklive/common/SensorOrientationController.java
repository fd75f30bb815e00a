/*
 * Keeps an activity's requested screen orientation in step with how the device is held, using
 * accelerometer and magnetometer readings. Each sensor event stores the latest values and triggers
 * a recompute. When a magnetometer exists the decision uses pitch and roll angles; otherwise it
 * uses the raw accelerometer axes. Both paths share the isLandscape flag, which the constructor
 * seeds from the activity's current request and which lockLandscape and lockPortrait also set. A
 * manual lock therefore lasts only until the next reading that falls inside a decision band.
 */
package com.rensatro.tklive.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorOrientationController implements SensorEventListener {
    private final Activity activity;
    /**
     * Records whether the last orientation requested here, or found at construction, was a
     * landscape one; the update methods check it to avoid repeating a request.
     */
    private boolean isLandscape;
    // 原始传感器数据
    private float[] gravity = new float[3];
    /**
     * Both arrays start as zeros and are later replaced by the values array of the latest event of
     * each type rather than copied into.
     */
    private float[] geomagnetic = new float[3];
    // 传感器
    private Sensor[] sensors;

    public SensorOrientationController(Activity activity) {
        this.activity = activity;
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Index 0 is the accelerometer and index 1 the magnetometer, and either may be null on
            // a device without it; updateOrientation takes the accelerometer-only path when index
            // 1 is null.
            sensors = new Sensor[]{sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)};
        }
        int requestedOrientation = activity.getRequestedOrientation();
        isLandscape = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    /**
     * Works on raw accelerometer axes in m/s², where about 9.8 means that axis points straight up.
     * Y in (4, 10), held upright, gives sensor portrait, and y in (-10, -4) gives portrait. Y in
     * (-2, 2] gives landscape when x is negative and sensor landscape when x is positive. A
     * reading between the bands, such as y = 3, matches nothing and leaves the orientation
     * unchanged, so tilting near a band edge does not toggle it.
     */
    private void updateFromGravity(float[] gravity) {
        int requestedOrientation = activity.getRequestedOrientation();
        // 根据加速度数据判断屏幕方向
        if (-2 < gravity[1] && gravity[1] <= 2 && gravity[0] < 0) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !isLandscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isLandscape = true;
            }
        } else if (4 < gravity[1] && gravity[1] < 10) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || isLandscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                isLandscape = false;
            }
        } else if (-10 < gravity[1] && gravity[1] < -4) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || isLandscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isLandscape = false;
            }
        } else if (-2 < gravity[1] && gravity[1] <= 2 && gravity[0] > 0) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || !isLandscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                isLandscape = true;
            }
        }
    }

    /**
     * The angles are converted to degrees in place, and pitch from getOrientation then lies in -90
     * to 90. Pitch in (40, 90) requests reverse portrait and pitch in (-90, -40) requests
     * portrait. A nearly level pitch in (-10, 10] requests landscape for roll below -40 and
     * reverse landscape for roll above 40. For example, pitch 0 with roll -60 gives landscape,
     * while pitch 25 matches no band and changes nothing.
     */
    private void updateFromAngles(float[] orientationAngles) {
        // 弧度转换为角度
        orientationAngles[0] = (float) Math.toDegrees(orientationAngles[0]);  // 绕z轴（azimuth）旋转角度
        orientationAngles[1] = (float) Math.toDegrees(orientationAngles[1]);  // 绕x轴（pitch）旋转角度
        orientationAngles[2] = (float) Math.toDegrees(orientationAngles[2]);  // 绕y轴（roll）旋转角度

        int requestedOrientation = activity.getRequestedOrientation();

        // 根据俯仰角和横滚角判断屏幕方向
        if (-10 < orientationAngles[1] && orientationAngles[1] <= 10 && orientationAngles[2] < -40) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || !isLandscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isLandscape = true;
            }
        } else if (40 < orientationAngles[1] && orientationAngles[1] < 90) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || isLandscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                isLandscape = false;
            }
        } else if (-90 < orientationAngles[1] && orientationAngles[1] < -40) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || isLandscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isLandscape = false;
            }
        } else if (-10 < orientationAngles[1] && orientationAngles[1] <= 10 && orientationAngles[2] > 40) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || !isLandscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                isLandscape = true;
            }
        }
    }

    /**
     * The matrix is built from whatever the two arrays hold, and the angles are used only when a
     * magnetometer exists; with no SensorManager, sensors is null and nothing is updated.
     */
    private void updateOrientation() {
        float rotationMatrix[] = new float[9];
        float orientationAngles[] = new float[3];
        // 获取旋转矩阵
        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);

        // 获取翻转角度
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        if(sensors != null){
            if (sensors[1] == null) {
                updateFromGravity(gravity);
            } else {
                updateFromAngles(orientationAngles);
            }
        }
    }

    public void lockLandscape() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isLandscape = true;
    }

    public void lockPortrait() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isLandscape = false;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                gravity = event.values;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = event.values;
                break;
        }
        updateOrientation();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
