package eldevik.busplus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eldevik.busplus.BaseActivity;
import eldevik.busplus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Photos full screen, one a page (extra urls: a JSON list of image URLs), such as a metro
 * station's photo or its exit maps.
 */
public class PhotoActivity extends BaseActivity {
    public List<String> urls = new ArrayList<>();
    public ViewPager viewPager;
    public TextView indexText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        String json = getIntent().getStringExtra("urls");
        if (json != null) {
            List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
            if (list != null) {
                urls = list;
            }
        }
        indexText = findViewById(R.id.textView_index);
        findViewById(R.id.imageView_close).setOnClickListener(v -> finish());
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PhotoAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        showIndex(0);
    }

    /**
     * "2 / 3" over the photos; nothing for a single photo.
     */
    public final void showIndex(int position) {
        indexText.setVisibility(urls.size() > 1 ? View.VISIBLE : View.GONE);
        indexText.setText(String.format(Locale.getDefault(), "%d / %d", position + 1, urls.size()));
    }

    public class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(PhotoActivity.this).load(urls.get(position)).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
