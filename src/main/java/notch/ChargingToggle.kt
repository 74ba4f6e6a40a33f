package notch

/** Last charging state read from the sticky battery broadcast (full counts as charging). */
object ChargingToggle {
    @JvmField var isCharging = false
}
