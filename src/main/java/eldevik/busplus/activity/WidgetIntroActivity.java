package eldevik.busplus.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import eldevik.busplus.Analytics2;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.R;
import eldevik.busplus.ThemeHelper;

/**
 * How to put the bus widget on the home screen, for launchers that can't pin it from the app
 * (activity_widget_intro).
 */
public class WidgetIntroActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_intro);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.widget_intro_title);
        }
        ThemeHelper.ThemeStyle theme = ThemeHelper.getThemeStyle(this);
        findViewById(R.id.layout_main).setBackgroundColor(theme.getPrimaryDark());
        ((TextView) findViewById(R.id.content)).setTextColor(theme.getWindowBackground());
        Analytics2.logScreen(this, "Widget Intro Screen");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
