package eldevik.busplus.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import eldevik.busplus.Analytics2;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.IntroBinding;
import eldevik.busplus.R;

import java.util.Arrays;
import java.util.List;

/**
 * The intro shown at the first start and from the drawer: five pages, stacked in one layout, that
 * fade into each other as the transparent pager over them is swiped. Next walks the pages; the
 * last page's button and skip close the intro behind a reveal.
 */
public class IntroActivity extends BaseActivity {
    public IntroBinding binding;
    public List<View> pages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = IntroBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        pages = Arrays.asList(binding.page1Layout, binding.page2Layout, binding.page3Layout,
                binding.page4Layout, binding.page5Layout);
        // The pager gets as many blank pages as there are stacked layouts, so a pager position is
        // also an index into pages.
        binding.viewPager.setAdapter(new IntroPagerAdapter(pages.size()));
        binding.circularIndicator.setupWithViewPager(binding.viewPager);
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Every scroll frame sets the fade. For example, from page 2 a quarter of the way
                // to page 3 shows page 2 at 0.75 and page 3 at 0.25.
                showPages(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // a smooth scroll moves the pages on from here
                showPages(position, 0);
                binding.button.setText(position == pages.size() - 1 ? R.string.intro_start : R.string.intro_next);
            }
        });
        binding.button.setOnClickListener(this::onNextClick);
        binding.viewHome.setOnClickListener(this::onSkipClick);
        // No scroll event comes before the first swipe, so the first page is shown here and the
        // other four are hidden.
        showPages(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics2.logScreen(this, "Intro Screen");
    }

    /**
     * The page at position shows as much as the pager has not yet scrolled past it, the next one the
     * rest; the others are hidden.
     */
    public final void showPages(int position, float offset) {
        for (int i = 0; i < pages.size(); i++) {
            // Only the current page and the one after it can be above 0. At position 4 (the last
            // page), position + 1 is not an index, so only page 5 shows.
            float alpha = i == position ? 1 - offset : (i == position + 1 ? offset : 0);
            pages.get(i).setAlpha(alpha);
            // A page at 0 is INVISIBLE rather than GONE, so it keeps its place in the stacked
            // layout.
            pages.get(i).setVisibility(alpha > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void onNextClick(View v) {
        int current = binding.viewPager.getCurrentItem();
        if (current < pages.size() - 1) {
            // A smooth scroll sends onPageScrolled frames, so a tap on Next fades the pages like a
            // swipe.
            binding.viewPager.setCurrentItem(current + 1, true);
        } else {
            Analytics2.logAction(this, "intro", "start");
            close(v);
        }
    }

    private void onSkipClick(View v) {
        Analytics2.logAction(this, "intro", "skip at page " + binding.viewPager.getCurrentItem());
        close(v);
    }

    /**
     * The reveal grows from the tapped view over the screen, then the intro ends.
     */
    public final void close(View from) {
        View reveal = binding.revealView;
        // This is the middle of the tapped view, taken from its bounds in its parent.
        int x = (from.getLeft() + from.getRight()) / 2;
        int y = (from.getTop() + from.getBottom()) / 2;
        Animator animator = ViewAnimationUtils.createCircularReveal(reveal, x, y, 0,
                (float) Math.hypot(reveal.getWidth(), reveal.getHeight()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The activity finishes only once the reveal fully covers the screen.
                finish();
            }
        });
        // The reveal stays hidden until now, so it only appears when the animation starts.
        reveal.setVisibility(View.VISIBLE);
        animator.start();
    }

    /**
     * Empty pages: the pager only gives the swipes, the pages' views lie under it.
     */
    public static class IntroPagerAdapter extends PagerAdapter {
        public final int count;

        public IntroPagerAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each pager page is an empty view. It is added here and removed in destroyItem, and
            // isViewFromObject matches it by identity.
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
