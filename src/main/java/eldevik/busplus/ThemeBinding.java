/*
 * View binding for R.layout.activity_theme. inflate creates the layout, optionally adds it to a
 * parent, and passes the root to bind. bind looks up eighteen required child views by id in a
 * fixed order and throws, naming the first missing one. Several field names differ from the ids
 * they are bound to, as noted on each field.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import eldevik.busplus.libs.RoundImageView;

public final class ThemeBinding {
  public final CoordinatorLayout rootView;

  /**
   * Bound to R.id.cardView_system.
   */
  public final CardView systemCard;

  /**
   * Bound to R.id.cardView_theme.
   */
  public final CardView themeCard;

  public final Guideline guideline;

  public final Guideline guideline2;

  /**
   * Bound to R.id.imageView_black.
   */
  public final RoundImageView lightContent;

  /**
   * Bound to R.id.imageView_pixel.
   */
  public final ImageView phoneImage;

  /**
   * Bound to R.id.imageView_white.
   */
  public final RoundImageView darkContent;

  /**
   * Bound to R.id.switchCompat.
   */
  public final SwitchCompat themeSwitch;

  /**
   * Bound to R.id.switchCompat_system.
   */
  public final SwitchCompat systemSwitch;

  /**
   * Bound to R.id.textView.
   */
  public final TextView titleText;

  /**
   * Bound to R.id.textView_black.
   */
  public final TextView themeLabel;

  /**
   * Bound to R.id.textView_custom.
   */
  public final TextView systemTextSecondary;

  /**
   * Bound to R.id.textView_system.
   */
  public final TextView systemTextPrimary;

  /**
   * Bound to R.id.textView_white.
   */
  public final TextView themeLabelSecondary;

  /**
   * Bound to R.id.view_close.
   */
  public final ImageView backButton;

  /**
   * Bound to R.id.view_container.
   */
  public final FrameLayout splashBackground;

  /**
   * Bound to R.id.view_reveal.
   */
  public final View splashOverlay;

  /**
   * The parameters are positional and are named after the layout ids. bind must pass them in
   * exactly this order, because neighbouring parameters of the same type would be swapped without
   * any error.
   */
  public ThemeBinding(CoordinatorLayout rootView, CardView cardSystem,
      CardView cardTheme, Guideline guideline, Guideline guideline2,
      RoundImageView imageBlack, ImageView imagePixel,
      RoundImageView imageWhite, SwitchCompat switchCompat,
      SwitchCompat switchSystem, TextView textView, TextView textBlack,
      TextView textCustom, TextView textSystem, TextView textWhite,
      ImageView viewClose, FrameLayout viewContainer, View viewReveal) {
    this.rootView = rootView;
    this.systemCard = cardSystem;
    this.themeCard = cardTheme;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.lightContent = imageBlack;
    this.phoneImage = imagePixel;
    this.darkContent = imageWhite;
    this.themeSwitch = switchCompat;
    this.systemSwitch = switchSystem;
    this.titleText = textView;
    this.themeLabel = textBlack;
    this.systemTextSecondary = textCustom;
    this.systemTextPrimary = textSystem;
    this.themeLabelSecondary = textWhite;
    this.backButton = viewClose;
    this.splashBackground = viewContainer;
    this.splashOverlay = viewReveal;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ThemeBinding inflate(LayoutInflater inflater) {
    // Inflates without a parent, so the result is never attached.
    return inflate(inflater, null, false);
  }

  public static ThemeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated with attach false and added by hand, so bind always gets the layout
    // root. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ThemeBinding bind(View rootView) {
    int id;
    // A null lookup breaks out with id still set to that view's id, which the code after the block
    // uses to name the missing view.
    missingId: {
      id = R.id.cardView_system;
      CardView cardSystem = (CardView) rootView.findViewById(id);
      if (cardSystem == null) {
        break missingId;
      }

      id = R.id.cardView_theme;
      CardView cardTheme = (CardView) rootView.findViewById(id);
      if (cardTheme == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = (Guideline) rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = (Guideline) rootView.findViewById(id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.imageView_black;
      RoundImageView imageBlack = (RoundImageView) rootView.findViewById(id);
      if (imageBlack == null) {
        break missingId;
      }

      id = R.id.imageView_pixel;
      ImageView imagePixel = (ImageView) rootView.findViewById(id);
      if (imagePixel == null) {
        break missingId;
      }

      id = R.id.imageView_white;
      RoundImageView imageWhite = (RoundImageView) rootView.findViewById(id);
      if (imageWhite == null) {
        break missingId;
      }

      id = R.id.switchCompat;
      SwitchCompat switchCompat = (SwitchCompat) rootView.findViewById(id);
      if (switchCompat == null) {
        break missingId;
      }

      id = R.id.switchCompat_system;
      SwitchCompat switchSystem = (SwitchCompat) rootView.findViewById(id);
      if (switchSystem == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = (TextView) rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView_black;
      TextView textBlack = (TextView) rootView.findViewById(id);
      if (textBlack == null) {
        break missingId;
      }

      id = R.id.textView_custom;
      TextView textCustom = (TextView) rootView.findViewById(id);
      if (textCustom == null) {
        break missingId;
      }

      id = R.id.textView_system;
      TextView textSystem = (TextView) rootView.findViewById(id);
      if (textSystem == null) {
        break missingId;
      }

      id = R.id.textView_white;
      TextView textWhite = (TextView) rootView.findViewById(id);
      if (textWhite == null) {
        break missingId;
      }

      id = R.id.view_close;
      ImageView viewClose = (ImageView) rootView.findViewById(id);
      if (viewClose == null) {
        break missingId;
      }

      id = R.id.view_container;
      FrameLayout viewContainer = (FrameLayout) rootView.findViewById(id);
      if (viewContainer == null) {
        break missingId;
      }

      id = R.id.view_reveal;
      View viewReveal = rootView.findViewById(id);
      if (viewReveal == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout; any other type fails at this cast.
      return new ThemeBinding((CoordinatorLayout) rootView, cardSystem, cardTheme, guideline,
          guideline2, imageBlack, imagePixel, imageWhite, switchCompat, switchSystem, textView,
          textBlack, textCustom, textSystem, textWhite, viewClose, viewContainer, viewReveal);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
