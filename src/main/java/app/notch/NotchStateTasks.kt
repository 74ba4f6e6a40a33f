package app.notch

object NotchStateTasks {
    suspend fun applyAndRefresh(value: Int) {
        // Only forward the value while a state is active
        if (NotchViewHolder.activeState != 0) {
            NotchStateManager.applyValue(value)
        }
        // Refresh runs even when activeState is 0 and nothing was applied.
        NotchController.refresh()
    }

    suspend fun update(value: Int) {
        NotchStateManager.updateValue(value)
    }
}
