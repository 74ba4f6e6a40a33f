package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import me.itangqi.waveloadingview.WaveLoadingView;
import com.zentenix.notchscreenview.R;

/** View binding over layout/activity_wave_theme_create.xml, as the view-binding generator would write it. */
public final class ActivityWaveThemeCreateBinding {
  private final LinearLayout rootView;

  public final LinearLayout main;

  public final ImageView backButton;

  public final TextView btnApply;

  public final TextView textClickStatus;

  public final RadioButton singleClickRadio;

  public final RadioButton doubleClickRadio;

  public final ConstraintLayout expandedLayout;

  public final LinearLayout dateCard1;

  public final ImageView dateArrow1;

  public final LinearLayout dateCard2;

  public final ImageView dateArrow2;

  public final LinearLayout fontCard;

  public final ImageView fontArrow;

  public final LinearLayout styleCard;

  public final ImageView styleArrow;

  public final WaveLoadingView waveView;

  public final TextView tvTime;

  public final TextView tvDate;

  public final TextView tvPercent;

  public final ImageView fillColorImage;

  public final LinearLayout fillColorContainer;

  public final ImageView textColorImage;

  public final LinearLayout textColorLayout;

  public final HorizontalScrollView textColorScroll;

  public final LinearLayout textColorContainer;

  private ActivityWaveThemeCreateBinding(LinearLayout rootView, LinearLayout main, ImageView backButton, TextView btnApply, TextView textClickStatus, RadioButton singleClickRadio, RadioButton doubleClickRadio, ConstraintLayout expandedLayout, LinearLayout dateCard1, ImageView dateArrow1, LinearLayout dateCard2, ImageView dateArrow2, LinearLayout fontCard, ImageView fontArrow, LinearLayout styleCard, ImageView styleArrow, WaveLoadingView waveView, TextView tvTime, TextView tvDate, TextView tvPercent, ImageView fillColorImage, LinearLayout fillColorContainer, ImageView textColorImage, LinearLayout textColorLayout, HorizontalScrollView textColorScroll, LinearLayout textColorContainer) {
    this.rootView = rootView;
    this.main = main;
    this.backButton = backButton;
    this.btnApply = btnApply;
    this.textClickStatus = textClickStatus;
    this.singleClickRadio = singleClickRadio;
    this.doubleClickRadio = doubleClickRadio;
    this.expandedLayout = expandedLayout;
    this.dateCard1 = dateCard1;
    this.dateArrow1 = dateArrow1;
    this.dateCard2 = dateCard2;
    this.dateArrow2 = dateArrow2;
    this.fontCard = fontCard;
    this.fontArrow = fontArrow;
    this.styleCard = styleCard;
    this.styleArrow = styleArrow;
    this.waveView = waveView;
    this.tvTime = tvTime;
    this.tvDate = tvDate;
    this.tvPercent = tvPercent;
    this.fillColorImage = fillColorImage;
    this.fillColorContainer = fillColorContainer;
    this.textColorImage = textColorImage;
    this.textColorLayout = textColorLayout;
    this.textColorScroll = textColorScroll;
    this.textColorContainer = textColorContainer;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityWaveThemeCreateBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityWaveThemeCreateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_wave_theme_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityWaveThemeCreateBinding bind(View rootView) {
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

      id = R.id.btnApply;
      TextView btnApply = rootView.findViewById(id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.textClickStatus;
      TextView textClickStatus = rootView.findViewById(id);
      if (textClickStatus == null) {
        break missingId;
      }

      id = R.id.singleClickRadio;
      RadioButton singleClickRadio = rootView.findViewById(id);
      if (singleClickRadio == null) {
        break missingId;
      }

      id = R.id.doubleClickRadio;
      RadioButton doubleClickRadio = rootView.findViewById(id);
      if (doubleClickRadio == null) {
        break missingId;
      }

      id = R.id.expandedLayout;
      ConstraintLayout expandedLayout = rootView.findViewById(id);
      if (expandedLayout == null) {
        break missingId;
      }

      id = R.id.dateCard1;
      LinearLayout dateCard1 = rootView.findViewById(id);
      if (dateCard1 == null) {
        break missingId;
      }

      id = R.id.dateArrow1;
      ImageView dateArrow1 = rootView.findViewById(id);
      if (dateArrow1 == null) {
        break missingId;
      }

      id = R.id.dateCard2;
      LinearLayout dateCard2 = rootView.findViewById(id);
      if (dateCard2 == null) {
        break missingId;
      }

      id = R.id.dateArrow2;
      ImageView dateArrow2 = rootView.findViewById(id);
      if (dateArrow2 == null) {
        break missingId;
      }

      id = R.id.fontCard;
      LinearLayout fontCard = rootView.findViewById(id);
      if (fontCard == null) {
        break missingId;
      }

      id = R.id.fontArrow;
      ImageView fontArrow = rootView.findViewById(id);
      if (fontArrow == null) {
        break missingId;
      }

      id = R.id.styleCard;
      LinearLayout styleCard = rootView.findViewById(id);
      if (styleCard == null) {
        break missingId;
      }

      id = R.id.styleArrow;
      ImageView styleArrow = rootView.findViewById(id);
      if (styleArrow == null) {
        break missingId;
      }

      id = R.id.waveView;
      WaveLoadingView waveView = rootView.findViewById(id);
      if (waveView == null) {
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

      id = R.id.tvPercent;
      TextView tvPercent = rootView.findViewById(id);
      if (tvPercent == null) {
        break missingId;
      }

      id = R.id.fillColorImage;
      ImageView fillColorImage = rootView.findViewById(id);
      if (fillColorImage == null) {
        break missingId;
      }

      id = R.id.fillColorContainer;
      LinearLayout fillColorContainer = rootView.findViewById(id);
      if (fillColorContainer == null) {
        break missingId;
      }

      id = R.id.textColorImage;
      ImageView textColorImage = rootView.findViewById(id);
      if (textColorImage == null) {
        break missingId;
      }

      id = R.id.textColorLayout;
      LinearLayout textColorLayout = rootView.findViewById(id);
      if (textColorLayout == null) {
        break missingId;
      }

      id = R.id.textColorScroll;
      HorizontalScrollView textColorScroll = rootView.findViewById(id);
      if (textColorScroll == null) {
        break missingId;
      }

      id = R.id.textColorContainer;
      LinearLayout textColorContainer = rootView.findViewById(id);
      if (textColorContainer == null) {
        break missingId;
      }

      return new ActivityWaveThemeCreateBinding((LinearLayout) rootView, main, backButton, btnApply, textClickStatus, singleClickRadio, doubleClickRadio, expandedLayout, dateCard1, dateArrow1, dateCard2, dateArrow2, fontCard, fontArrow, styleCard, styleArrow, waveView, tvTime, tvDate, tvPercent, fillColorImage, fillColorContainer, textColorImage, textColorLayout, textColorScroll, textColorContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
