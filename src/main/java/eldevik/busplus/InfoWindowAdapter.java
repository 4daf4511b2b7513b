package eldevik.busplus;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The map's info window: the marker's title and snippet in the app's bubble
 * (CustomInfoWindowView), in text that reads on the bubble of the current theme.
 */
public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    public final Context context;

    public InfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = LayoutInflater.from(context).inflate(R.layout.info_window, null);
        ThemeHelper.ThemeStyle theme = ThemeHelper.getThemeStyle(context);
        TextView title = view.findViewById(R.id.textView_title);
        TextView snippet = view.findViewById(R.id.textView_snippet);
        title.setText(marker.getTitle());
        // The bubble (CustomInfoWindowView) is dark in the white theme and light in the black one.
        title.setTextColor(theme.isWhiteTheme() ? 0xFFFFFFFF : 0xDE000000);
        snippet.setText(marker.getSnippet());
        // Dimmer than the title: alpha 0xB3 is about 70% white, 0x8A about 54% black.
        snippet.setTextColor(theme.isWhiteTheme() ? 0xB3FFFFFF : 0x8A000000);
        // Hidden when the snippet is null or empty, so a title-only marker shows no blank line.
        snippet.setVisibility(TextUtils.isEmpty(marker.getSnippet()) ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map calls this only when getInfoWindow returns null, which it never does here.
        return null;
    }
}
