package com.zentenix.notchscreenview.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HockeyActivity {

    private class FetchInBackground(
        private val loader: suspend () -> List<Any?>,
        private val activity: HockeyActivity,
        private val callback: (List<Any?>) -> Unit
    ) {
        suspend fun run() {
            withContext(Dispatchers.IO) {
                FetchAndDeliver(loader, activity, callback).run()
            }
        }

        private class FetchAndDeliver(
            private val loader: suspend () -> List<Any?>,
            private val activity: HockeyActivity,
            private val callback: (List<Any?>) -> Unit
        ) {
            suspend fun run() {
                // toList() copies the loaded list, so the adapter and the callback get a snapshot
                // that later changes to the loader's list cannot reach.
                val result = loader().toList()
                // Submission and the callback run on the main thread; only loading happens on the
                // IO dispatcher.
                withContext(Dispatchers.Main) {
                    MainThreadDelivery(activity, result, callback).run()
                }
            }

            private class MainThreadDelivery(
                private val activity: HockeyActivity,
                private val result: List<Any?>,
                private val callback: (List<Any?>) -> Unit
            ) {
                fun run() {
                    // With no adapter nothing is submitted and the callback never runs.
                    getHockeyAdapter(activity)
                        ?.submitList(result) {
                            invokeCallback(callback, result)
                        }
                }

                companion object {
                    private fun invokeCallback(
                        callback: (List<Any?>) -> Unit,
                        result: List<Any?>
                    ) {
                        callback(result)
                    }
                }
            }
        }
    }

    private class LoadAndShowList(
        private val activity: HockeyActivity
    ) {
        suspend fun run() {
            val result = withContext(Dispatchers.IO) {
                LoadEntries(activity).run()
            }
            // This runs on the caller's dispatcher. The adapter gets a copy of result, while
            // refreshList gets result itself.
            getHockeyAdapter(activity)
                ?.submitList(result.toList()) {
                    renderList(activity, result)
                }
        }

        private class LoadEntries(
            private val activity: HockeyActivity
        ) {
            suspend fun run(): List<Any?> {
                return getRepositoryOf(activity).fetchAll(activity.applicationContext, true)
            }
        }

        companion object {
            private fun renderList(
                activity: HockeyActivity,
                entries: List<Any?>
            ) {
                activity.refreshList(entries)
            }
        }
    }

    private class SyncIfNeeded(
        private val activity: HockeyActivity
    ) {
        suspend fun run(): Any? {
            // refresh always runs and its value is returned. The fetchForKey result is discarded.
            if (getRepositoryOf(activity).needsSync()) {
                getRepositoryOf(activity).fetchForKey(String(), activity.applicationContext)
            }
            return getRepositoryOf(activity).refresh(activity.applicationContext)
        }
    }

    private class QueryDirect(
        private val activity: HockeyActivity,
        private val key: String,
        private val scope: Boolean
    ) {
        /**
         * This is not a suspend function, so the query runs on the calling thread.
         */
        fun run(): Any? {
            return getRepositoryOf(activity).query(key, scope, activity.applicationContext)
        }
    }

    private class QueryWithFlag(
        private val activity: HockeyActivity,
        private val key: String,
        private val scope: Boolean
    ) {
        fun run(): Any? {
            return getRepositoryOf(activity).queryWithFlag(key, scope, activity.applicationContext)
        }
    }

    private class WarmUpStore(
        private val activity: HockeyActivity
    ) {
        suspend fun run(): Any? {
            return getRepositoryOf(activity).initialize(activity.applicationContext)
        }
    }

    private class ReloadStore(
        private val activity: HockeyActivity
    ) {
        suspend fun run(): Any? {
            return getRepositoryOf(activity).refresh(activity.applicationContext)
        }
    }

    private class LoadKey(
        private val activity: HockeyActivity,
        private val key: String
    ) {
        suspend fun run(): Any? {
            return getRepositoryOf(activity).fetchForKey(key, activity.applicationContext)
        }
    }

    private class LoadByKey(
        private val activity: HockeyActivity,
        private val key: String
    ) {
        suspend fun run(): Any? {
            return getRepositoryOf(activity).fetchForKey(key, activity.applicationContext)
        }
    }

    private class InitStore(
        private val activity: HockeyActivity
    ) {
        /**
         * Unlike WarmUpStore, this discards the value that initialize returns.
         */
        suspend fun run() {
            getRepositoryOf(activity).initialize(activity.applicationContext)
        }
    }
}
