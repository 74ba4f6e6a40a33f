package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.shuhart.stepview.StepView;
import com.zentenix.notchscreenview.R;

/** View binding over layout/activity_refer_to_get_premium.xml, as the view-binding generator would write it. */
public final class ActivityReferToGetPremiumBinding {
  private final LinearLayout rootView;

  public final LinearLayout main;

  public final FrameLayout scroller;

  public final TextView txtReferralCode;

  public final TextView referralLink;

  public final TextView refreshTheCount;

  public final StepView stepView;

  public final TextView personCount;

  public final TextView textLimitedActivePlans;

  public final LinearLayout layoutIfActivePremium;

  private ActivityReferToGetPremiumBinding(LinearLayout rootView, LinearLayout main, FrameLayout scroller, TextView txtReferralCode, TextView referralLink, TextView refreshTheCount, StepView stepView, TextView personCount, TextView textLimitedActivePlans, LinearLayout layoutIfActivePremium) {
    this.rootView = rootView;
    this.main = main;
    this.scroller = scroller;
    this.txtReferralCode = txtReferralCode;
    this.referralLink = referralLink;
    this.refreshTheCount = refreshTheCount;
    this.stepView = stepView;
    this.personCount = personCount;
    this.textLimitedActivePlans = textLimitedActivePlans;
    this.layoutIfActivePremium = layoutIfActivePremium;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityReferToGetPremiumBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityReferToGetPremiumBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_refer_to_get_premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityReferToGetPremiumBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.main;
      LinearLayout main = rootView.findViewById(id);
      if (main == null) {
        break missingId;
      }

      id = R.id.scroller;
      FrameLayout scroller = rootView.findViewById(id);
      if (scroller == null) {
        break missingId;
      }

      id = R.id.txtReferralCode;
      TextView txtReferralCode = rootView.findViewById(id);
      if (txtReferralCode == null) {
        break missingId;
      }

      id = R.id.referralLink;
      TextView referralLink = rootView.findViewById(id);
      if (referralLink == null) {
        break missingId;
      }

      id = R.id.refreshTheCount;
      TextView refreshTheCount = rootView.findViewById(id);
      if (refreshTheCount == null) {
        break missingId;
      }

      id = R.id.stepView;
      StepView stepView = rootView.findViewById(id);
      if (stepView == null) {
        break missingId;
      }

      id = R.id.personCount;
      TextView personCount = rootView.findViewById(id);
      if (personCount == null) {
        break missingId;
      }

      id = R.id.textLimitedActivePlans;
      TextView textLimitedActivePlans = rootView.findViewById(id);
      if (textLimitedActivePlans == null) {
        break missingId;
      }

      id = R.id.layoutIfActivePremium;
      LinearLayout layoutIfActivePremium = rootView.findViewById(id);
      if (layoutIfActivePremium == null) {
        break missingId;
      }

      return new ActivityReferToGetPremiumBinding((LinearLayout) rootView, main, scroller, txtReferralCode, referralLink, refreshTheCount, stepView, personCount, textLimitedActivePlans, layoutIfActivePremium);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
