/*
 * Binds the views of the activity_intro layout to typed final fields, so callers reach them
 * without repeated lookups. Callers get an instance through inflate, which inflates the layout and
 * hands its root to bind, or by calling bind directly on a root that is already inflated. bind
 * looks up each view by ID in a fixed order and stops at the first required view that is absent,
 * throwing with that ID's resource name. Otherwise it passes all the views to the constructor in
 * parameter order.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;

import eldevik.busplus.libs.CircularIndicator;
import eldevik.busplus.libs.RoundImageView;
import eldevik.busplus.libs.view.TaiwanView;

/**
 * Every field is final and set once by the constructor, so a binding reflects the view tree as it
 * stood when bind ran.
 */
public final class IntroBinding {
  /**
   * Holds the view handed to bind, cast to this type; it is also what getRoot returns.
   */
  @NonNull
  @SuppressWarnings("NullableProblems")
  public final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final RoundImageView blackImage;

  @NonNull
  public final ImageView click1Image;

  @NonNull
  public final ImageView click2Image;

  @NonNull
  public final ImageView click3Image;

  @NonNull
  public final ImageView favoriteImage;

  @NonNull
  public final ImageView homeCellImage;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView pixelImage;

  /**
   * May be null, because bind does not require imageView_pixel2 to exist.
   */
  @Nullable
  public final ImageView pixel2Image;

  /**
   * Comes from the same ID on the same tree as pixel2Image, so it is null exactly when pixel2Image
   * is and otherwise holds the same view.
   */
  @Nullable
  public final ImageView pixel2ImageDup;

  @NonNull
  public final ImageView pixel3Image;

  @NonNull
  public final ImageView screenImage;

  @NonNull
  public final ImageView screen2Image;

  @NonNull
  public final ImageView star1Image;

  @NonNull
  public final ImageView star2Image;

  @NonNull
  public final ImageView star3Image;

  @NonNull
  public final ImageView star4Image;

  @NonNull
  public final ImageView star5Image;

  @NonNull
  public final ImageView timelineCellImage;

  @NonNull
  public final RoundImageView whiteImage;

  @NonNull
  public final CircularIndicator circularIndicator;

  @NonNull
  public final TaiwanView taiwanView;

  @NonNull
  public final FrameLayout viewContainer;

  @NonNull
  public final TextView viewHome;

  @NonNull
  public final LinearLayout page1Layout;

  @NonNull
  public final ConstraintLayout page2Layout;

  @NonNull
  public final FrameLayout page3Layout;

  @NonNull
  public final FrameLayout page4Layout;

  @NonNull
  public final FrameLayout page5Layout;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Typed as a plain View, so a view of any class under view_reveal satisfies bind.
   */
  @NonNull
  public final View revealView;

  /**
   * Parameters are positional and many share the ImageView type, so bind must pass them in exactly
   * this order; a swap would still compile and bind the wrong views.
   */
  public IntroBinding(@NonNull CoordinatorLayout rootView, @NonNull MaterialButton button,
      @NonNull RoundImageView blackImage, @NonNull ImageView click1Image,
      @NonNull ImageView click2Image, @NonNull ImageView click3Image,
      @NonNull ImageView favoriteImage, @NonNull ImageView homeCellImage,
      @NonNull ImageView iconImage, @NonNull ImageView pixelImage,
      @Nullable ImageView pixel2Image, @Nullable ImageView pixel2ImageDup,
      @NonNull ImageView pixel3Image, @NonNull ImageView screenImage,
      @NonNull ImageView screen2Image, @NonNull ImageView star1Image,
      @NonNull ImageView star2Image, @NonNull ImageView star3Image,
      @NonNull ImageView star4Image, @NonNull ImageView star5Image,
      @NonNull ImageView timelineCellImage, @NonNull RoundImageView whiteImage,
      @NonNull CircularIndicator circularIndicator, @NonNull TaiwanView taiwanView,
      @NonNull FrameLayout viewContainer, @NonNull TextView viewHome,
      @NonNull LinearLayout page1Layout, @NonNull ConstraintLayout page2Layout,
      @NonNull FrameLayout page3Layout, @NonNull FrameLayout page4Layout,
      @NonNull FrameLayout page5Layout, @NonNull ViewPager viewPager, @NonNull View revealView) {
    this.rootView = rootView;
    this.button = button;
    this.blackImage = blackImage;
    this.click1Image = click1Image;
    this.click2Image = click2Image;
    this.click3Image = click3Image;
    this.favoriteImage = favoriteImage;
    this.homeCellImage = homeCellImage;
    this.iconImage = iconImage;
    this.pixelImage = pixelImage;
    this.pixel2Image = pixel2Image;
    this.pixel2ImageDup = pixel2ImageDup;
    this.pixel3Image = pixel3Image;
    this.screenImage = screenImage;
    this.screen2Image = screen2Image;
    this.star1Image = star1Image;
    this.star2Image = star2Image;
    this.star3Image = star3Image;
    this.star4Image = star4Image;
    this.star5Image = star5Image;
    this.timelineCellImage = timelineCellImage;
    this.whiteImage = whiteImage;
    this.circularIndicator = circularIndicator;
    this.taiwanView = taiwanView;
    this.viewContainer = viewContainer;
    this.viewHome = viewHome;
    this.page1Layout = page1Layout;
    this.page2Layout = page2Layout;
    this.page3Layout = page3Layout;
    this.page4Layout = page4Layout;
    this.page5Layout = page5Layout;
    this.viewPager = viewPager;
    this.revealView = revealView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches nothing, so the root gets no layout params built for a
   * container.
   */
  @NonNull
  public static IntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true needs a non-null parent, because addView is then called on it.
   */
  @NonNull
  public static IntroBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that parent
    // while leaving the attach step to the code below, so the returned view is the layout root
    // rather than the parent.
    View root = inflater.inflate(R.layout.activity_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the layout's CoordinatorLayout; any other type fails the cast in the return
   * below with a ClassCastException, and only after every lookup has succeeded.
   */
  @NonNull
  public static IntroBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup under way, so after a break it names the view that was missing.
    int id;
    // Each required lookup breaks out of this block on null; only a full pass reaches the return
    // inside it.
    missingId: {
      id = R.id.button;
      // findViewById is generic, so a view of the wrong class under this ID fails here with a
      // ClassCastException instead of returning null.
      MaterialButton button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.imageView_black;
      RoundImageView blackImage = rootView.findViewById(id);
      if (blackImage == null) {
        break missingId;
      }

      id = R.id.imageView_click1;
      ImageView click1Image = rootView.findViewById(id);
      if (click1Image == null) {
        break missingId;
      }

      id = R.id.imageView_click2;
      ImageView click2Image = rootView.findViewById(id);
      if (click2Image == null) {
        break missingId;
      }

      id = R.id.imageView_click3;
      ImageView click3Image = rootView.findViewById(id);
      if (click3Image == null) {
        break missingId;
      }

      id = R.id.imageView_favorite;
      ImageView favoriteImage = rootView.findViewById(id);
      if (favoriteImage == null) {
        break missingId;
      }

      id = R.id.imageView_home_cell;
      ImageView homeCellImage = rootView.findViewById(id);
      if (homeCellImage == null) {
        break missingId;
      }

      id = R.id.imageView_icon;
      ImageView iconImage = rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.imageView_pixel;
      ImageView pixelImage = rootView.findViewById(id);
      if (pixelImage == null) {
        break missingId;
      }

      // imageView_pixel2 is looked up twice and is not required to be present
      ImageView pixel2Image = rootView.findViewById(R.id.imageView_pixel2);
      // Neither pixel2 lookup updates id, which does no harm because neither of them can break out
      // of the block.
      ImageView pixel2ImageDup = rootView.findViewById(R.id.imageView_pixel2);

      // Required lookups resume in the same pattern: set id, look the view up, break on null.
      id = R.id.imageView_pixel3;
      ImageView pixel3Image = rootView.findViewById(id);
      if (pixel3Image == null) {
        break missingId;
      }

      id = R.id.imageView_screen;
      ImageView screenImage = rootView.findViewById(id);
      if (screenImage == null) {
        break missingId;
      }

      id = R.id.imageView_screen2;
      ImageView screen2Image = rootView.findViewById(id);
      if (screen2Image == null) {
        break missingId;
      }

      id = R.id.imageView_star1;
      ImageView star1Image = rootView.findViewById(id);
      if (star1Image == null) {
        break missingId;
      }

      id = R.id.imageView_star2;
      ImageView star2Image = rootView.findViewById(id);
      if (star2Image == null) {
        break missingId;
      }

      id = R.id.imageView_star3;
      ImageView star3Image = rootView.findViewById(id);
      if (star3Image == null) {
        break missingId;
      }

      id = R.id.imageView_star4;
      ImageView star4Image = rootView.findViewById(id);
      if (star4Image == null) {
        break missingId;
      }

      id = R.id.imageView_star5;
      ImageView star5Image = rootView.findViewById(id);
      if (star5Image == null) {
        break missingId;
      }

      id = R.id.imageView_timeline_cell;
      ImageView timelineCellImage = rootView.findViewById(id);
      if (timelineCellImage == null) {
        break missingId;
      }

      id = R.id.imageView_white;
      RoundImageView whiteImage = rootView.findViewById(id);
      if (whiteImage == null) {
        break missingId;
      }

      id = R.id.indicator;
      CircularIndicator circularIndicator = rootView.findViewById(id);
      if (circularIndicator == null) {
        break missingId;
      }

      id = R.id.taiwanView;
      TaiwanView taiwanView = rootView.findViewById(id);
      if (taiwanView == null) {
        break missingId;
      }

      id = R.id.view_container;
      FrameLayout viewContainer = rootView.findViewById(id);
      if (viewContainer == null) {
        break missingId;
      }

      id = R.id.view_home;
      TextView viewHome = rootView.findViewById(id);
      if (viewHome == null) {
        break missingId;
      }

      id = R.id.view_page1;
      LinearLayout page1Layout = rootView.findViewById(id);
      if (page1Layout == null) {
        break missingId;
      }

      id = R.id.view_page2;
      ConstraintLayout page2Layout = rootView.findViewById(id);
      if (page2Layout == null) {
        break missingId;
      }

      id = R.id.view_page3;
      FrameLayout page3Layout = rootView.findViewById(id);
      if (page3Layout == null) {
        break missingId;
      }

      id = R.id.view_page4;
      FrameLayout page4Layout = rootView.findViewById(id);
      if (page4Layout == null) {
        break missingId;
      }

      id = R.id.view_page5;
      FrameLayout page5Layout = rootView.findViewById(id);
      if (page5Layout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // Last required lookup; reaching the return below means every required view was found.
      id = R.id.view_reveal;
      View revealView = rootView.findViewById(id);
      if (revealView == null) {
        break missingId;
      }

      return new IntroBinding((CoordinatorLayout) rootView, button, blackImage, click1Image,
          click2Image, click3Image, favoriteImage, homeCellImage, iconImage, pixelImage, pixel2Image,
          pixel2ImageDup, pixel3Image, screenImage, screen2Image, star1Image, star2Image, star3Image,
          star4Image, star5Image, timelineCellImage, whiteImage, circularIndicator, taiwanView,
          viewContainer, viewHome, page1Layout, page2Layout, page3Layout, page4Layout, page5Layout,
          viewPager, revealView);
    }
    // Reached only through a break; getResourceName turns the saved numeric id into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // This exception means the inflated layout lacks a required ID, not that an argument was null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
