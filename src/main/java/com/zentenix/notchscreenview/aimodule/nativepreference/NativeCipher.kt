/*
 * Bridges Kotlin to a native library whose load is attempted once, when this object is
 * initialised; the guarded wrappers check that result before calling native code. encode, decode
 * and the provider key and URL properties turn both a missing library and an exception from the
 * call into null, so callers handle null rather than catch errors. nRead, nWrite,
 * getDebugPackageName and apiAuthKey call native code directly, with no such guard.
 */
package com.zentenix.notchscreenview.aimodule.nativepreference

internal object NativeCipher {
    private const val TAG = "NativeCipher"

    // False when the native library could not be loaded; every wrapper then returns null.
    private val isLoaded: Boolean = runCatching {
        System.loadLibrary("dynamic_notch")
    }.isSuccess

    /**
     * Declared only; the body is bound from the loaded native library, and callers outside this
     * object reach it through encode.
     */
    private external fun nativeEncode(input: String): String

    private external fun nativeDecode(input: String): String

    /**
     * Returns null both when the library is absent and when the native call throws, so a null
     * result does not say which of the two happened.
     */
    fun encode(input: String): String? {
        if (!isLoaded) return null
        return runCatching { nativeEncode(input) }.getOrNull()
    }

    fun decode(input: String): String? {
        if (!isLoaded) return null
        return runCatching { nativeDecode(input) }.getOrNull()
    }

    @JvmStatic
    external fun nRead(prefName: String, obs: ByteArray): String

    @JvmStatic
    external fun nWrite(prefName: String, obs: ByteArray, data: String): Boolean

    external fun getDebugPackageName(): String

    private external fun getGeminiApiKey(): String

    private external fun getGeminiBaseUrl(): String

    private external fun getGroqApiKey(): String

    private external fun getGroqBaseUrl(): String

    private external fun getOpenRouterApiKey(): String

    private external fun getOpenRouterBaseUrl(): String

    private external fun getGrokApiKey(): String

    private external fun getGrokBaseUrl(): String

    private external fun getPerplexityApiKey(): String

    private external fun getPerplexityBaseUrl(): String

    private external fun getChatGPTApiKey(): String

    private external fun getChatGPTBaseUrl(): String

    private external fun getDeepSeekApiKey(): String

    private external fun getDeepSeekBaseUrl(): String

    /**
     * Unlike the nullable properties below, this getter goes straight to native code on every
     * read, without checking isLoaded.
     */
    val apiAuthKey: String external get

    /**
     * Each read repeats the native call because nothing is cached, and a failing call yields null
     * instead of throwing.
     */
    val geminiAuthKey: String?
        get() = if (isLoaded) runCatching { getGeminiApiKey() }.getOrNull() else null

    val geminiUrl: String?
        get() = if (isLoaded) runCatching { getGeminiBaseUrl() }.getOrNull() else null

    val groqAuthKey: String?
        get() = if (isLoaded) runCatching { getGroqApiKey() }.getOrNull() else null

    val groqUrl: String?
        get() = if (isLoaded) runCatching { getGroqBaseUrl() }.getOrNull() else null

    val openRouterAuthKey: String?
        get() = if (isLoaded) runCatching { getOpenRouterApiKey() }.getOrNull() else null

    val openRouterUrl: String?
        get() = if (isLoaded) runCatching { getOpenRouterBaseUrl() }.getOrNull() else null

    val grokAuthKey: String?
        get() = if (isLoaded) runCatching { getGrokApiKey() }.getOrNull() else null

    val grokUrl: String?
        get() = if (isLoaded) runCatching { getGrokBaseUrl() }.getOrNull() else null

    val perplexityAuthKey: String?
        get() = if (isLoaded) runCatching { getPerplexityApiKey() }.getOrNull() else null

    val perplexityUrl: String?
        get() = if (isLoaded) runCatching { getPerplexityBaseUrl() }.getOrNull() else null

    val chatGPTAuthKey: String?
        get() = if (isLoaded) runCatching { getChatGPTApiKey() }.getOrNull() else null

    val chatGPTUrl: String?
        get() = if (isLoaded) runCatching { getChatGPTBaseUrl() }.getOrNull() else null

    val deepSeekAuthKey: String?
        get() = if (isLoaded) runCatching { getDeepSeekApiKey() }.getOrNull() else null

    val deepSeekUrl: String?
        get() = if (isLoaded) runCatching { getDeepSeekBaseUrl() }.getOrNull() else null
}
