package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.facebook.shimmer.ShimmerFrameLayout;
import me.itangqi.waveloadingview.WaveLoadingView;
import com.zentenix.notchscreenview.R;

/** View binding over layout/activity_show_wave_theme.xml, as the view-binding generator would write it. */
public final class ActivityShowWaveThemeBinding {
  private final FrameLayout rootView;

  public final FrameLayout main;

  public final ImageView imgBackground;

  public final FrameLayout defaultLayout;

  public final WaveLoadingView defaultWaveView;

  public final ShimmerFrameLayout firstShimmer;

  public final FrameLayout owlLayout;

  public final WaveLoadingView owlWaveView;

  public final ShimmerFrameLayout secondShimmer;

  public final FrameLayout iconContainer;

  public final ImageView iconImage;

  public final TextView tvPercent;

  public final TextView tvTime;

  public final TextView tvDate;

  private ActivityShowWaveThemeBinding(FrameLayout rootView, FrameLayout main, ImageView imgBackground, FrameLayout defaultLayout, WaveLoadingView defaultWaveView, ShimmerFrameLayout firstShimmer, FrameLayout owlLayout, WaveLoadingView owlWaveView, ShimmerFrameLayout secondShimmer, FrameLayout iconContainer, ImageView iconImage, TextView tvPercent, TextView tvTime, TextView tvDate) {
    this.rootView = rootView;
    this.main = main;
    this.imgBackground = imgBackground;
    this.defaultLayout = defaultLayout;
    this.defaultWaveView = defaultWaveView;
    this.firstShimmer = firstShimmer;
    this.owlLayout = owlLayout;
    this.owlWaveView = owlWaveView;
    this.secondShimmer = secondShimmer;
    this.iconContainer = iconContainer;
    this.iconImage = iconImage;
    this.tvPercent = tvPercent;
    this.tvTime = tvTime;
    this.tvDate = tvDate;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityShowWaveThemeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityShowWaveThemeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_show_wave_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityShowWaveThemeBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.main;
      FrameLayout main = rootView.findViewById(id);
      if (main == null) {
        break missingId;
      }

      id = R.id.imgBackground;
      ImageView imgBackground = rootView.findViewById(id);
      if (imgBackground == null) {
        break missingId;
      }

      id = R.id.defaultLayout;
      FrameLayout defaultLayout = rootView.findViewById(id);
      if (defaultLayout == null) {
        break missingId;
      }

      id = R.id.defaultWaveView;
      WaveLoadingView defaultWaveView = rootView.findViewById(id);
      if (defaultWaveView == null) {
        break missingId;
      }

      id = R.id.firstShimmer;
      ShimmerFrameLayout firstShimmer = rootView.findViewById(id);
      if (firstShimmer == null) {
        break missingId;
      }

      id = R.id.owlLayout;
      FrameLayout owlLayout = rootView.findViewById(id);
      if (owlLayout == null) {
        break missingId;
      }

      id = R.id.owlWaveView;
      WaveLoadingView owlWaveView = rootView.findViewById(id);
      if (owlWaveView == null) {
        break missingId;
      }

      id = R.id.secondShimmer;
      ShimmerFrameLayout secondShimmer = rootView.findViewById(id);
      if (secondShimmer == null) {
        break missingId;
      }

      id = R.id.iconContainer;
      FrameLayout iconContainer = rootView.findViewById(id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.iconImage;
      ImageView iconImage = rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.tvPercent;
      TextView tvPercent = rootView.findViewById(id);
      if (tvPercent == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = rootView.findViewById(id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = rootView.findViewById(id);
      if (tvDate == null) {
        break missingId;
      }

      return new ActivityShowWaveThemeBinding((FrameLayout) rootView, main, imgBackground, defaultLayout, defaultWaveView, firstShimmer, owlLayout, owlWaveView, secondShimmer, iconContainer, iconImage, tvPercent, tvTime, tvDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
