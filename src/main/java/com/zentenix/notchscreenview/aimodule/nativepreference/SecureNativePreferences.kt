/*
 * Keeps a named key-value store in memory and saves it as one JSON document, which is handed to
 * NativeCipher with a 32-byte key. Instances are cached by name in the companion. Construction
 * gets the key from KeyStoreVault, which wraps a random key with an AES-GCM key held in the
 * Android Keystore, and then loads the file into memoryCache. Writes go through Editor, which
 * stages changes and then, under the shared lock, applies them to memoryCache before saving either
 * synchronously (commit) or on a single-thread executor (apply). Getters read only memoryCache and
 * convert between the stored shapes, such as Lists, Maps and JSON strings.
 */
package com.zentenix.notchscreenview.aimodule.nativepreference

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.google.gson.Gson
import java.io.File
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * Instances come only through the companion: getInstance returns one shared object per name, while
 * createInstance builds a new one on each call.
 */
class SecureNativePreferences private constructor(context: Context, prefName: String) {

    companion object {
        // Sentinel staged by Editor.remove(); compared by identity
        private val REMOVED_MARKER = Any()

        /**
         * Using applicationContext keeps an instance held in the static cache from referencing a
         * short-lived Activity context.
         */
        fun createInstance(
            context: Context,
            prefName: String,
            key: String
        ): SecureNativePreferences {
            return SecureNativePreferences(context.applicationContext, prefName)
        }

        /**
         * computeIfAbsent runs the factory at most once per name, even under concurrent calls, so
         * every caller asking for the same name gets the same object. The context passed by the
         * first caller is the one that is used.
         */
        @JvmStatic
        fun getInstance(context: Context, name: String = "secure_vault"): SecureNativePreferences {
            // Thread-safe instance caching
            return instances.computeIfAbsent(name) { key ->
                createInstance(context, name, key)
            }
        }

        /**
         * Although it is declared after getInstance, it is initialised when the companion loads,
         * before any call can reach it.
         */
        private val instances = ConcurrentHashMap<String, SecureNativePreferences>()
    }

    private val TAG = "SecureNativePrefs"

    /**
     * The data file sits in the app's private files directory as <prefName>.bin.
     */
    private val storageFile = File(context.filesDir, "$prefName.bin")
    private val keyWrapper = KeyStoreVault(context)
    /**
     * It is derived once, at construction. It stays the same 32 bytes across runs while the
     * wrapped key file unwraps; otherwise a fresh key is made, and an existing .bin file is then
     * read with that different key.
     */
    private val masterKey = keyWrapper.getOrCreateStorageKey(prefName)

    /**
     * Every getter reads from here. Values are Strings, Numbers, Booleans, Sets, Lists or Maps, as
     * staged by Editor or rebuilt by loadFromDisk. ConcurrentHashMap rejects null values, which is
     * why applyToMemoryLocked turns a null into a removal.
     */
    private val memoryCache = ConcurrentHashMap<String, Any>()
    /**
     * Guards multi-step work: loading, applying an Editor and saving. Single getter reads do not
     * take it.
     */
    private val lock = Any()

    // Single thread executor to handle writes safely off the main thread
    private val diskExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    init {
        if (storageFile.parentFile?.exists() != true) {
            storageFile.parentFile?.mkdirs()
        }
        // Runs during construction, so the cache is filled before the instance is returned and
        // stored.
        loadFromDisk()
    }

    /**
     * Reads the file through NativeCipher.nRead with the path and masterKey, then copies each
     * top-level JSON entry into memoryCache. A missing file, or a null or empty result, leaves the
     * cache empty. If parsing throws, the entries already copied stay in the cache.
     */
    private fun loadFromDisk() {
        synchronized(lock) {
            if (!storageFile.exists()) return
            val path = storageFile.absolutePath
            val jsonRaw = NativeCipher.nRead(path, masterKey)
            if (jsonRaw != null && jsonRaw.isNotEmpty()) {
                try {
                    val jsonObject = JSONObject(jsonRaw)
                    val keys = jsonObject.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val value = jsonObject.get(key)
                        // Nested JSON values are converted to Lists and Maps
                        if (value is JSONArray) {
                            val list = mutableListOf<Any?>()
                            for (i in 0 until value.length()) {
                                // Elements of other kinds, including nested JSONArrays, stay as
                                // org.json objects.
                                val element = value.get(i)
                                // Convert JSONObject to Map to keep it simple
                                if (element is JSONObject) {
                                    // Inner values are kept as get returns them, so numbers stay
                                    // numbers here, unlike in the top-level object branch below.
                                    val map = HashMap<String, Any?>()
                                    val inner = element.keys()
                                    while (inner.hasNext()) {
                                        val k = inner.next()
                                        map[k] = element.get(k)
                                    }
                                    list.add(map)
                                } else {
                                    list.add(element)
                                }
                            }
                            memoryCache[key] = list
                        } else if (value is JSONObject) {
                            // Convert to Map so getMap() can find it
                            val map = HashMap<String, Any?>()
                            val inner = value.keys()
                            while (inner.hasNext()) {
                                val k = inner.next()
                                // optString turns every value into text, so {"a":1} loads as a map
                                // of "a" to "1". This matches persistToDisk, which writes Map
                                // values with toString.
                                map[k] = value.optString(k, "")
                            }
                            memoryCache[key] = map
                        } else {
                            // Strings and Booleans load as they are; numbers load as org.json
                            // parsed them, as an Integer, Long or Double depending on the text.
                            // This is why the numeric getters cast through Number.
                            memoryCache[key] = value
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Recursively turns org.json trees into HashMaps and Lists, and rebuilds Maps with converted
     * values, so that Gson in getList serialises plain collections. Example: the JSONArray
     * [{"x":1}] becomes a List holding one map of "x" to 1.
     */
    private fun toPlain(value: Any?): Any? = when (value) {
        is JSONObject -> HashMap<String, Any?>().also { m ->
            value.keys().forEach { m[it] = toPlain(value.get(it)) }
        }
        is JSONArray -> (0 until value.length()).map { toPlain(value.get(it)) }
        is Map<*, *> -> value.mapValues { toPlain(it.value) }
        else -> value
    }

    // Serializes the in-memory cache to JSON and writes it encrypted through NativeCipher.
    private fun persistToDisk(): Boolean {
        // Returns the result of NativeCipher.nWrite, or false if any step throws. The whole cache
        // is rewritten each time, never a single key. Editor holds the lock when calling this, so
        // another Editor cannot change the cache mid-iteration.
        return try {
            storageFile.parentFile?.let {
                if (!it.exists()) it.mkdirs()
            }

            val root = JSONObject()
            // One Gson per call, used only for list elements that are neither primitives nor Maps.
            val gson = Gson()

            memoryCache.forEach { (k, v) ->
                when {
                    // HANDLE LISTS (instance of Java's List interface)
                    v is List<*> -> {
                        val jsonArray = JSONArray()
                        v.forEach { element ->
                            when {
                                // If it's a primitive, JSONArray handles it natively
                                element is Number || element is Boolean || element is String -> {
                                    jsonArray.put(element)
                                }

                                // If it's a Map, convert to JSONObject
                                element is Map<*, *> -> {
                                    val jsonObj = JSONObject()
                                    // Null map values are written as empty strings, so an entry a
                                    // to null becomes "a":"".
                                    element.forEach { (key, value) ->
                                        jsonObj.put(key.toString(), value ?: "")
                                    }
                                    jsonArray.put(jsonObj)
                                }

                                // Otherwise, (DataClass inside list) we use GSON
                                element != null -> {
                                    try {
                                        // Gson output that starts with { or [ is parsed back into
                                        // org.json, so it nests as structure; any other output,
                                        // such as a quoted string, is stored via toString. Null
                                        // elements match no branch and are dropped, which shortens
                                        // the list.
                                        val elementJson = gson.toJson(element)
                                        if (elementJson.startsWith("{")) {
                                            jsonArray.put(JSONObject(elementJson))
                                        } else if (elementJson.startsWith("[")) {
                                            jsonArray.put(JSONArray(elementJson))
                                        } else {
                                            jsonArray.put(element.toString())
                                        }
                                    } catch (e: Exception) {
                                        jsonArray.put(element.toString())
                                    }
                                }
                            }
                        }
                        root.put(k, jsonArray)
                    }

                    // 2. HANDLE SETS
                    v is Set<*> -> {
                        val jsonArray = JSONArray()
                        // Set elements are written as they are. They reload as a List because JSON
                        // has no set type, which is why getStringSet also accepts Lists.
                        v.forEach { jsonArray.put(it) }
                        root.put(k, jsonArray)
                    }

                    // 3. HANDLE MAPS
                    v is Map<*, *> -> {
                        val obj = JSONObject()
                        // Nested values are flattened with toString, so a Map of Ints reloads as a
                        // Map of Strings.
                        v.forEach { (mkey, mvalue) ->
                            obj.put(mkey.toString(), mvalue?.toString() ?: "")
                        }
                        root.put(k, obj)
                    }

                    // 4. HANDLE SINGLES (Strings, Ints, etc.)
                    else -> {
                        // Strings, Numbers and Booleans go through JSONObject.put. put throws for
                        // a NaN or infinite number, which lands in the catch and returns false
                        // without writing.
                        root.put(k, v)
                    }
                }
            }

            val jsonString = root.toString()
            // This Boolean is what commit returns.
            NativeCipher.nWrite(storageFile.absolutePath, masterKey, jsonString)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Each call returns a fresh Editor. Staged changes affect nothing until commit or apply is
     * called.
     */
    fun edit(): Editor = Editor()

    /**
     * Changes are staged by key, so the last put or remove for a key in one editor wins.
     */
    inner class Editor {
        private val stagingMap = HashMap<String, Any?>()
        // When set, the cache is emptied before staged entries are applied, so clear().putInt("a",
        // 1) leaves only a.
        private var clearRequested = false

        // A null value is staged as it is, and it removes the key when applied.
        fun putString(key: String, value: String?): Editor {
            stagingMap[key] = value
            return this
        }

        fun putStringSet(key: String, values: Set<String>?): Editor {
            // toSet copies the set, so later changes to the caller's set do not reach the store.
            stagingMap[key] = values?.toSet()
            return this
        }

        fun <T> putList(key: String, list: List<T>?): Editor {
            // Create a copy to ensure the live memory isn't affected later
            stagingMap[key] = list?.let { ArrayList(it) }
            return this
        }

        // Follows the same copy rule as putList; both are read back through getList.
        fun <T> putArrayList(key: String, list: ArrayList<T>?): Editor {
            stagingMap[key] = list?.let { ArrayList(it) }
            return this
        }

        fun putInt(key: String, value: Int): Editor {
            stagingMap[key] = value
            return this
        }

        fun putFloat(key: String, value: Float): Editor {
            stagingMap[key] = value
            return this
        }

        fun putBoolean(key: String, value: Boolean): Editor {
            stagingMap[key] = value
            return this
        }

        fun putLong(key: String, value: Long): Editor {
            stagingMap[key] = value
            return this
        }

        // Copied into a HashMap. The values are Strings, which matches what getMap returns.
        fun putMap(key: String, map: Map<String, String>?): Editor {
            stagingMap[key] = map?.let { HashMap(it) }
            return this
        }

        // Staging the marker, rather than deleting from stagingMap, lets a remove override an
        // earlier put in the same editor and still reach memoryCache.
        fun remove(key: String): Editor {
            stagingMap[key] = REMOVED_MARKER
            return this
        }

        fun clear(): Editor {
            clearRequested = true
            return this
        }

        // Applies and writes under one hold of the lock, so the returned Boolean covers a file
        // that contains this editor's changes. The caller is blocked for the whole write.
        fun commit(): Boolean {
            synchronized(lock) {
                applyToMemoryLocked()
                return persistToDisk()
            }
        }

        // Memory is updated before returning, so getters see the change at once. The write is
        // queued on the single-thread executor, which runs tasks in submission order, and its
        // result is discarded. Each queued task saves the cache as it is when the task runs.
        fun apply() {
            synchronized(lock) {
                applyToMemoryLocked()
                diskExecutor.execute {
                    // Taking the lock again keeps this write from interleaving with a commit or
                    // with another editor's changes.
                    synchronized(lock) {
                        persistToDisk()
                    }
                }
            }
        }

        // Must be called with lock held. The clear happens first, then each staged entry is
        // applied. Both the flag and the staging map are reset, so an editor reused after commit
        // starts empty.
        private fun applyToMemoryLocked() {
            if (clearRequested) {
                memoryCache.clear()
                clearRequested = false
            }
            stagingMap.forEach { (k, v) ->
                if (v === REMOVED_MARKER || v == null) {
                    memoryCache.remove(k)
                } else {
                    memoryCache[k] = v
                }
            }
            stagingMap.clear()
        }
    }

    /**
     * Reads memoryCache without the lock. A key removed by remove() or by a null put is absent.
     */
    operator fun contains(key: String): Boolean = memoryCache.containsKey(key)

    /**
     * Returns a shallow snapshot: the map is new, but the Lists and Maps inside it are the cache's
     * own objects.
     */
    fun getAll(): MutableMap<String, Any?> = HashMap<String, Any?>(memoryCache)

    /**
     * Returns defValue only when the key is absent; any stored value is turned into text.
     * Examples: a Map of "a" to 1 gives {"a":"1"}, a List goes through Gson, and an Int 5 gives
     * "5".
     */
    fun getString(key: String, defValue: String? = null): String? {
        val data = memoryCache[key] ?: return defValue

        return when (data) {
            is String -> data
            is Map<*, *> -> {
                // conversion from Map to a JSON String
                JSONObject().apply {
                    data.forEach { (k, v) ->
                        val keyStr = k.toString()
                        val valStr = v?.toString() ?: ""
                        put(keyStr, valStr)
                    }
                }.toString()
            }

            is JSONObject -> data.toString()
            is JSONArray -> data.toString()
            is List<*> -> {
                try {
                    val gson = com.google.gson.Gson()
                    gson.toJson(data)
                } catch (e: Exception) {
                    data.toString()
                }
            }
            // Handle everything else (Numbers, etc.)
            else -> data.toString()
        }
    }

    /**
     * From a Set, only String elements are kept. A List, which is how sets come back after a
     * reload, maps every element through toString, so a null becomes "null". Any other type, or a
     * missing key, returns defValue.
     */
    fun getStringSet(key: String, defValue: Set<String>? = null): Set<String>? {

        val data = memoryCache[key]

        return when (data) {
            is Set<*> -> {
                data.mapNotNull { it as? String }.toSet()
            }

            is List<*> -> {
                data.map { it.toString() }.toSet()
            }

            else -> defValue
        }
    }

    /**
     * Builds a new ArrayList<T> from whatever shape is stored. Elements already of clazz are
     * reused; others go through JSON with Gson. Returns null for a missing key or when any
     * conversion throws, and an empty list when nothing converts.
     */
    fun <T> getList(key: String, clazz: Class<T>): ArrayList<T>? {
        val data = memoryCache[key] ?: return null

        return try {
            val gson = com.google.gson.Gson()
            val resultList = ArrayList<T>()

            when (data) {
                is Collection<*> -> {
                    for (item in data) {
                        // Null elements are skipped.
                        if (item == null) continue
                        if (clazz.isInstance(item)) {
                            @Suppress("UNCHECKED_CAST")
                            resultList.add(item as T)
                        } else {
                            // Strings are treated as JSON already. Other items are converted by
                            // toPlain first so Gson sees plain Maps and Lists; for example, a
                            // reloaded HashMap with id 3 parses into clazz with id 3.
                            val json = item as? String ?: gson.toJson(toPlain(item))
                            // For a String target, the JSON text itself becomes the element, so a
                            // Map item yields its JSON text.
                            if (clazz == String::class.java) {
                                @Suppress("UNCHECKED_CAST")
                                resultList.add(json as T)
                            } else {
                                val parsed = gson.fromJson(json, clazz)
                                if (parsed != null) resultList.add(parsed)
                            }
                        }
                    }
                }

                is JSONArray -> {
                    (0 until data.length()).forEach { index ->
                        val item = data.opt(index) ?: return@forEach
                        val json = item.toString()
                        if (clazz == String::class.java) {
                            @Suppress("UNCHECKED_CAST")
                            resultList.add(json as T)
                        } else {
                            gson.fromJson(json, clazz)?.let { resultList.add(it) }
                        }
                    }
                }

                is JSONObject -> {
                    // Handles objects mislabeled as Lists
                    val keys = data.keys()
                    // Each value becomes one element, and the keys are ignored.
                    while (keys.hasNext()) {
                        val k = keys.next()
                        val item = data.opt(k) ?: continue
                        val json = item.toString()
                        if (clazz == String::class.java) {
                            @Suppress("UNCHECKED_CAST")
                            resultList.add(json as T)
                        } else {
                            gson.fromJson(json, clazz)?.let { resultList.add(it) }
                        }
                    }
                }

                is String -> {

                    // Blank text and "[]" return an empty list without parsing.
                    if (data.isBlank() || data == "[]") return arrayListOf()

                    // Determine if the string is a JSON Array or a single Object
                    val isJsonArray = data.trim().toString().startsWith("[")

                    // Text starting with [ is split into elements. Any other text is parsed as a
                    // single clazz object, giving a list of one.
                    if (isJsonArray) {
                        val jsonArr = JSONArray(data)
                        for (i in 0 until jsonArr.length()) {
                            val item = jsonArr.opt(i) ?: continue
                            val json = item.toString()
                            if (clazz == String::class.java) {
                                @Suppress("UNCHECKED_CAST")
                                resultList.add(json as T)
                            } else {
                                gson.fromJson(json, clazz)?.let { resultList.add(it) }
                            }
                        }
                    } else {
                        gson.fromJson(data, clazz)?.let { resultList.add(it) }
                    }
                }

                // CASE 5: POJO / Fallback (Any other Type)
                else -> {
                    // Serialize with gson.toJson instead of data.toString()
                    // to ensure we actually generate JSON
                    val rawJson = gson.toJson(data)
                    // Only Gson output that is an array produces elements; an object or a scalar
                    // yields an empty list.
                    if (rawJson.trim().toString().startsWith("[")) {
                        val jsonArr = JSONArray(rawJson)
                        for (i in 0 until jsonArr.length()) {
                            val item = jsonArr.opt(i) ?: continue
                            gson.fromJson(item.toString(), clazz)?.let { resultList.add(it) }
                        }
                    }
                }
            }
            resultList
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The numeric getters accept any Number and convert it, so a value reloaded as a Long or
     * Double still reads; 3.9 gives getInt 3. Strings are not parsed and return defValue.
     */
    fun getInt(key: String, defValue: Int = 0): Int = (memoryCache[key] as? Number)?.toInt() ?: defValue
    fun getFloat(key: String, defValue: Float = 0f): Float = (memoryCache[key] as? Number)?.toFloat() ?: defValue
    fun getLong(key: String, defValue: Long = 0L): Long = (memoryCache[key] as? Number)?.toLong() ?: defValue
    /**
     * Only a real Boolean counts; the string "true" returns defValue.
     */
    fun getBoolean(key: String, defValue: Boolean = false): Boolean = (memoryCache[key] as? Boolean) ?: defValue
    /**
     * Delegates to getList with the same result and null cases.
     */
    fun <T> getArrayList(key: String, clazz: Class<T>): ArrayList<T>? {
        return getList(key, clazz)
    }

    /**
     * Converts the stored value into a String-to-String map. Returns defValue for a missing key,
     * or when no branch below produces a result.
     */
    fun getMap(key: String, defValue: Map<String, String>? = null): Map<String, String>? {
        val data = memoryCache[key] ?: return defValue

        if (data is Map<*, *>) {
            // Keys and values go through toString, and null values become "".
            return data.entries.associate { entry ->
                entry.key.toString() to (entry.value?.toString() ?: "")
            }
        }
        else if (data is List<*>) {
            // A List is read as records: each item is serialised by Gson, and its product_name and
            // purchase_time fields become a key and its value. Example: [{product_name:"a",
            // purchase_time:5}] gives a map of "a" to "5". Items without a non-blank product_name
            // are skipped, as are items that do not serialise to an object. If none remain, the
            // method ends with defValue.
            val resultMap = HashMap<String, String>()
            val gson = Gson() // Reusing a single Gson instance

            for (item in data) {
                // Ensure item isn't null
                if (item == null) continue

                try {
                    // Serialize and parse
                    val json = gson.toJson(item)
                    val jsonObj = JSONObject(json)

                    val productName = jsonObj.optString("product_name", "")
                    val purchaseTime = jsonObj.optString("purchase_time", "")

                    if (!productName.isBlank()) {
                        resultMap[productName] = purchaseTime
                    }
                } catch (e: Exception) {
                    // Skip the invalid item
                }
            }

            if (resultMap.isNotEmpty()) return resultMap
        }

        // Every value is read with optString, so numbers come back as text.
        if (data is JSONObject) {
            val resultMap = HashMap<String, String>()
            val iterator = data.keys()
            while (iterator.hasNext()) {
                val k = iterator.next()
                resultMap[k] = data.optString(k, "")
            }
            return resultMap
        }

        // Reads records the same way as the List branch, skipping array entries that are not
        // objects.
        if (data is JSONArray) {
            val resultMap = HashMap<String, String>()
            for (i in 0 until data.length()) {
                val jsonObj = data.optJSONObject(i)
                if (jsonObj != null) {
                    val productName = jsonObj.optString("product_name", "")
                    val purchaseTime = jsonObj.optString("purchase_time", "")
                    if (!productName.isBlank()) {
                        resultMap[productName] = purchaseTime
                    }
                }
            }
            if (resultMap.isNotEmpty()) return resultMap
        }

        // A non-blank String is tried as a JSON object, such as the text getString produces for a
        // Map. Text that does not parse falls through to defValue.
        if (data is String && !data.isBlank()) {
            try {
                val jsonObj = JSONObject(data)
                val resultMap = HashMap<String, String>()
                val iterator = jsonObj.keys()
                while (iterator.hasNext()) {
                    val k = iterator.next()
                    resultMap[k] = jsonObj.optString(k, "")
                }
                return resultMap
            } catch (e: Exception) { }
        }
        return defValue
    }

    /**
     * Holds the Android Keystore key that only wraps and unwraps the storage key. The storage key
     * itself is kept as wrapped bytes in the app files directory.
     */
    class KeyStoreVault(private val context: Context) {

        /**
         * load(null) initialises the AndroidKeyStore provider before any alias lookup.
         */
        private val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

        /**
         * On first use, creates a 256-bit AES key for GCM with no padding under the alias;
         * afterwards, returns the existing entry. The key material stays inside the Keystore.
         */
        private fun getOrGenerateHardwareKey(alias: String): SecretKey {
            if (!keyStore.containsAlias(alias)) {
                val keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore"
                )
                val paramSpec = KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build()
                keyGenerator.init(paramSpec)
                return keyGenerator.generateKey()
            }
            // The alias holds the secret key entry created by the branch above.
            return (keyStore.getEntry(alias, null) as KeyStore.SecretKeyEntry).secretKey
        }

        /**
         * Returns the 32-byte storage key for a store name. A non-empty wrapped file is unwrapped.
         * If unwrapping fails, or the file is missing or empty, a new random key is generated,
         * wrapped and written. Example: the suffix secure_vault uses the alias
         * native_pref_alias_secure_vault and the file native_pref_alias_secure_vault.wrapped.
         */
        fun getOrCreateStorageKey(aliasSuffix: String): ByteArray {
            val alias = "native_pref_alias_$aliasSuffix"
            val wrappedKeyFile = File(context.filesDir, "$alias.wrapped")
            wrappedKeyFile.parentFile?.mkdirs()

            return if (wrappedKeyFile.exists() && wrappedKeyFile.length() > 0) {
                try {
                    unwrapKey(alias, wrappedKeyFile.inputStream().use { it.readBytes() })
                } catch (e: Exception) {
                    // The unreadable wrapped key is discarded, so data saved under the old key
                    // cannot be read with the new one.
                    wrappedKeyFile.delete()
                    val raw = ByteArray(32).apply { SecureRandom().nextBytes(this) }
                    wrappedKeyFile.outputStream().use { it.write(wrapKey(alias, raw)) }
                    raw
                }
            } else {
                val raw = ByteArray(32).apply { SecureRandom().nextBytes(this) }
                wrappedKeyFile.outputStream().use { it.write(wrapKey(alias, raw)) }
                raw
            }
        }

        /**
         * Output layout: a 4-byte big-endian IV length, the IV chosen by the cipher, then the
         * ciphertext with the GCM tag appended. With a 12-byte IV and a 16-byte tag, a 32-byte key
         * gives 4 + 12 + 48 = 64 bytes.
         */
        private fun wrapKey(alias: String, rawKey: ByteArray): ByteArray {
            val hardwareKey = getOrGenerateHardwareKey(alias)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // No IV is passed. The Keystore picks a random one, which is read back from cipher.iv
            // and must be stored for decryption.
            cipher.init(Cipher.ENCRYPT_MODE, hardwareKey)
            val iv = cipher.iv
            val encrypted = cipher.doFinal(rawKey)

            val block = ByteArray(4 + iv.size + encrypted.size)
            // The length is written big-endian, so for a 12-byte IV the header bytes are 0, 0, 0,
            // 12.
            block[0] = (iv.size shr 24).toByte()
            block[1] = (iv.size shr 16).toByte()
            block[2] = (iv.size shr 8).toByte()
            block[3] = iv.size.toByte()

            System.arraycopy(iv, 0, block, 4, iv.size)
            System.arraycopy(encrypted, 0, block, 4 + iv.size, encrypted.size)
            return block
        }

        /**
         * Reverses wrapKey's layout. Decryption uses a 128-bit tag. doFinal throws if the block
         * was altered or was wrapped under another key, which sends getOrCreateStorageKey to its
         * regenerate path.
         */
        private fun unwrapKey(alias: String, block: ByteArray): ByteArray {
            val hardwareKey = getOrGenerateHardwareKey(alias)
            // Masking each byte with 0xFF stops bytes above 127 from being sign-extended into a
            // negative length.
            val ivLen = ((block[0].toInt() and 0xFF) shl 24) or ((block[1].toInt() and 0xFF) shl 16) or
                    ((block[2].toInt() and 0xFF) shl 8) or (block[3].toInt() and 0xFF)

            val iv = ByteArray(ivLen).also { System.arraycopy(block, 4, it, 0, ivLen) }
            // Everything after the IV is ciphertext followed by the tag.
            val encrypted = ByteArray(block.size - 4 - ivLen).also {
                System.arraycopy(block, 4 + ivLen, it, 0, it.size)
            }

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, hardwareKey, GCMParameterSpec(128, iv))
            return cipher.doFinal(encrypted)
        }
    }
}
