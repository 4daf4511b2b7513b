/*
 * View binding for the activity_subscribe layout: it keeps one final reference per required child
 * view plus the CoordinatorLayout root, so callers use fields instead of repeated findViewById
 * calls. Both inflate overloads build the hierarchy and pass it to bind. bind looks up 54 IDs in a
 * fixed order and either builds the binding from the found views or, at the first missing one,
 * throws a NullPointerException naming that resource. A binding made by bind therefore has every
 * field set.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

import eldevik.busplus.libs.SVGradientView;

public final class SubscribeBinding {
  /**
   * Found under R.id.app_bar; each field below is filled from the ID whose name matches it.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialButton button;

  /**
   * The month and year containers come in two sets, the plain names and those ending in 2, each
   * bound to its own ID such as button_month and button_month2.
   */
  @NonNull
  public final FrameLayout buttonMonth;

  @NonNull
  public final FrameLayout buttonMonth2;

  @NonNull
  public final FrameLayout buttonYear;

  @NonNull
  public final FrameLayout buttonYear2;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageViewHeader;

  @NonNull
  public final ImageView imageViewHeaderBg;

  /**
   * The single ScrollView in the layout, found under R.id.scrollView.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Space spaceRight;

  @NonNull
  public final Space spaceRight2;

  @NonNull
  public final Space spaceTop;

  @NonNull
  public final Space spaceTop2;

  /**
   * Three views of the project's SVGradientView class, bound to svgView_1, svgView_2 and
   * svgView_3.
   */
  @NonNull
  public final SVGradientView svgView1;

  @NonNull
  public final SVGradientView svgView2;

  @NonNull
  public final SVGradientView svgView3;

  /**
   * The order textView1, textView10, textView2 follows string sorting of the IDs textView_1,
   * textView_10, textView_2, the same order bind uses.
   */
  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView textViewContentMonth;

  @NonNull
  public final TextView textViewContentMonth2;

  @NonNull
  public final TextView textViewContentYear;

  @NonNull
  public final TextView textViewContentYear2;

  @NonNull
  public final TextView textViewHeader;

  @NonNull
  public final TextView textViewPricingMonth;

  @NonNull
  public final TextView textViewPricingMonth2;

  /**
   * Shadow text views exist for the month price in both sets; there is no year counterpart.
   */
  @NonNull
  public final TextView textViewPricingMonthShadow;

  @NonNull
  public final TextView textViewPricingMonthShadow2;

  @NonNull
  public final TextView textViewPricingYear;

  @NonNull
  public final TextView textViewPricingYear2;

  @NonNull
  public final TextView textViewTitleMonth;

  @NonNull
  public final TextView textViewTitleMonth2;

  @NonNull
  public final TextView textViewTitleYear;

  @NonNull
  public final TextView textViewTitleYear2;

  @NonNull
  public final TextView textViewVip;

  @NonNull
  public final TextView textViewVip2;

  @NonNull
  public final TextView textViewVipAgreement;

  @NonNull
  public final TextView textViewVipAgreement2;

  /**
   * This is the androidx Toolbar, not android.widget.Toolbar, so the layout must declare the same
   * class.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Typed only as View, so any view class under these IDs is accepted and only View methods are
   * available without a cast.
   */
  @NonNull
  public final View view;

  @NonNull
  public final View view2;

  @NonNull
  public final View viewMonth2;

  /**
   * Both promotion fields are ImageViews, matching the ImageView lookups in bind.
   */
  @NonNull
  public final ImageView viewPromotion;

  @NonNull
  public final ImageView viewPromotion2;

  @NonNull
  public final View viewYear2;

  /**
   * Stores each argument unchanged in the field of the same name. It checks nothing itself; the
   * non-null guarantee comes from bind, which calls it only after all lookups succeed.
   */
  public SubscribeBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull MaterialButton button, @NonNull FrameLayout buttonMonth,
      @NonNull FrameLayout buttonMonth2, @NonNull FrameLayout buttonYear,
      @NonNull FrameLayout buttonYear2, @NonNull ImageView imageView,
      @NonNull ImageView imageViewHeader, @NonNull ImageView imageViewHeaderBg,
      @NonNull ScrollView scrollView, @NonNull Space spaceRight, @NonNull Space spaceRight2,
      @NonNull Space spaceTop, @NonNull Space spaceTop2, @NonNull SVGradientView svgView1,
      @NonNull SVGradientView svgView2, @NonNull SVGradientView svgView3,
      @NonNull TextView textView, @NonNull TextView textView1, @NonNull TextView textView10,
      @NonNull TextView textView2, @NonNull TextView textView3, @NonNull TextView textView4,
      @NonNull TextView textView5, @NonNull TextView textView6, @NonNull TextView textView7,
      @NonNull TextView textView8, @NonNull TextView textView9,
      @NonNull TextView textViewContentMonth, @NonNull TextView textViewContentMonth2,
      @NonNull TextView textViewContentYear, @NonNull TextView textViewContentYear2,
      @NonNull TextView textViewHeader, @NonNull TextView textViewPricingMonth,
      @NonNull TextView textViewPricingMonth2, @NonNull TextView textViewPricingMonthShadow,
      @NonNull TextView textViewPricingMonthShadow2, @NonNull TextView textViewPricingYear,
      @NonNull TextView textViewPricingYear2, @NonNull TextView textViewTitleMonth,
      @NonNull TextView textViewTitleMonth2, @NonNull TextView textViewTitleYear,
      @NonNull TextView textViewTitleYear2, @NonNull TextView textViewVip,
      @NonNull TextView textViewVip2, @NonNull TextView textViewVipAgreement,
      @NonNull TextView textViewVipAgreement2, @NonNull Toolbar toolbar, @NonNull View view,
      @NonNull View view2, @NonNull View viewMonth2, @NonNull ImageView viewPromotion,
      @NonNull ImageView viewPromotion2, @NonNull View viewYear2) {
    // root is assigned here although its field is declared after the constructor; Java allows
    // field declarations anywhere in the class body.
    this.root = rootView;
    this.appBar = appBar;
    this.button = button;
    this.buttonMonth = buttonMonth;
    this.buttonMonth2 = buttonMonth2;
    this.buttonYear = buttonYear;
    this.buttonYear2 = buttonYear2;
    this.imageView = imageView;
    this.imageViewHeader = imageViewHeader;
    this.imageViewHeaderBg = imageViewHeaderBg;
    this.scrollView = scrollView;
    this.spaceRight = spaceRight;
    this.spaceRight2 = spaceRight2;
    this.spaceTop = spaceTop;
    this.spaceTop2 = spaceTop2;
    this.svgView1 = svgView1;
    this.svgView2 = svgView2;
    this.svgView3 = svgView3;
    this.textView = textView;
    this.textView1 = textView1;
    this.textView10 = textView10;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.textViewContentMonth = textViewContentMonth;
    this.textViewContentMonth2 = textViewContentMonth2;
    this.textViewContentYear = textViewContentYear;
    this.textViewContentYear2 = textViewContentYear2;
    this.textViewHeader = textViewHeader;
    this.textViewPricingMonth = textViewPricingMonth;
    this.textViewPricingMonth2 = textViewPricingMonth2;
    this.textViewPricingMonthShadow = textViewPricingMonthShadow;
    this.textViewPricingMonthShadow2 = textViewPricingMonthShadow2;
    this.textViewPricingYear = textViewPricingYear;
    this.textViewPricingYear2 = textViewPricingYear2;
    this.textViewTitleMonth = textViewTitleMonth;
    this.textViewTitleMonth2 = textViewTitleMonth2;
    this.textViewTitleYear = textViewTitleYear;
    this.textViewTitleYear2 = textViewTitleYear2;
    this.textViewVip = textViewVip;
    this.textViewVip2 = textViewVip2;
    this.textViewVipAgreement = textViewVipAgreement;
    this.textViewVipAgreement2 = textViewVipAgreement2;
    this.toolbar = toolbar;
    this.view = view;
    this.view2 = view2;
    this.viewMonth2 = viewMonth2;
    this.viewPromotion = viewPromotion;
    this.viewPromotion2 = viewPromotion2;
    this.viewYear2 = viewYear2;
  }

  /**
   * Returns the CoordinatorLayout that bind received as rootView, the top of the hierarchy.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return this.root;
  }

  /**
   * Final and set once in the constructor, like every other field.
   */
  @NonNull
  public final CoordinatorLayout root;

  /**
   * Inflates with no parent and no attaching, so the caller must place getRoot into a hierarchy or
   * set it as content.
   */
  @NonNull
  public static SubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it.
   */
  @NonNull
  public static SubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the layout's own root; a non-null parent
    // still supplies layout params for it.
    View root = inflater.inflate(R.layout.activity_subscribe, parent, false);
    if (attachToParent) {
      // Attaching is done here, after inflating, so root stays the layout root that bind needs.
      parent.addView(root);
    }
    // bind casts this root to CoordinatorLayout, so the layout's top element must be one.
    return bind(root);
  }

  @NonNull
  public static SubscribeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Labelled block: any break skips the return and falls through to the throw with id still
    // holding the last attempted ID. Example: if button_month is absent, app_bar and button are
    // found, id holds R.id.button_month, and the exception names that resource.
    missingId: {
      id = R.id.app_bar;
      // findViewById checks rootView itself and then its descendants for the ID.
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.button;
      // The generic findViewById infers MaterialButton from the assignment; a view of another
      // class under this ID throws ClassCastException here rather than breaking to missingId.
      MaterialButton button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button_month;
      FrameLayout buttonMonth = rootView.findViewById(id);
      if (buttonMonth == null) {
        break missingId;
      }

      id = R.id.button_month2;
      FrameLayout buttonMonth2 = rootView.findViewById(id);
      if (buttonMonth2 == null) {
        break missingId;
      }

      id = R.id.button_year;
      FrameLayout buttonYear = rootView.findViewById(id);
      if (buttonYear == null) {
        break missingId;
      }

      id = R.id.button_year2;
      FrameLayout buttonYear2 = rootView.findViewById(id);
      if (buttonYear2 == null) {
        break missingId;
      }

      // The three image lookups run in string order of their IDs: imageView, imageView_header,
      // imageView_header_bg.
      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageView_header;
      ImageView imageViewHeader = rootView.findViewById(id);
      if (imageViewHeader == null) {
        break missingId;
      }

      id = R.id.imageView_header_bg;
      ImageView imageViewHeaderBg = rootView.findViewById(id);
      if (imageViewHeaderBg == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.space_right;
      Space spaceRight = rootView.findViewById(id);
      if (spaceRight == null) {
        break missingId;
      }

      id = R.id.space_right2;
      Space spaceRight2 = rootView.findViewById(id);
      if (spaceRight2 == null) {
        break missingId;
      }

      id = R.id.space_top;
      Space spaceTop = rootView.findViewById(id);
      if (spaceTop == null) {
        break missingId;
      }

      id = R.id.space_top2;
      Space spaceTop2 = rootView.findViewById(id);
      if (spaceTop2 == null) {
        break missingId;
      }

      // The lookup must match the field's SVGradientView type, as with every typed lookup.
      id = R.id.svgView_1;
      SVGradientView svgView1 = rootView.findViewById(id);
      if (svgView1 == null) {
        break missingId;
      }

      id = R.id.svgView_2;
      SVGradientView svgView2 = rootView.findViewById(id);
      if (svgView2 == null) {
        break missingId;
      }

      id = R.id.svgView_3;
      SVGradientView svgView3 = rootView.findViewById(id);
      if (svgView3 == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView_1;
      TextView textView1 = rootView.findViewById(id);
      if (textView1 == null) {
        break missingId;
      }

      // textView_10 comes right after textView_1, keeping the string order of the fields.
      id = R.id.textView_10;
      TextView textView10 = rootView.findViewById(id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView_2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView_3;
      TextView textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView_4;
      TextView textView4 = rootView.findViewById(id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView_5;
      TextView textView5 = rootView.findViewById(id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView_6;
      TextView textView6 = rootView.findViewById(id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView_7;
      TextView textView7 = rootView.findViewById(id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textView_8;
      TextView textView8 = rootView.findViewById(id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.textView_9;
      TextView textView9 = rootView.findViewById(id);
      if (textView9 == null) {
        break missingId;
      }

      // The content, pricing and title lookups each cover month and year in both sets, four or six
      // IDs per group.
      id = R.id.textView_content_month;
      TextView textViewContentMonth = rootView.findViewById(id);
      if (textViewContentMonth == null) {
        break missingId;
      }

      id = R.id.textView_content_month2;
      TextView textViewContentMonth2 = rootView.findViewById(id);
      if (textViewContentMonth2 == null) {
        break missingId;
      }

      id = R.id.textView_content_year;
      TextView textViewContentYear = rootView.findViewById(id);
      if (textViewContentYear == null) {
        break missingId;
      }

      id = R.id.textView_content_year2;
      TextView textViewContentYear2 = rootView.findViewById(id);
      if (textViewContentYear2 == null) {
        break missingId;
      }

      id = R.id.textView_header;
      TextView textViewHeader = rootView.findViewById(id);
      if (textViewHeader == null) {
        break missingId;
      }

      id = R.id.textView_pricing_month;
      TextView textViewPricingMonth = rootView.findViewById(id);
      if (textViewPricingMonth == null) {
        break missingId;
      }

      id = R.id.textView_pricing_month2;
      TextView textViewPricingMonth2 = rootView.findViewById(id);
      if (textViewPricingMonth2 == null) {
        break missingId;
      }

      // Pricing shadows are looked up only for month, matching the fields.
      id = R.id.textView_pricing_month_shadow;
      TextView textViewPricingMonthShadow = rootView.findViewById(id);
      if (textViewPricingMonthShadow == null) {
        break missingId;
      }

      id = R.id.textView_pricing_month_shadow2;
      TextView textViewPricingMonthShadow2 = rootView.findViewById(id);
      if (textViewPricingMonthShadow2 == null) {
        break missingId;
      }

      id = R.id.textView_pricing_year;
      TextView textViewPricingYear = rootView.findViewById(id);
      if (textViewPricingYear == null) {
        break missingId;
      }

      id = R.id.textView_pricing_year2;
      TextView textViewPricingYear2 = rootView.findViewById(id);
      if (textViewPricingYear2 == null) {
        break missingId;
      }

      id = R.id.textView_title_month;
      TextView textViewTitleMonth = rootView.findViewById(id);
      if (textViewTitleMonth == null) {
        break missingId;
      }

      id = R.id.textView_title_month2;
      TextView textViewTitleMonth2 = rootView.findViewById(id);
      if (textViewTitleMonth2 == null) {
        break missingId;
      }

      id = R.id.textView_title_year;
      TextView textViewTitleYear = rootView.findViewById(id);
      if (textViewTitleYear == null) {
        break missingId;
      }

      id = R.id.textView_title_year2;
      TextView textViewTitleYear2 = rootView.findViewById(id);
      if (textViewTitleYear2 == null) {
        break missingId;
      }

      id = R.id.textView_vip;
      TextView textViewVip = rootView.findViewById(id);
      if (textViewVip == null) {
        break missingId;
      }

      id = R.id.textView_vip2;
      TextView textViewVip2 = rootView.findViewById(id);
      if (textViewVip2 == null) {
        break missingId;
      }

      id = R.id.textView_vip_agreement;
      TextView textViewVipAgreement = rootView.findViewById(id);
      if (textViewVipAgreement == null) {
        break missingId;
      }

      id = R.id.textView_vip_agreement2;
      TextView textViewVipAgreement2 = rootView.findViewById(id);
      if (textViewVipAgreement2 == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout uses android.widget.Toolbar under this ID.
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Plain View lookups: any view type under these IDs passes.
      id = R.id.view;
      View view = rootView.findViewById(id);
      if (view == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = rootView.findViewById(id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view_month2;
      View viewMonth2 = rootView.findViewById(id);
      if (viewMonth2 == null) {
        break missingId;
      }

      id = R.id.view_promotion;
      ImageView viewPromotion = rootView.findViewById(id);
      if (viewPromotion == null) {
        break missingId;
      }

      id = R.id.view_promotion2;
      ImageView viewPromotion2 = rootView.findViewById(id);
      if (viewPromotion2 == null) {
        break missingId;
      }

      // Last of the 54 checks; getting past it means every lookup found a view.
      id = R.id.view_year2;
      View viewYear2 = rootView.findViewById(id);
      if (viewYear2 == null) {
        break missingId;
      }

      // rootView is cast only here, after all lookups, so a non-CoordinatorLayout root throws
      // ClassCastException instead of the missing-view error.
      return new SubscribeBinding((CoordinatorLayout) rootView, appBar, button, buttonMonth,
          buttonMonth2, buttonYear, buttonYear2, imageView, imageViewHeader, imageViewHeaderBg,
          scrollView, spaceRight, spaceRight2, spaceTop, spaceTop2, svgView1, svgView2, svgView3,
          textView, textView1, textView10, textView2, textView3, textView4, textView5, textView6,
          textView7, textView8, textView9, textViewContentMonth, textViewContentMonth2,
          textViewContentYear, textViewContentYear2, textViewHeader, textViewPricingMonth,
          textViewPricingMonth2, textViewPricingMonthShadow, textViewPricingMonthShadow2,
          textViewPricingYear, textViewPricingYear2, textViewTitleMonth, textViewTitleMonth2,
          textViewTitleYear, textViewTitleYear2, textViewVip, textViewVip2, textViewVipAgreement,
          textViewVipAgreement2, toolbar, view, view2, viewMonth2, viewPromotion, viewPromotion2,
          viewYear2);
    }
    // Turns the numeric ID left by the failed lookup into its resource name, in package:type/entry
    // form, so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is created on this path; the exception propagates to the caller of bind or of
    // either inflate overload.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
