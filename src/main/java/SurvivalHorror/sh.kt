package SurvivalHorror

import android.app.Application

/**
 * Base class of the app's Application. The mode passed by the subclass is kept for it; mode 0 is
 * the plain application.
 */
open class sh(protected val mode: Int) : Application()
