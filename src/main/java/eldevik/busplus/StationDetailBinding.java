/*
 * Holds typed references to the views of a station detail layout, so callers avoid repeated
 * lookups. The static bind method looks up each of twenty required children by resource id under a
 * given root, in a fixed order. Only when every lookup succeeds does it build the binding around
 * the root, cast to ConstraintLayout. If any lookup returns null, it throws with the resource name
 * of the first missing id. Every field is final and set only by the constructor.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

public final class StationDetailBinding {
   /**
    * This is the view passed to bind itself, not a child. bind casts it, so a root of any other
    * type fails with ClassCastException.
    */
   public final ConstraintLayout rootView;

   public final MaterialButton buttonEmpty;

   public final MaterialButton buttonStationInfo;

   public final MaterialButton buttonStationLocation;

   public final ImageView imageView;

   public final ImageView imageViewProgressive;

   public final ProgressBar progressBar;

   public final TextView textViewBike;

   public final TextView textViewBikeContent;

   public final TextView textViewEmpty;

   public final TextView textViewInfo;

   public final TextView textViewInfoContent;

   public final TextView textViewProvider;

   public final TextView textViewStationInfo;

   public final TextView textViewStationLocation;

   public final TextView textViewWc;

   public final TextView textViewWcContent;

   public final View viewClickArea;

   public final View viewDivider1;

   public final View viewDivider2;

   public final View viewDivider3;

   /**
    * Stores each reference as given, with no null checks; bind is the path that ensures all of
    * them are non-null.
    */
   public StationDetailBinding(ConstraintLayout rootView, MaterialButton buttonEmpty,
           MaterialButton buttonStationInfo, MaterialButton buttonStationLocation, ImageView imageView,
           ImageView imageViewProgressive, ProgressBar progressBar, TextView textViewBike,
           TextView textViewBikeContent, TextView textViewEmpty, TextView textViewInfo,
           TextView textViewInfoContent, TextView textViewProvider, TextView textViewStationInfo,
           TextView textViewStationLocation, TextView textViewWc, TextView textViewWcContent,
           View viewClickArea, View viewDivider1, View viewDivider2, View viewDivider3) {
      this.rootView = rootView;
      this.buttonEmpty = buttonEmpty;
      this.buttonStationInfo = buttonStationInfo;
      this.buttonStationLocation = buttonStationLocation;
      this.imageView = imageView;
      this.imageViewProgressive = imageViewProgressive;
      this.progressBar = progressBar;
      this.textViewBike = textViewBike;
      this.textViewBikeContent = textViewBikeContent;
      this.textViewEmpty = textViewEmpty;
      this.textViewInfo = textViewInfo;
      this.textViewInfoContent = textViewInfoContent;
      this.textViewProvider = textViewProvider;
      this.textViewStationInfo = textViewStationInfo;
      this.textViewStationLocation = textViewStationLocation;
      this.textViewWc = textViewWc;
      this.textViewWcContent = textViewWcContent;
      this.viewClickArea = viewClickArea;
      this.viewDivider1 = viewDivider1;
      this.viewDivider2 = viewDivider2;
      this.viewDivider3 = viewDivider3;
   }

   /**
    * Precondition: view must be the layout root and a ConstraintLayout. findViewById searches the
    * view and its descendants, so a duplicated id yields whichever match is found first.
    */
   public static StationDetailBinding bind(View view) {
      // id is reassigned before every lookup, so when a check fails it still holds the id that
      // came back null; the error path below reads it.
      int id = R.id.button_empty;
      // findViewById is generic, so assigning its result to MaterialButton casts it. A view with
      // this id but another type throws ClassCastException instead of reaching the null check.
      MaterialButton buttonEmpty = view.findViewById(id);
      // Each null check wraps the next lookup, so searching stops at the first missing view.
      // Example: if button_station_info is absent, the search ends there and the message names it,
      // even if button_station_location is also missing.
      if (buttonEmpty != null) {
         id = R.id.button_station_info;
         MaterialButton buttonStationInfo = view.findViewById(id);
         if (buttonStationInfo != null) {
            id = R.id.button_station_location;
            MaterialButton buttonStationLocation = view.findViewById(id);
            if (buttonStationLocation != null) {
               id = R.id.imageView;
               ImageView imageView = view.findViewById(id);
               if (imageView != null) {
                  id = R.id.imageView_progressive;
                  ImageView imageViewProgressive = view.findViewById(id);
                  if (imageViewProgressive != null) {
                     id = R.id.progressBar;
                     ProgressBar progressBar = view.findViewById(id);
                     if (progressBar != null) {
                        id = R.id.textView_bike;
                        TextView textViewBike = view.findViewById(id);
                        if (textViewBike != null) {
                           id = R.id.textView_bike_content;
                           TextView textViewBikeContent = view.findViewById(id);
                           if (textViewBikeContent != null) {
                              id = R.id.textView_empty;
                              TextView textViewEmpty = view.findViewById(id);
                              if (textViewEmpty != null) {
                                 id = R.id.textView_info;
                                 TextView textViewInfo = view.findViewById(id);
                                 if (textViewInfo != null) {
                                    id = R.id.textView_info_content;
                                    TextView textViewInfoContent = view.findViewById(id);
                                    if (textViewInfoContent != null) {
                                       id = R.id.textView_provider;
                                       TextView textViewProvider = view.findViewById(id);
                                       if (textViewProvider != null) {
                                          id = R.id.textView_station_info;
                                          TextView textViewStationInfo = view.findViewById(id);
                                          if (textViewStationInfo != null) {
                                             id = R.id.textView_station_location;
                                             TextView textViewStationLocation = view.findViewById(id);
                                             if (textViewStationLocation != null) {
                                                id = R.id.textView_wc;
                                                TextView textViewWc = view.findViewById(id);
                                                if (textViewWc != null) {
                                                   id = R.id.textView_wc_content;
                                                   TextView textViewWcContent = view.findViewById(id);
                                                   if (textViewWcContent != null) {
                                                      id = R.id.view_click_area;
                                                      // Lookups typed as plain View need no cast, so for
                                                      // the click area and the dividers only presence is
                                                      // checked.
                                                      View viewClickArea = view.findViewById(id);
                                                      if (viewClickArea != null) {
                                                         id = R.id.view_divider1;
                                                         View viewDivider1 = view.findViewById(id);
                                                         // The dividers are checked in the order 1, 2, 3, and
                                                         // the first absent one is the one reported.
                                                         if (viewDivider1 != null) {
                                                            id = R.id.view_divider2;
                                                            View viewDivider2 = view.findViewById(id);
                                                            if (viewDivider2 != null) {
                                                               id = R.id.view_divider3;
                                                               View viewDivider3 = view.findViewById(id);
                                                               if (viewDivider3 != null) {
                                                                  // Reached only when all twenty lookups succeeded.
                                                                  // The cast assumes the root itself is a
                                                                  // ConstraintLayout.
                                                                  return new StationDetailBinding((ConstraintLayout)view, buttonEmpty, buttonStationInfo, buttonStationLocation, imageView, imageViewProgressive, progressBar, textViewBike, textViewBikeContent, textViewEmpty, textViewInfo, textViewInfoContent, textViewProvider, textViewStationInfo, textViewStationLocation, textViewWc, textViewWcContent, viewClickArea, viewDivider1, viewDivider2, viewDivider3);
                                                               }
                                                            }
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Every failed check falls through to here. getResourceName turns the numeric id into its
      // package:type/name string, and it throws Resources.NotFoundException if the id has no
      // resource.
      String resourceName = view.getResources().getResourceName(id);
      // Throwing here means a caller never receives a binding with null fields.
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }
}
