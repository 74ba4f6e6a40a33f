package app.lanrano

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R

/** View binding of layout activity_app_uses.xml (the app-usage list), as generated would be. */
class WhatsUseBinding(
    private val rootView: ConstraintLayout,
    @JvmField val backButton: LinearLayout,
    @JvmField val rvAuUses: RecyclerView
) {

    fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): WhatsUseBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WhatsUseBinding {
            val root = inflater.inflate(R.layout.activity_app_uses, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): WhatsUseBinding {
            var id = R.id.backButton
            val backButton = rootView.findViewById<LinearLayout>(id)
            if (backButton != null) {
                id = R.id.rvAuUses
                val rvAuUses = rootView.findViewById<RecyclerView>(id)
                if (rvAuUses != null) {
                    return WhatsUseBinding(rootView as ConstraintLayout, backButton, rvAuUses)
                }
            }
            throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
        }
    }
}
