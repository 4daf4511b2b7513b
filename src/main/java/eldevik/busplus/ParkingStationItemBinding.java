package eldevik.busplus;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import eldevik.busplus.libs.AutoResizeTextView;
import eldevik.busplus.libs.TopRoundCornersConstraintLayout;

public final class ParkingStationItemBinding {
  public final TopRoundCornersConstraintLayout rootView;
  
  public final TopRoundCornersConstraintLayout cardLayout;
  
  public final TextView availableTextView;
  
  public final TextView availableTitleTextView;
  
  public final FrameLayout availableFrame;
  
  public final TextView distanceTextView;
  
  public final TextView emptyTextView;
  
  public final ImageView preciousImageView;
  
  public final Space firstSpace;
  
  public final TextView parkingTitleTextView;
  
  public final FrameLayout parkingFrame;
  
  public final Space secondSpace;
  
  public final TextView stationTextView;
  
  public final AutoResizeTextView statusTextView;
  
  public final TextView statusTitleTextView;
  
  public final FrameLayout statusFrame;
  
  public final Space thirdSpace;
  
  public final View titleBackground;
  
  public final TextView updateTimeTextView;
  
  public final TextView walkTimeTextView;
  
  public ParkingStationItemBinding(TopRoundCornersConstraintLayout rootView, TopRoundCornersConstraintLayout cardLayout, ImageView preciousImageView, Space firstSpace, Space secondSpace, Space thirdSpace, TextView availableTextView, TextView availableTitleTextView, TextView distanceTextView, TextView emptyTextView, TextView parkingTitleTextView, TextView stationTextView, AutoResizeTextView statusTextView, TextView statusTitleTextView, TextView updateTimeTextView, TextView walkTimeTextView, FrameLayout availableFrame, FrameLayout parkingFrame, FrameLayout statusFrame, View titleBackground) {
    this.rootView = rootView;
    this.cardLayout = cardLayout;
    this.preciousImageView = preciousImageView;
    this.firstSpace = firstSpace;
    this.secondSpace = secondSpace;
    this.thirdSpace = thirdSpace;
    this.availableTextView = availableTextView;
    this.availableTitleTextView = availableTitleTextView;
    this.distanceTextView = distanceTextView;
    this.emptyTextView = emptyTextView;
    this.parkingTitleTextView = parkingTitleTextView;
    this.stationTextView = stationTextView;
    this.statusTextView = statusTextView;
    this.statusTitleTextView = statusTitleTextView;
    this.updateTimeTextView = updateTimeTextView;
    this.walkTimeTextView = walkTimeTextView;
    this.availableFrame = availableFrame;
    this.parkingFrame = parkingFrame;
    this.statusFrame = statusFrame;
    this.titleBackground = titleBackground;
  }
  
  public static ParkingStationItemBinding bind(View rootView) {
    TopRoundCornersConstraintLayout cardLayout = (TopRoundCornersConstraintLayout) rootView;
    int id;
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
      View titleBackground = rootView.findViewById(id);
      if (titleBackground == null) {
        break missingId;
      }
      
      return new ParkingStationItemBinding((TopRoundCornersConstraintLayout) rootView, cardLayout,
          preciousImageView, firstSpace, secondSpace, thirdSpace, availableTextView, availableTitleTextView,
          distanceTextView, emptyTextView, parkingTitleTextView, stationTextView, statusTextView,
          statusTitleTextView, updateTimeTextView, walkTimeTextView, availableFrame, parkingFrame,
          statusFrame, titleBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  
  public TopRoundCornersConstraintLayout getRoot() {
    return this.rootView;
  }
}
