package hockeydata

import android.content.Context

/** The one hockey fixtures repository of the app. */
object RepositoryProvider {
    @Volatile
    private var repository: FixturesRepository? = null

    fun getRepository(context: Context): FixturesRepository =
        repository ?: synchronized(this) {
            repository ?: FixturesRepository(context.applicationContext).also { repository = it }
        }
}
