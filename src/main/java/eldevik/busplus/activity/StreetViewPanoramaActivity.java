/*
 * Shows a Street View panorama at the latitude and longitude passed in the intent. onCreate reads
 * the extras and finds the fragment before setupPanorama, whose asynchronous callback uses both.
 */
package eldevik.busplus.activity;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

import eldevik.busplus.ActivityBootstrap;
import eldevik.busplus.Analytics2;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.R;
import androidx.core.view.ViewCompat;

public class StreetViewPanoramaActivity extends BaseActivity {

    public StreetViewPanoramaFragment streetViewFragment;

    public double latitude;
    public double longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view_panorama);
        readIntentExtras();
        initFragment();
        ActivityBootstrap.setup(this);

        setupPanorama(savedInstanceState);
    }

    /**
     * The initial position is applied only when savedInstanceState is null, so a recreated
     * activity does not reset the view.
     */
    public final void setupPanorama(final Bundle savedInstanceState) {
        Analytics2.logScreen(this, "Street View Panorama Screen");
        streetViewFragment.getStreetViewPanoramaAsync(panorama -> {
            if (savedInstanceState == null) {
                panorama.setPosition(new LatLng(latitude, longitude));
            }
        });
        View viewContainer = findViewById(R.id.view_container);
        // Consumes the system window insets on the container so they are not passed further down.
        ViewCompat.setOnApplyWindowInsetsListener(viewContainer, (v, insets) -> insets.consumeSystemWindowInsets());
    }

    public final void initFragment() {
        streetViewFragment = (StreetViewPanoramaFragment) getFragmentManager().findFragmentById(R.id.fragment);
    }

    public final void readIntentExtras() {
        // Missing extras default to 0, so the panorama opens at coordinates 0,0.
        latitude = getIntent().getDoubleExtra("lat", 0);
        longitude = getIntent().getDoubleExtra("lng", 0);
    }
}
