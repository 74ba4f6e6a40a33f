/*
 * Binder interface whose descriptor is built at class load by turning each '$' into '.'.
 */
package app.obtator;

import android.os.IInterface;

public interface IUnusedAppRestrictionsBackportService extends IInterface {
    public static final String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService".replace('$', '.');
}
