/*
 * Builds a feedback screen with one button that opens a mail chooser, pre-filled with a recipient,
 * a subject naming the app and a body that ends in a device report. The click handler calls
 * getDeviceInfo, which calls getScreenSize to measure the physical display, so the report is
 * gathered fresh on every click rather than once at creation. onResume rewrites the toolbar title
 * each time the screen comes back to the front.
 */
package com.renvotra.boboiboy.activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.subs.ToolbarActivity;

public class ActivityBantuan extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bantuan);

        findViewById(R.id.bFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with a text/plain type lets any app that accepts plain text appear
                // in the chooser, not only mail clients.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                String to[] = {"feedback@mail.example"};
                // EXTRA_EMAIL takes a String array, so even a single recipient goes into an array.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                // the mail subject
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on: " + getResources().getString(R.string.app_name) + " - VERSION_NAME:2.7.0 - VERSION_CODE:16");

                // The leading blank lines leave room above the report for the user's own message.
                String contentToAppend = "\n\n\nDevice info:" + getDeviceInfo();
                emailIntent.putExtra(Intent.EXTRA_TEXT, contentToAppend);

                // If starting the chooser throws, the trace is printed and nothing is shown to the
                // user.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Email via..."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The toolbar field is inherited, and the title view is looked up inside it and set again
        // on every resume.
        TextView title = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        title.setVisibility(View.VISIBLE);
        title.setText("BANTUAN");
    }

    /**
     * Concatenates one tab-indented line per build property. Any exception discards the partial
     * text and returns an empty string, so the mail then carries only the "Device info:" header.
     */
    private String getDeviceInfo() {
        String result = "";
        try {
            result = "\n\t OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
            result += "\n\t OS API Level: " + android.os.Build.VERSION.SDK_INT;
            result += "\n\t Device: " + android.os.Build.DEVICE;
            result += "\n\t Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
            result += "\n\t RELEASE: " + android.os.Build.VERSION.RELEASE;
            result += "\n\t BRAND: " + android.os.Build.BRAND;
            result += "\n\t DISPLAY: " + android.os.Build.DISPLAY;
            result += "\n\t DISPLAY SIZE: " + getScreenSize();
            result += "\n\t CPU_ABI: " + android.os.Build.CPU_ABI;
            result += "\n\t CPU_ABI2: " + android.os.Build.CPU_ABI2;
            result += "\n\t UNKNOWN: " + android.os.Build.UNKNOWN;
            result += "\n\t HARDWARE: " + android.os.Build.HARDWARE;
            result += "\n\t Build ID: " + android.os.Build.ID;
            result += "\n\t MANUFACTURER: " + android.os.Build.MANUFACTURER;
            result += "\n\t SERIAL: " + android.os.Build.SERIAL;
            result += "\n\t USER: " + android.os.Build.USER;
            result += "\n\t HOST: " + android.os.Build.HOST;
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Returns the diagonal in inches as a decimal followed by a double-quote mark. It starts from
     * the getMetrics pixel sizes and replaces them with the full panel size where a lookup
     * succeeds.
     */
    private String getScreenSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;

        // On API 14 to 16 the raw size is read through reflection on getRawWidth and getRawHeight;
        // if either call fails, the getMetrics values stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        }
        // From API 17, getRealSize fills the Point; a failure likewise keeps the earlier values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                widthPixels = realSize.x;
                heightPixels = realSize.y;
            } catch (Exception ignored) {
            }
        }

        // Only the dpi values from this second lookup are used; the pixel counts come from the
        // steps above.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Example: 1080 by 1920 pixels at 400 dpi on both axes gives 2.7 and 4.8 inches, squares
        // of 7.29 and 23.04, and a diagonal of about 5.51.
        double x = Math.pow(widthPixels / dm.xdpi, 2);
        double y = Math.pow(heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// Find out (sqrt) length of hypotenuse

        return "" + screenInches + "\"";
    }

}
