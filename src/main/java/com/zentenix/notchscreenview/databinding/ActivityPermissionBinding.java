package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.widget.NestedScrollView;
import com.zentenix.notchscreenview.R;

/** View binding over layout/activity_permission.xml, as the view-binding generator would write it. */
public final class ActivityPermissionBinding {
  private final LinearLayout rootView;

  public final LinearLayout main;

  public final ImageView backButton;

  public final NestedScrollView nestScrollView;

  public final ImageView imgacces;

  public final ImageView imgnotify;

  public final ImageView imgcalllayout;

  public final ImageView imgbatterypermi;

  private ActivityPermissionBinding(LinearLayout rootView, LinearLayout main, ImageView backButton, NestedScrollView nestScrollView, ImageView imgacces, ImageView imgnotify, ImageView imgcalllayout, ImageView imgbatterypermi) {
    this.rootView = rootView;
    this.main = main;
    this.backButton = backButton;
    this.nestScrollView = nestScrollView;
    this.imgacces = imgacces;
    this.imgnotify = imgnotify;
    this.imgcalllayout = imgcalllayout;
    this.imgbatterypermi = imgbatterypermi;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityPermissionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPermissionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityPermissionBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.main;
      LinearLayout main = rootView.findViewById(id);
      if (main == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.nestScrollView;
      NestedScrollView nestScrollView = rootView.findViewById(id);
      if (nestScrollView == null) {
        break missingId;
      }

      id = R.id.imgacces;
      ImageView imgacces = rootView.findViewById(id);
      if (imgacces == null) {
        break missingId;
      }

      id = R.id.imgnotify;
      ImageView imgnotify = rootView.findViewById(id);
      if (imgnotify == null) {
        break missingId;
      }

      id = R.id.imgcalllayout;
      ImageView imgcalllayout = rootView.findViewById(id);
      if (imgcalllayout == null) {
        break missingId;
      }

      id = R.id.imgbatterypermi;
      ImageView imgbatterypermi = rootView.findViewById(id);
      if (imgbatterypermi == null) {
        break missingId;
      }

      return new ActivityPermissionBinding((LinearLayout) rootView, main, backButton, nestScrollView, imgacces, imgnotify, imgcalllayout, imgbatterypermi);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
