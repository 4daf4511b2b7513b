/*
 * Steps through the reminder guide: the pager's page number chooses which of the three tap marks
 * shows and which text and button label go with it. The button moves on a page and closes on the
 * last, and the search button goes back to the main screen.
 */
package eldevik.busplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import eldevik.busplus.Analytics2;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.NotificationIntroBinding;
import eldevik.busplus.R;

/**
 * How to add an arrival reminder, in three steps over a phone picture: long-press a stop, choose
 * the minutes, get the push. Each step shows its tap mark and text; the transparent pager gives the
 * swipes. "Find a route" goes to the main screen.
 */
public class NotificationIntroActivity extends BaseActivity {
    /**
     * One text per step; its length also gives the number of pages.
     */
    public static final int[] TEXTS = {R.string.notification_intro_content1, R.string.notification_intro_content2,
            R.string.notification_intro_content3};

    public NotificationIntroBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = NotificationIntroBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.notification_intro_title);

        // The empty pages from IntroPagerAdapter only give the swipes; the picture stays under the
        // pager.
        binding.viewPager.setAdapter(new IntroActivity.IntroPagerAdapter(TEXTS.length));
        binding.indicator.setupWithViewPager(binding.viewPager);
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showStep(position);
            }
        });
        binding.button.setOnClickListener(v -> {
            int current = binding.viewPager.getCurrentItem();
            // On the last step the button closes the guide.
            if (current < TEXTS.length - 1) {
                binding.viewPager.setCurrentItem(current + 1, true);
            } else {
                finish();
            }
        });
        binding.buttonSearch.setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings back an existing main screen below, dropping the
            // screens above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        });
        // onPageSelected is not called for the first page, so step 0 is shown here.
        showStep(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics2.logScreen(this, "Notification Intro Screen");
    }

    public final void showStep(int position) {
        // Three marks for three steps: a position past 2 shows no mark.
        binding.imageViewClick1.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        binding.imageViewClick2.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        binding.imageViewClick3.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
        // position must be below TEXTS.length.
        binding.textView.setText(TEXTS[position]);
        binding.button.setText(position == TEXTS.length - 1 ? R.string.intro_start : R.string.intro_next);
    }
}
