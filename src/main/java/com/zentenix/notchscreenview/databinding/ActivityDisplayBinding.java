package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import com.zentenix.notchscreenview.R;

/** View binding over layout/activity_display.xml, as the view-binding generator would write it. */
public final class ActivityDisplayBinding {
  private final LinearLayout rootView;

  public final LinearLayout main;

  public final ImageView backButton;

  public final NestedScrollView nestScrollView;

  public final LinearLayout notchBackground;

  public final ImageView notchIcon;

  public final ImageView textIcon;

  public final TextView titleText;

  public final TextView subtitleText;

  public final LinearLayout sectionPosition;

  public final SeekBar seekBar;

  public final ImageView imgDecrease;

  public final ImageView imgIncrease;

  public final LinearLayout sectionSize;

  public final SeekBar seekBarSize;

  public final ImageView imgMinSize;

  public final ImageView imgMaxSize;

  public final LinearLayout layoutNotchStyle1;

  public final LinearLayout layoutNotchStyle2;

  public final ImageView imgNotchStyle1Tick;

  public final ImageView imgNotchStyle2Tick;

  public final LinearLayout sectionColor;

  public final ImageView imgSwitchBorder;

  public final LinearLayout layoutBorderOptions;

  public final ImageView imgBorderColor;

  public final ImageView imgSwitchBigBorder;

  public final LinearLayout layoutBigBorderOptions;

  public final ImageView imgBigBorderColor;

  public final TextView btnResetColors;

  private ActivityDisplayBinding(LinearLayout rootView, LinearLayout main, ImageView backButton, NestedScrollView nestScrollView, LinearLayout notchBackground, ImageView notchIcon, ImageView textIcon, TextView titleText, TextView subtitleText, LinearLayout sectionPosition, SeekBar seekBar, ImageView imgDecrease, ImageView imgIncrease, LinearLayout sectionSize, SeekBar seekBarSize, ImageView imgMinSize, ImageView imgMaxSize, LinearLayout layoutNotchStyle1, LinearLayout layoutNotchStyle2, ImageView imgNotchStyle1Tick, ImageView imgNotchStyle2Tick, LinearLayout sectionColor, ImageView imgSwitchBorder, LinearLayout layoutBorderOptions, ImageView imgBorderColor, ImageView imgSwitchBigBorder, LinearLayout layoutBigBorderOptions, ImageView imgBigBorderColor, TextView btnResetColors) {
    this.rootView = rootView;
    this.main = main;
    this.backButton = backButton;
    this.nestScrollView = nestScrollView;
    this.notchBackground = notchBackground;
    this.notchIcon = notchIcon;
    this.textIcon = textIcon;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.sectionPosition = sectionPosition;
    this.seekBar = seekBar;
    this.imgDecrease = imgDecrease;
    this.imgIncrease = imgIncrease;
    this.sectionSize = sectionSize;
    this.seekBarSize = seekBarSize;
    this.imgMinSize = imgMinSize;
    this.imgMaxSize = imgMaxSize;
    this.layoutNotchStyle1 = layoutNotchStyle1;
    this.layoutNotchStyle2 = layoutNotchStyle2;
    this.imgNotchStyle1Tick = imgNotchStyle1Tick;
    this.imgNotchStyle2Tick = imgNotchStyle2Tick;
    this.sectionColor = sectionColor;
    this.imgSwitchBorder = imgSwitchBorder;
    this.layoutBorderOptions = layoutBorderOptions;
    this.imgBorderColor = imgBorderColor;
    this.imgSwitchBigBorder = imgSwitchBigBorder;
    this.layoutBigBorderOptions = layoutBigBorderOptions;
    this.imgBigBorderColor = imgBigBorderColor;
    this.btnResetColors = btnResetColors;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityDisplayBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityDisplayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityDisplayBinding bind(View rootView) {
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

      id = R.id.notchBackground;
      LinearLayout notchBackground = rootView.findViewById(id);
      if (notchBackground == null) {
        break missingId;
      }

      id = R.id.notchIcon;
      ImageView notchIcon = rootView.findViewById(id);
      if (notchIcon == null) {
        break missingId;
      }

      id = R.id.textIcon;
      ImageView textIcon = rootView.findViewById(id);
      if (textIcon == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.sectionPosition;
      LinearLayout sectionPosition = rootView.findViewById(id);
      if (sectionPosition == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.imgDecrease;
      ImageView imgDecrease = rootView.findViewById(id);
      if (imgDecrease == null) {
        break missingId;
      }

      id = R.id.imgIncrease;
      ImageView imgIncrease = rootView.findViewById(id);
      if (imgIncrease == null) {
        break missingId;
      }

      id = R.id.sectionSize;
      LinearLayout sectionSize = rootView.findViewById(id);
      if (sectionSize == null) {
        break missingId;
      }

      id = R.id.seekBarSize;
      SeekBar seekBarSize = rootView.findViewById(id);
      if (seekBarSize == null) {
        break missingId;
      }

      id = R.id.imgMinSize;
      ImageView imgMinSize = rootView.findViewById(id);
      if (imgMinSize == null) {
        break missingId;
      }

      id = R.id.imgMaxSize;
      ImageView imgMaxSize = rootView.findViewById(id);
      if (imgMaxSize == null) {
        break missingId;
      }

      id = R.id.layoutNotchStyle1;
      LinearLayout layoutNotchStyle1 = rootView.findViewById(id);
      if (layoutNotchStyle1 == null) {
        break missingId;
      }

      id = R.id.layoutNotchStyle2;
      LinearLayout layoutNotchStyle2 = rootView.findViewById(id);
      if (layoutNotchStyle2 == null) {
        break missingId;
      }

      id = R.id.imgNotchStyle1Tick;
      ImageView imgNotchStyle1Tick = rootView.findViewById(id);
      if (imgNotchStyle1Tick == null) {
        break missingId;
      }

      id = R.id.imgNotchStyle2Tick;
      ImageView imgNotchStyle2Tick = rootView.findViewById(id);
      if (imgNotchStyle2Tick == null) {
        break missingId;
      }

      id = R.id.sectionColor;
      LinearLayout sectionColor = rootView.findViewById(id);
      if (sectionColor == null) {
        break missingId;
      }

      id = R.id.imgSwitchBorder;
      ImageView imgSwitchBorder = rootView.findViewById(id);
      if (imgSwitchBorder == null) {
        break missingId;
      }

      id = R.id.layoutBorderOptions;
      LinearLayout layoutBorderOptions = rootView.findViewById(id);
      if (layoutBorderOptions == null) {
        break missingId;
      }

      id = R.id.imgBorderColor;
      ImageView imgBorderColor = rootView.findViewById(id);
      if (imgBorderColor == null) {
        break missingId;
      }

      id = R.id.imgSwitchBigBorder;
      ImageView imgSwitchBigBorder = rootView.findViewById(id);
      if (imgSwitchBigBorder == null) {
        break missingId;
      }

      id = R.id.layoutBigBorderOptions;
      LinearLayout layoutBigBorderOptions = rootView.findViewById(id);
      if (layoutBigBorderOptions == null) {
        break missingId;
      }

      id = R.id.imgBigBorderColor;
      ImageView imgBigBorderColor = rootView.findViewById(id);
      if (imgBigBorderColor == null) {
        break missingId;
      }

      id = R.id.btnResetColors;
      TextView btnResetColors = rootView.findViewById(id);
      if (btnResetColors == null) {
        break missingId;
      }

      return new ActivityDisplayBinding((LinearLayout) rootView, main, backButton, nestScrollView, notchBackground, notchIcon, textIcon, titleText, subtitleText, sectionPosition, seekBar, imgDecrease, imgIncrease, sectionSize, seekBarSize, imgMinSize, imgMaxSize, layoutNotchStyle1, layoutNotchStyle2, imgNotchStyle1Tick, imgNotchStyle2Tick, sectionColor, imgSwitchBorder, layoutBorderOptions, imgBorderColor, imgSwitchBigBorder, layoutBigBorderOptions, imgBigBorderColor, btnResetColors);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
