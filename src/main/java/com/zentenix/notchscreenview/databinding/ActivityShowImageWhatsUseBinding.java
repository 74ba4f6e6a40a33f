package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;
import com.zentenix.notchscreenview.R;

/** View binding over layout/activity_show_image_whats_use.xml, as the view-binding generator would write it. */
public final class ActivityShowImageWhatsUseBinding {
  private final LinearLayout rootView;

  public final LinearLayout main;

  public final ImageView backButton;

  public final ViewPager2 viewpager;

  public final DotsIndicator dotsIndicator;

  private ActivityShowImageWhatsUseBinding(LinearLayout rootView, LinearLayout main, ImageView backButton, ViewPager2 viewpager, DotsIndicator dotsIndicator) {
    this.rootView = rootView;
    this.main = main;
    this.backButton = backButton;
    this.viewpager = viewpager;
    this.dotsIndicator = dotsIndicator;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityShowImageWhatsUseBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityShowImageWhatsUseBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_show_image_whats_use, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityShowImageWhatsUseBinding bind(View rootView) {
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

      id = R.id.viewpager;
      ViewPager2 viewpager = rootView.findViewById(id);
      if (viewpager == null) {
        break missingId;
      }

      id = R.id.dotsIndicator;
      DotsIndicator dotsIndicator = rootView.findViewById(id);
      if (dotsIndicator == null) {
        break missingId;
      }

      return new ActivityShowImageWhatsUseBinding((LinearLayout) rootView, main, backButton, viewpager, dotsIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
