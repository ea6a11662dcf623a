/*
 * Launcher screen that collects recording settings from text fields and switches, then starts
 * RecordActivity with them as intent extras when the record button is pressed. initViews must run
 * after setContentView so its lookups find the inflated views, and startRecording reads those
 * fields, so it depends on initViews having run. Empty text fields fall back to fixed defaults
 * before being sent.
 */
package teltaro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.bds.gzs.app.R;

public class LauncherActivity extends Activity {
    Button recordButton;
    private EditText maxRateInput;
    private EditText outPathInput;
    private EditText pngPathInput;
    private EditText gopInput;
    private EditText widthInput;
    private EditText heightInput;
    private Switch cleverRotateSwitch;
    private Switch cameraFontSwitch;
    private Switch focusSwitch;
    private Switch zoomSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        initViews();

        recordButton = (Button)findViewById(R.id.teltaro_mini_record);
        recordButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Log.d("record", "recordStart:" + System.currentTimeMillis());
                startRecording();
            }
            
        });
    }
    
    private void initViews() {
        maxRateInput = (EditText) findViewById(R.id.edit_max_rate);
        outPathInput = (EditText) findViewById(R.id.output_path);
        gopInput = (EditText) findViewById(R.id.gop);
        pngPathInput = (EditText) findViewById(R.id.png_path);

        widthInput = (EditText) findViewById(R.id.edit_output_video_width);
        heightInput = (EditText) findViewById(R.id.edit_output_video_height);
        
        // Width and height start filled with the same values startRecording uses as defaults, so
        // an untouched form sends 360 by 640.
        widthInput.setText("360");
        heightInput.setText("640");

        cleverRotateSwitch = (Switch) findViewById(R.id.clever_rotate);
        cameraFontSwitch = (Switch) findViewById(R.id.camera_font_on);

        focusSwitch = (Switch) findViewById(R.id.focus);
        zoomSwitch = (Switch) findViewById(R.id.zoom);
    }

    private void startRecording() {
        // The receiving activity has to read each extra under exactly these key strings, such as
        // mFocus and maxBps.
        Intent intent = new Intent(this, RecordActivity.class);

        String outPathStr = outPathInput.getText().toString();
        // Only an empty string takes the default; text made of spaces is kept as given.
        String outPath = outPathStr.length() > 0 ? outPathStr : "/sdcard/out.mp4";
        intent.putExtra("outPath", outPath);

        String outPngStr = pngPathInput.getText().toString();
        String outPng = outPngStr.length() > 0 ? outPngStr : "/sdcard/out.png";
        intent.putExtra("outPng", outPng);

        String maxRateStr = maxRateInput.getText().toString();
        // With an empty field, maxBps becomes 1000; gop falls back to 125 in the same way.
        String maxRate = maxRateStr.length() > 0 ? maxRateStr : "1000";
        // Integer.parseInt throws NumberFormatException for text that is not a whole number,
        // including text with surrounding spaces. Nothing here catches it, so such input raises
        // the exception out of the click handler before startActivity is reached.
        intent.putExtra("maxBps", Integer.parseInt(maxRate));

        String gopStr = gopInput.getText().toString();
        String gop = gopStr.length() > 0 ? gopStr : "125";
        intent.putExtra("gop", Integer.parseInt(gop));

        String widthStr = widthInput.getText().toString();
        String width = widthStr.length() > 0 ? widthStr : "360";
        intent.putExtra("width", Integer.parseInt(width));

        String heightStr = heightInput.getText().toString();
        String height = heightStr.length() > 0 ? heightStr : "640";
        intent.putExtra("height", Integer.parseInt(height));

        // Switch states are read at click time, so the extras reflect the switches as they are
        // when the button is pressed.
        boolean focus = focusSwitch.isChecked();
        intent.putExtra("mFocus", focus);

        boolean zoom = zoomSwitch.isChecked();
        intent.putExtra("mZoom", zoom);

        boolean cameraFont = cameraFontSwitch.isChecked();
        intent.putExtra("cameraFont", cameraFont);

        boolean cleverRotate = cleverRotateSwitch.isChecked();
        intent.putExtra("cleverRotate", cleverRotate);

        startActivity(intent);
    }

}
