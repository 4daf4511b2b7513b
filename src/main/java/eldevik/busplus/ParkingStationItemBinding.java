/*
 * Gives typed access to the views of a parking station card whose root is a
 * TopRoundCornersConstraintLayout. bind casts the root first, then looks up every required view by
 * id in a fixed order. It keeps the current id so that the first missing view is named in a
 * NullPointerException. The root is stored twice, as rootView and as cardLayout, and several
 * constructor parameters fill fields with different names.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import eldevik.busplus.libs.AutoResizeTextView;
import eldevik.busplus.libs.TopRoundCornersConstraintLayout;

public final class ParkingStationItemBinding {
  /**
   * Same object as cardLayout; getRoot returns it.
   */
  public final TopRoundCornersConstraintLayout rootView;
  
  /**
   * Kept as its own field, although bind always passes the root view here.
   */
  public final TopRoundCornersConstraintLayout cardLayout;
  
  public final TextView availableBikesText;
  
  public final TextView availableBikesLabel;
  
  public final FrameLayout availableFrame;
  
  public final TextView distanceText;
  
  public final TextView emptySpacesText;
  
  /**
   * Filled from the imageView_precious id.
   */
  public final ImageView favoriteButton;
  
  public final Space firstSpace;
  
  public final TextView emptySpacesLabel;
  
  public final FrameLayout parkingFrame;
  
  public final Space secondSpace;
  
  public final TextView nameText;
  
  public final AutoResizeTextView statusText;
  
  /**
   * Filled from textView_status_title.
   */
  public final TextView noticeText;
  
  public final FrameLayout statusFrame;
  
  public final Space thirdSpace;
  
  /**
   * Filled from view_title_bg, and it may be any View subclass.
   */
  public final View headerView;
  
  public final TextView updateTimeText;
  
  public final TextView walkTimeText;
  
  /**
   * Fields are filled by position, not by name: preciousImageView becomes favoriteButton,
   * parkingTitleTextView becomes emptySpacesLabel, stationTextView becomes nameText,
   * statusTitleTextView becomes noticeText and titleBackground becomes headerView. Any reordering
   * here must change bind too.
   */
  public ParkingStationItemBinding(TopRoundCornersConstraintLayout rootView, TopRoundCornersConstraintLayout cardLayout, ImageView preciousImageView, Space firstSpace, Space secondSpace, Space thirdSpace, TextView availableTextView, TextView availableTitleTextView, TextView distanceTextView, TextView emptyTextView, TextView parkingTitleTextView, TextView stationTextView, AutoResizeTextView statusTextView, TextView statusTitleTextView, TextView updateTimeTextView, TextView walkTimeTextView, FrameLayout availableFrame, FrameLayout parkingFrame, FrameLayout statusFrame, View titleBackground) {
    this.rootView = rootView;
    this.cardLayout = cardLayout;
    this.favoriteButton = preciousImageView;
    this.firstSpace = firstSpace;
    this.secondSpace = secondSpace;
    this.thirdSpace = thirdSpace;
    this.availableBikesText = availableTextView;
    this.availableBikesLabel = availableTitleTextView;
    this.distanceText = distanceTextView;
    this.emptySpacesText = emptyTextView;
    this.emptySpacesLabel = parkingTitleTextView;
    this.nameText = stationTextView;
    this.statusText = statusTextView;
    this.noticeText = statusTitleTextView;
    this.updateTimeText = updateTimeTextView;
    this.walkTimeText = walkTimeTextView;
    this.availableFrame = availableFrame;
    this.parkingFrame = parkingFrame;
    this.statusFrame = statusFrame;
    this.headerView = titleBackground;
  }
  
  public static ParkingStationItemBinding bind(View rootView) {
    // The cast happens before any lookup, so a root of another type throws ClassCastException
    // instead of the missing-view error.
    TopRoundCornersConstraintLayout cardLayout = (TopRoundCornersConstraintLayout) rootView;
    int id;
    // A null lookup breaks out of this labelled block with id naming the missing view, which skips
    // construction.
    missingId: {
      id = R.id.imageView_precious;
      ImageView preciousImageView = rootView.findViewById(id);
      if (preciousImageView == null) {
        break missingId;
      }
      
      id = R.id.space;
      Space firstSpace = rootView.findViewById(id);
      if (firstSpace == null) {
        break missingId;
      }
      
      id = R.id.space2;
      Space secondSpace = rootView.findViewById(id);
      if (secondSpace == null) {
        break missingId;
      }
      
      id = R.id.space3;
      Space thirdSpace = rootView.findViewById(id);
      if (thirdSpace == null) {
        break missingId;
      }
      
      id = R.id.textView_available;
      TextView availableTextView = rootView.findViewById(id);
      if (availableTextView == null) {
        break missingId;
      }
      
      id = R.id.textView_available_title;
      TextView availableTitleTextView = rootView.findViewById(id);
      if (availableTitleTextView == null) {
        break missingId;
      }
      
      id = R.id.textView_distance;
      TextView distanceTextView = rootView.findViewById(id);
      if (distanceTextView == null) {
        break missingId;
      }
      
      id = R.id.textView_empty;
      TextView emptyTextView = rootView.findViewById(id);
      if (emptyTextView == null) {
        break missingId;
      }
      
      id = R.id.textView_parking_title;
      TextView parkingTitleTextView = rootView.findViewById(id);
      if (parkingTitleTextView == null) {
        break missingId;
      }
      
      id = R.id.textView_station;
      TextView stationTextView = rootView.findViewById(id);
      if (stationTextView == null) {
        break missingId;
      }
      
      id = R.id.textView_status;
      // The generic findViewById result is cast at this assignment, so a view under this id that
      // is not an AutoResizeTextView throws ClassCastException here.
      AutoResizeTextView statusTextView = rootView.findViewById(id);
      if (statusTextView == null) {
        break missingId;
      }
      
      id = R.id.textView_status_title;
      TextView statusTitleTextView = rootView.findViewById(id);
      if (statusTitleTextView == null) {
        break missingId;
      }
      
      id = R.id.textView_updateTime;
      TextView updateTimeTextView = rootView.findViewById(id);
      if (updateTimeTextView == null) {
        break missingId;
      }
      
      id = R.id.textView_walkTime;
      TextView walkTimeTextView = rootView.findViewById(id);
      if (walkTimeTextView == null) {
        break missingId;
      }
      
      id = R.id.view_available;
      FrameLayout availableFrame = rootView.findViewById(id);
      if (availableFrame == null) {
        break missingId;
      }
      
      id = R.id.view_parking;
      FrameLayout parkingFrame = rootView.findViewById(id);
      if (parkingFrame == null) {
        break missingId;
      }
      
      id = R.id.view_status;
      FrameLayout statusFrame = rootView.findViewById(id);
      if (statusFrame == null) {
        break missingId;
      }
      
      id = R.id.view_title_bg;
      // Looked up as a plain View, so a view of any type under this id is accepted.
      View titleBackground = rootView.findViewById(id);
      if (titleBackground == null) {
        break missingId;
      }
      
      // The root is passed twice, filling both rootView and cardLayout.
      return new ParkingStationItemBinding((TopRoundCornersConstraintLayout) rootView, cardLayout,
          preciousImageView, firstSpace, secondSpace, thirdSpace, availableTextView, availableTitleTextView,
          distanceTextView, emptyTextView, parkingTitleTextView, stationTextView, statusTextView,
          statusTitleTextView, updateTimeTextView, walkTimeTextView, availableFrame, parkingFrame,
          statusFrame, titleBackground);
    }
    // Converts the remembered numeric id into its resource name, so the message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  
  /**
   * Returns the card root that bind received.
   */
  public TopRoundCornersConstraintLayout getRoot() {
    return this.rootView;
  }
}
