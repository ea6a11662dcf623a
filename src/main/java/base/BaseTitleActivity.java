package base;

import android.os.Bundle;

import com.hyphenate.easeui.ui.StatusBarCompat;

/**
 * A BaseActivity whose layout reaches under a transparent status bar, for screens with a picture
 * header (they push their title row down by the status bar's height themselves).
 */
public abstract class BaseTitleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarCompat.transportStatus(this);
        super.onCreate(savedInstanceState);
    }
}
