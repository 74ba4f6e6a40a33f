/*
 * When a slot's swap animation ends, this shows the next user in that slot. The image gets the
 * user's picture, and its resource id is stored in the view tag and in the activity's list of
 * shown ids. The name and country views that match the slot layout are then filled. Only the four
 * known slot layout ids update text, and any other id updates only the image and the id list.
 */
package app.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.RelativeLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.google.android.material.imageview.ShapeableImageView
import app.premium.UserMoment

class UserSlotAnimationListener(
    private val slotId: Int?,
    private val image: ShapeableImageView,
    private val user: UserMoment,
    private val activity: PremiumActivity,
    private val layout: RelativeLayout
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        slotId?.let {
            // slotId is the image id the slot showed before; it is removed by value and the new
            // id is appended at the end. A null slotId only appends.
            activity.momentImageIds.remove(it)
        }

        image.setImageResource(user.imageRes)
        image.tag = user.imageRes
        activity.momentImageIds.add(user.imageRes)

        val name = user.name
        val country = user.country

        // Destructuring lets one branch pick both views. The null pair from the else branch turns
        // the two text assignments below into no-ops.
        val (nameVie, countryView) = when (layout.id) {
            R.id.rel_user1 -> activity.userNameOne to activity.userCountryOne
            R.id.rel_user2 -> activity.userNameTwo to activity.userCountryTwo
            R.id.rel_user3 -> activity.userNameThree to activity.userCountryThree
            R.id.rel_user4 -> activity.userNameFour to activity.userCountryFour
            else -> null to null
        }

        nameVie?.text = name
        countryView?.text = country
    }
}
