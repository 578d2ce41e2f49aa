/*
 * Turns raw accelerometer readings into a smoothed tilt signal. Each sample's x and y components
 * go into five-slot ring buffers, and the median of each buffer is handed to the registered
 * TiltListener as elevation and bank. setListening is the only switch: it registers or unregisters
 * this object with the SensorManager and empties the buffers both ways, so a restart never mixes
 * in old readings.
 */
package com.renberio.camtechfpv;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

public class AccelerateSensor implements SensorEventListener {
    public final String name = "Accelerate";
    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * Counts accelerometer events since construction. Its value modulo 5 picks the buffer slot, so
     * slots fill in the order 1, 2, 3, 4, 0 and then wrap.
     */
    public int sampleCount = 0;
    public Context context;
    public float xValues[] = new float[5];
    public float yValues[] = new float[5];
    /**
     * Optional. When it is null, samples are still buffered but nothing is reported.
     */
    public TiltListener listener = null;
    public boolean listening = false;

    public interface TiltListener {
        void onTilt(float elevationAngle, float bankAngle);
    }

    /**
     * Selection sort in place, largest first; a null array is left alone. For {0, 3, -1, 2, 5} it
     * yields {5, 3, 2, 0, -1}, so index 2 holds the median 2.
     */
    public final void sortDescending(float[] arr) {
        if (arr == null)
            return;
        for (int i = 0; i < arr.length - 1; i++) {
            int maxIndex = i;
            for (int j = i + 1; j < arr.length; j++) {
                if (arr[maxIndex] < arr[j])
                    maxIndex = j;
            }
            if (maxIndex != i) {
                float t = arr[i];
                arr[i] = arr[maxIndex];
                arr[maxIndex] = t;
            }
        }

    }

    public AccelerateSensor(Context ctx) {
        context = ctx;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null when the device has no accelerometer; setListening checks this before touching any
        // listening state.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public boolean isListening() {
        return listening;
    }

    public final void clearSamples() {
        for (int i = 0; i < 5; i++) {
            xValues[i] = 0;
            yValues[i] = 0;
        }

    }

    public void setListening(boolean on) {
        // Without a sensor the request is refused with a toast, and listening keeps its old value.
        if (accelerometer == null) {
            Toast.makeText(context, "No sensor, can not control!",
                    Toast.LENGTH_LONG).show();
            return;
        }

        listening = on;
        clearSamples();

        if (on)
            sensorManager.registerListener(this, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
        else
            sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        Sensor sensor = event.sensor;
        int type = sensor.getType();
        switch (type) {

            case Sensor.TYPE_ACCELEROMETER:
                sampleCount++;
                // values[0] and values[1] are the acceleration along the device's x and y axes in
                // m/s², gravity included, so while the device is held still they follow its tilt.
                xValues[sampleCount % 5] = values[0];
                yValues[sampleCount % 5] = values[1];
                // Sorting copies of both arrays descending puts the middle of the five values at
                // index 2, while the buffers keep their slots for the next samples. Until five
                // samples arrive, the zeros left by clearSamples take part in it.
                float[] xSorted = xValues.clone();
                float[] ySorted = yValues.clone();
                sortDescending(xSorted);
                sortDescending(ySorted);
                // 取最近五个采样的中值
                if (listener != null)
                    listener.onTilt(xSorted[2], ySorted[2]);

                break;

            default:
                break;

        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
