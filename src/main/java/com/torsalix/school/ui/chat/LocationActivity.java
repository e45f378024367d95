/*
 * Builds a small screen in code with a text field and a send button. It reads the GPS provider's
 * last known fix once in onCreate and asks for no new fix. On send, it draws the typed text and
 * the coordinates onto a 260×173 PNG in the temp photo folder and returns that picture's path and
 * size together with the text and the coordinates. If the file cannot be written, no result is set
 * and the screen stays open.
 */
package com.torsalix.school.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torsalix.school.app.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks the device's last known location to send: the user names the place, and the result
 * carries "jwd" (longitude,latitude), "desc", and "path", "width", "height" of a small picture
 * of the place that stands for the map snapshot (no map service here).
 */
public class LocationActivity extends Activity {

    static final int WIDTH = 260, HEIGHT = 173;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // A missing location permission throws SecurityException; location then stays null and
            // jwd becomes "".
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        final String jwd = location == null ? "" : location.getLongitude() + "," + location.getLatitude();
        final EditText descView = new EditText(this);
        // The coordinates appear only as a hint; desc holds just what the user typed and can be
        // empty.
        descView.setHint(jwd);
        Button sendButton = new Button(this);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = descView.getText().toString();
                // The name is appended straight to getTempPhotoDir()'s string, with no separator
                // added, and the timestamp keeps each send's file distinct.
                File file = new File(AppConfig.getTempPhotoDir() + "location_" + System.currentTimeMillis() + ".png");
                Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.rgb(200, 230, 200));
                Paint paint = new Paint();
                paint.setTextSize(16);
                // HEIGHT / 2 is integer division, so the text baselines are at y 86 and 106.
                canvas.drawText(desc, 10, HEIGHT / 2, paint);
                canvas.drawText(jwd, 10, HEIGHT / 2 + 20, paint);
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning here skips setResult and finish, so the screen stays open.
                    return;
                }
                Intent data = new Intent();
                data.putExtra("jwd", jwd);
                data.putExtra("desc", desc);
                data.putExtra("path", file.getPath());
                // The width and height sent back are the drawn picture's fixed 260 and 173.
                data.putExtra("width", WIDTH);
                data.putExtra("height", HEIGHT);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(descView);
        layout.addView(sendButton);
        setContentView(layout);
    }
}
