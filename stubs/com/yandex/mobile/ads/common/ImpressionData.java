// Stand-in for the Yandex Mobile Ads SDK (public API): no ad network here, so no impression ever happens.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
