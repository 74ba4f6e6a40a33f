/*
 * Holds the parts of one call notification: the source StatusBarNotification, its answer, decline
 * and content intents and actions, and the views and icon shown for it. All are nullable mutable
 * properties that start null and are filled in by callers. equals and hashCode read the same
 * thirteen properties, so models with equal parts compare and hash alike.
 */
package app.notification

import android.app.Notification
import android.app.PendingIntent
import android.graphics.drawable.Drawable
import android.service.notification.StatusBarNotification
import android.view.View

class VoIPCallNotificationModel {
    var answerView: View? = null
    var declineView: View? = null
    var name: String? = null
    var callType: String? = null
    /**
     * Typed Any?, so any object may be stored; equality and hashing rely on that object's own
     * equals and hashCode.
     */
    var profileImageView: Any? = null
    var appIcon: Drawable? = null
    var answerIntent: PendingIntent? = null
    var declineIntent: PendingIntent? = null
    var contentIntent: PendingIntent? = null
    /**
     * Compared like the other parts, so two models with identical extracted parts still differ
     * when their sbn values are not equal.
     */
    var sbn: StatusBarNotification? = null
    var answerAction: Notification.Action? = null
    var declineAction: Notification.Action? = null
    var callScreenView: View? = null

    // The number is always null
    override fun toString(): String {
        return ("VoIPCallNotificationModel("
                + "answerView=" + answerView
                + ", declineView=" + declineView
                + ", name=" + name
                + ", number=null"
                + ", callType=" + callType
                + ", profileImageView=" + profileImageView
                + ", appIcon=" + appIcon
                + ", answerIntent=" + answerIntent
                + ", declineIntent=" + declineIntent
                + ", contentIntent=" + contentIntent
                + ", sbn=" + sbn
                + ", answerAction=" + answerAction
                + ", declineAction=" + declineAction
                + ", callScreenView=" + callScreenView
                + ")")
    }

    /**
     * Compares the thirteen stored fields; the number is not a field, so it never affects
     * equality.
     */
    override fun equals(obj: Any?): Boolean {
        // Identity short-circuit: a model equals itself without comparing any field.
        if (this === obj) {
            return true
        }
        // The is check also accepts subclass instances.
        if (obj !is VoIPCallNotificationModel) {
            return false
        }

        return (answerView == obj.answerView &&
                declineView == obj.declineView &&
                name == obj.name &&
                callType == obj.callType &&
                profileImageView == obj.profileImageView &&
                appIcon == obj.appIcon &&
                answerIntent == obj.answerIntent &&
                declineIntent == obj.declineIntent &&
                contentIntent == obj.contentIntent &&
                sbn == obj.sbn &&
                answerAction == obj.answerAction &&
                declineAction == obj.declineAction &&
                callScreenView == obj.callScreenView)
    }

    override fun hashCode(): Int {
        // Folds fields with multiplier 31 and lets a null property add 0, so a model whose
        // properties are all null hashes to 0.
        var result = answerView?.hashCode() ?: 0
        result = result * 31 + (declineView?.hashCode() ?: 0)
        result = result * 31 + (name?.hashCode() ?: 0)
        // the number is always null
        result = result * 31
        result = result * 31 + (callType?.hashCode() ?: 0)
        result = result * 31 + (profileImageView?.hashCode() ?: 0)
        result = result * 31 + (appIcon?.hashCode() ?: 0)
        result = result * 31 + (answerIntent?.hashCode() ?: 0)
        result = result * 31 + (declineIntent?.hashCode() ?: 0)
        result = result * 31 + (contentIntent?.hashCode() ?: 0)
        result = result * 31 + (sbn?.hashCode() ?: 0)
        result = result * 31 + (answerAction?.hashCode() ?: 0)
        result = result * 31 + (declineAction?.hashCode() ?: 0)
        result = result * 31 + (callScreenView?.hashCode() ?: 0)
        return result
    }
}
