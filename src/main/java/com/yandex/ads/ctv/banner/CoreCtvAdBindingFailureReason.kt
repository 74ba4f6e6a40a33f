/*
 * Lists the reasons binding a CTV banner can fail, each paired with a default message.
 */
package com.yandex.ads.ctv.banner

enum class CoreCtvAdBindingFailureReason(
    private val defaultDetailedMessage: String,
) {
    NOT_LOADED("Cannot bind CTV banner ad before it is loaded"),
    NATIVE_INTEGRATION_FAILED("Native ad integration failed"),
    NATIVE_BIND_FAILED("Failed to bind native ad"),
    DIVKIT_RENDER_FAILED("Failed to render DivKit ad"),
    EMPTY_CONTAINER("Ad container is empty after render");

    /**
     * The reason is the constant's name, and a null detailedMessage falls back to the constant's
     * default text.
     */
    fun toFailure(detailedMessage: String? = null): CoreCtvAdBindingFailure =
        CoreCtvAdBindingFailure(
            reason = name,
            detailedMessage = detailedMessage ?: defaultDetailedMessage,
        )
}
