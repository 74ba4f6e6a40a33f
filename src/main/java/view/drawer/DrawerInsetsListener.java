/*
 * Records incoming window insets on a DrawerLayout and decides whether the layout must draw itself
 * for a top inset.
 */
package view.drawer;

import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        DrawerLayout drawerLayout = (DrawerLayout) v;
        int topInset = insets.getSystemWindowInsetTop();
        boolean hasTopInsets = topInset > 0;
        drawerLayout.y = insets;
        drawerLayout.z = hasTopInsets;
        // Drawing is skipped only when there is no top inset and no background; for example, a top
        // inset of 0 with a background still draws.
        drawerLayout.setWillNotDraw(!hasTopInsets && drawerLayout.getBackground() == null);
        drawerLayout.requestLayout();
        // Returns a copy with the system window insets consumed, after requestLayout has queued a
        // new layout pass.
        return insets.consumeSystemWindowInsets();
    }
}
