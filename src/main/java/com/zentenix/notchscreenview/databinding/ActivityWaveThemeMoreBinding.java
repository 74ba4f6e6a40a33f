package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zentenix.notchscreenview.R;

/** View binding over layout/activity_wave_theme_more.xml, as the view-binding generator would write it. */
public final class ActivityWaveThemeMoreBinding {
  private final LinearLayout rootView;

  public final LinearLayout main;

  public final ImageView backButton;

  public final ImageView imgSwitch;

  public final LinearLayout layoutTimeout;

  public final FrameLayout btnChargingAnimation;

  public final FrameLayout btnTheme1;

  public final FrameLayout btnTheme2;

  public final FrameLayout btnTheme3;

  public final FrameLayout btnTheme4;

  public final FrameLayout btnTheme5;

  public final FrameLayout btnTheme6;

  public final FrameLayout btnTheme7;

  public final FrameLayout btnTheme8;

  public final FrameLayout btnTheme9;

  public final FrameLayout btnTheme10;

  public final FrameLayout btnTheme11;

  public final FrameLayout btnTheme12;

  private ActivityWaveThemeMoreBinding(LinearLayout rootView, LinearLayout main, ImageView backButton, ImageView imgSwitch, LinearLayout layoutTimeout, FrameLayout btnChargingAnimation, FrameLayout btnTheme1, FrameLayout btnTheme2, FrameLayout btnTheme3, FrameLayout btnTheme4, FrameLayout btnTheme5, FrameLayout btnTheme6, FrameLayout btnTheme7, FrameLayout btnTheme8, FrameLayout btnTheme9, FrameLayout btnTheme10, FrameLayout btnTheme11, FrameLayout btnTheme12) {
    this.rootView = rootView;
    this.main = main;
    this.backButton = backButton;
    this.imgSwitch = imgSwitch;
    this.layoutTimeout = layoutTimeout;
    this.btnChargingAnimation = btnChargingAnimation;
    this.btnTheme1 = btnTheme1;
    this.btnTheme2 = btnTheme2;
    this.btnTheme3 = btnTheme3;
    this.btnTheme4 = btnTheme4;
    this.btnTheme5 = btnTheme5;
    this.btnTheme6 = btnTheme6;
    this.btnTheme7 = btnTheme7;
    this.btnTheme8 = btnTheme8;
    this.btnTheme9 = btnTheme9;
    this.btnTheme10 = btnTheme10;
    this.btnTheme11 = btnTheme11;
    this.btnTheme12 = btnTheme12;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityWaveThemeMoreBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityWaveThemeMoreBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_wave_theme_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityWaveThemeMoreBinding bind(View rootView) {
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

      id = R.id.imgSwitch;
      ImageView imgSwitch = rootView.findViewById(id);
      if (imgSwitch == null) {
        break missingId;
      }

      id = R.id.layoutTimeout;
      LinearLayout layoutTimeout = rootView.findViewById(id);
      if (layoutTimeout == null) {
        break missingId;
      }

      id = R.id.btnChargingAnimation;
      FrameLayout btnChargingAnimation = rootView.findViewById(id);
      if (btnChargingAnimation == null) {
        break missingId;
      }

      id = R.id.btnTheme1;
      FrameLayout btnTheme1 = rootView.findViewById(id);
      if (btnTheme1 == null) {
        break missingId;
      }

      id = R.id.btnTheme2;
      FrameLayout btnTheme2 = rootView.findViewById(id);
      if (btnTheme2 == null) {
        break missingId;
      }

      id = R.id.btnTheme3;
      FrameLayout btnTheme3 = rootView.findViewById(id);
      if (btnTheme3 == null) {
        break missingId;
      }

      id = R.id.btnTheme4;
      FrameLayout btnTheme4 = rootView.findViewById(id);
      if (btnTheme4 == null) {
        break missingId;
      }

      id = R.id.btnTheme5;
      FrameLayout btnTheme5 = rootView.findViewById(id);
      if (btnTheme5 == null) {
        break missingId;
      }

      id = R.id.btnTheme6;
      FrameLayout btnTheme6 = rootView.findViewById(id);
      if (btnTheme6 == null) {
        break missingId;
      }

      id = R.id.btnTheme7;
      FrameLayout btnTheme7 = rootView.findViewById(id);
      if (btnTheme7 == null) {
        break missingId;
      }

      id = R.id.btnTheme8;
      FrameLayout btnTheme8 = rootView.findViewById(id);
      if (btnTheme8 == null) {
        break missingId;
      }

      id = R.id.btnTheme9;
      FrameLayout btnTheme9 = rootView.findViewById(id);
      if (btnTheme9 == null) {
        break missingId;
      }

      id = R.id.btnTheme10;
      FrameLayout btnTheme10 = rootView.findViewById(id);
      if (btnTheme10 == null) {
        break missingId;
      }

      id = R.id.btnTheme11;
      FrameLayout btnTheme11 = rootView.findViewById(id);
      if (btnTheme11 == null) {
        break missingId;
      }

      id = R.id.btnTheme12;
      FrameLayout btnTheme12 = rootView.findViewById(id);
      if (btnTheme12 == null) {
        break missingId;
      }

      return new ActivityWaveThemeMoreBinding((LinearLayout) rootView, main, backButton, imgSwitch, layoutTimeout, btnChargingAnimation, btnTheme1, btnTheme2, btnTheme3, btnTheme4, btnTheme5, btnTheme6, btnTheme7, btnTheme8, btnTheme9, btnTheme10, btnTheme11, btnTheme12);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
