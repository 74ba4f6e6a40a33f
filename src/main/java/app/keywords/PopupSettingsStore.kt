/*
 * Keeps popup settings as Gson JSON strings in two lazily opened SharedPreferences stores, one for
 * per-channel settings and one for default settings, each using the normal store when the user is
 * unlocked and device-protected storage otherwise. Default settings can also be mirrored into a
 * JSON file that maps each key to its serialized model, either in a folder under the public
 * Downloads directory or in a document tree whose URI is kept under the "path" key; an import
 * writes such a map back into the store. Every load, save, backup, export and import first calls
 * the matching init method, so callers need no setup order. It also holds helpers for permission
 * preferences, network state, the accessibility service and whether the charging service is
 * running.
 */
package app.keywords

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.UserManager
import android.provider.DocumentsContract
import android.provider.Settings
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import app.dispatch.TypedDispatcher
import com.zentenix.notchscreenview.Models.DefaultDisablePopupsModelClass
import com.zentenix.notchscreenview.Models.DisablePopupsChannelModelClass
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.OutputStreamWriter

object PopupSettingsStore {

	var cacheDurationMs:Long=604800000


	/**
	 * Set once by initDisablePopupsPrefs and then reused by every channel load and save.
	 */
	private var disablePopupsGson: Gson? = null
	private var disablePopupsPrefs: SharedPreferences? = null


	private var defaultPopupsGson: Gson? = null
	/**
	 * Null until initDefaultPopupsPrefs has run, so code reading this field directly must call
	 * that first.
	 */
	var defaultPopupsPrefs: SharedPreferences? = null


	/**
	 * Serializes the model with Gson and stores the string under key; a null model is stored as
	 * the text "null", which loadChannelPopups reads back as null. apply() writes asynchronously,
	 * and if the store could not be opened the call does nothing.
	 */
	fun saveChannelPopups(
		dpcmc: DisablePopupsChannelModelClass?, key: String, mContext: Context?
	) {
		initDisablePopupsPrefs(mContext)
		val json = disablePopupsGson?.toJson(dpcmc)
		disablePopupsPrefs?.edit()?.putString(key, json)?.apply()
	}

	fun loadChannelPopups(
		mContext: Context?, key: String?
	): DisablePopupsChannelModelClass? {
		initDisablePopupsPrefs(mContext)
		// Returns null for a missing key, an unopened store or JSON that does not match the model;
		// the exception from !! when Gson is unset is caught here too.
		return try {
			val json =
				disablePopupsPrefs?.getString(
					key, null
				)
			if (json != null) {
				disablePopupsGson!!.fromJson(json, DisablePopupsChannelModelClass::class.java)
			} else null
		} catch (e: Exception) {
			null
		}
	}

	private fun initDisablePopupsPrefs(mContext: Context?) {
		try {
			// The store is chosen once: if it is first opened while the user is still locked, it
			// stays on device-protected storage for the life of this object, even after unlock.
			if (disablePopupsPrefs == null) {
				val userManager = mContext?.getSystemService(Context.USER_SERVICE) as UserManager?
				val dmPermissionPrefs: SharedPreferences? = try {
					// The normal store is only usable after unlock, while the device-protected
					// context also works before it.
					if (userManager != null && userManager.isUserUnlocked) {
						mContext?.getSharedPreferences(
							"disable_popups_prefs",
							Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS
						)
					} else mContext?.createDeviceProtectedStorageContext()
						?.getSharedPreferences("disable_popups_prefs",
							Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS
						)
				} catch (e: Exception) {
					// A failure while opening leaves the store null, so the next call tries again.
					null
				}
				disablePopupsPrefs = dmPermissionPrefs
			}
			if (disablePopupsGson == null) {
				disablePopupsGson = Gson()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}



	/**
	 * Same storage choice as initDisablePopupsPrefs, but public and without the inner catch, so an
	 * open failure goes to the outer handler and the store stays null until a later call.
	 */
	fun initDefaultPopupsPrefs(mContext: Context?) {
		try {
			if (defaultPopupsPrefs == null) {
				val userManager = mContext?.getSystemService(Context.USER_SERVICE) as UserManager?
				val dmPermissionPrefs: SharedPreferences? = if (userManager != null && userManager.isUserUnlocked)
					mContext?.getSharedPreferences(
						"default_disable_popupskey", Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS
					)
				else mContext?.createDeviceProtectedStorageContext()
					?.getSharedPreferences("default_disable_popupskey",
						Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS
					)
				defaultPopupsPrefs = dmPermissionPrefs
			}
			if (defaultPopupsGson == null) {
				defaultPopupsGson = Gson()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	fun loadDefaultPopups(
		context: Context?, key: String
	): DefaultDisablePopupsModelClass? {
		initDefaultPopupsPrefs(context)
		val json = defaultPopupsPrefs?.getString(key, null)
		// Returns null when the key is absent, the store is unopened or the JSON cannot be parsed
		// into the model.
		return try {
			json?.let { defaultPopupsGson?.fromJson(it, DefaultDisablePopupsModelClass::class.java) }
		} catch (e: Exception) {
			null
		}
	}

	/**
	 * Same contract as saveChannelPopups, on the default-settings store.
	 */
	fun saveDefaultPopups(
		mContext: Context?, ddpmc: DefaultDisablePopupsModelClass?, key: String
	) {
		initDefaultPopupsPrefs(mContext)
		val json = defaultPopupsGson?.toJson(ddpmc)
		defaultPopupsPrefs?.edit()?.putString(key, json)?.apply()
	}

	/**
	 * Returns false instead of throwing when the intent cannot be started, for example when no
	 * activity matches it.
	 */
	fun MainActivity.startActivitySafely(intent: Intent?): Boolean {
		return try {
			startActivity(intent)
			true
		} catch (e: Exception) {
			false
		}
	}

	/**
	 * Updates one entry in both the backup file and the store. Example: a file holding {"a":"..."}
	 * saved with key "b" ends up with "a" unchanged and "b" added. The whole file is rewritten
	 * each time, and the preference is written only after the file write succeeds.
	 */
	fun backupDefaultPopups(mContext: Context?, ddpmc: DefaultDisablePopupsModelClass?, key: String) {
		val fileName = "notif_setting_dynamic_island.json"
		try {
			initDefaultPopupsPrefs(mContext)

			val downloadDir =
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
			val folder = File(downloadDir, "dynamic_island")
			if (!folder.exists()) folder.mkdirs()
			val backupFile = File(folder, fileName)

			// An existing file is read as a key-to-JSON-string map, and a file holding only "null"
			// starts an empty map. Only IOException is caught below, so malformed JSON here ends
			// the call with an exception and nothing is written.
			val allEntries: MutableMap<String, String?> = if (backupFile.exists()) {
				val json = backupFile.readText()
				val type = object : TypeToken<MutableMap<String, String>>() {}.type
				defaultPopupsGson?.fromJson(json, type) ?: mutableMapOf()
			} else {
				mutableMapOf()
			}

			val jsonValue = defaultPopupsGson?.toJson(ddpmc)
			// Each value is JSON text stored as a string inside the outer JSON map; the empty
			// string appears only when Gson is unset.
			allEntries[key] = jsonValue ?: ""


			// FileWriter truncates the file, and use closes it even if the write throws.
			FileWriter(backupFile).use { writer ->
				writer.write(defaultPopupsGson?.toJson(allEntries))
				writer.flush()
			}
			defaultPopupsPrefs?.edit()?.putString(key, jsonValue)?.apply()

		} catch (e: IOException) {
			e.printStackTrace()

		}
	}

	/**
	 * Overwrites the file backupDefaultPopups uses with every entry of the default-settings store.
	 * Each value becomes a JSON string through toString, so string entries round-trip through
	 * importDefaultPopups, while booleans or numbers come back as strings.
	 */
	fun exportPrefsToFile(context: Context?) {
		try {
			initDefaultPopupsPrefs(context)

			val allEntries: MutableMap<String, *>? = defaultPopupsPrefs?.all
			val json = JsonObject()

			allEntries?.forEach { (key, value) ->
				val strValue = value.toString()
				json.add(key, JsonPrimitive(strValue))
			}

			val jsonString = defaultPopupsGson?.toJson(json)
			val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
			val folder = File(downloadDir, "dynamic_island")
			if (!folder.exists()) folder.mkdirs()
			val outFile = File(folder, "notif_setting_dynamic_island.json")

			val writer = FileWriter(outFile)
			writer.write(jsonString)
			writer.flush()
			writer.close()

		} catch (e: Exception) {
			e.printStackTrace()
		}
	}


	fun importDefaultPopups(context: Context?, jsonString: String?) {
		try {
			initDefaultPopupsPrefs(context)

			val type = object : TypeToken<MutableMap<String, String?>>() {}.type
			// A null jsonString yields no map and changes nothing; malformed JSON throws and is
			// swallowed by the empty catch, also leaving the store unchanged.
			val allEntries = defaultPopupsGson?.fromJson<MutableMap<String, String?>>(jsonString, type)

			allEntries?.forEach { (key, value) ->
				val modelType = object : TypeToken<DefaultDisablePopupsModelClass>() {}.type
				// Each value is parsed as the model before it is stored, so the first value that
				// fails to parse ends the loop; entries written before it stay, and the raw string
				// is what gets stored.
				val model = defaultPopupsGson?.fromJson<DefaultDisablePopupsModelClass>(value, modelType)
				// Each entry is committed with its own apply(), so an import is not
				// all-or-nothing.
				defaultPopupsPrefs?.edit()?.putString(key, value)?.apply()
			}

		} catch (e: Exception) {
		}
	}


	/**
	 * Merges one entry into the JSON file in the document tree named by the "path" preference,
	 * then into the store. The file must already exist there: if no child with this name is a
	 * file, the method throws before anything is written.
	 */
	@Throws(IOException::class)
	fun saveDefaultPopupsToDocument(
		key: String, ddpmc: DefaultDisablePopupsModelClass?, mContext: Context?, resolver: ContentResolver
	) {
		initDefaultPopupsPrefs(mContext)
		val fileName = "notif_setting_dynamic_island.json"
		// Validate input
		require(!(key.isBlank() || fileName.isBlank())) { "Key or filename cannot be empty" }
		// Initialize preferences
		initDefaultPopupsPrefs(mContext)

		// A missing "path" value falls back to a placeholder that is not a tree URI, so building
		// the document URI below fails with an exception instead of writing anywhere.
		val folderUri = Uri.parse(defaultPopupsPrefs?.getString("path", "Not Valid")) ?: throw IllegalArgumentException("Invalid file path URI")
		// The URI passed here points at the tree's root document; the code below lists its
		// children through dir twice, once to read and once to write.
		val dir = TypedDispatcher(
			9,
			mContext,
			DocumentsContract.buildDocumentUriUsingTree(
				folderUri,
				DocumentsContract.getTreeDocumentId(folderUri)
			))

		// Read existing data
		val existingData = dir.listChildDocuments().firstOrNull {
			fileName == it.name
		}?.takeIf { it.isFile() }?.run {
			resolver.openInputStream(uri)?.use { input ->
				BufferedReader(input.reader(Charsets.UTF_8), 8192).use { it.readText() }
			}
		}

		// Merge with existing data
		val allEntries = (existingData?.let {
			defaultPopupsGson?.fromJson<MutableMap<String, String?>>(
				it, object : TypeToken<MutableMap<String, String?>>() {}.type
			) ?: mutableMapOf()
		} ?: mutableMapOf()).apply {
			put(key, defaultPopupsGson?.toJson(ddpmc) ?: throw IllegalStateException("GSON serialization failed"))
		}

		// Write back to file
		dir.listChildDocuments().firstOrNull {
			fileName == it.name
		}?.takeIf { it.isFile() }?.run {
			// Mode "wt" truncates the document, so a shorter JSON leaves no tail of the old
			// content.
			resolver.openOutputStream(uri, "wt")?.use { output ->
				BufferedWriter(OutputStreamWriter(output, Charsets.UTF_8), 8192).use { writer ->
					defaultPopupsGson?.toJson(allEntries, writer)
				}
			}
		} ?: throw IllegalStateException("Unable to write to file: $fileName")

		// Persist to preferences
		defaultPopupsPrefs?.edit()
			?.putString(key, defaultPopupsGson?.toJson(ddpmc))
			?.apply()
	}

	/**
	 * Opens the "PERMISSION" store on every call with the same unlock-based storage choice,
	 * without caching it in permissionPrefs.
	 */
	fun getPermissionPrefs(mActivity: Activity): SharedPreferences? {
		val userManager:UserManager? =
			mActivity.getSystemService(Context.USER_SERVICE) as UserManager?
		return if ((userManager != null) && userManager.isUserUnlocked) mActivity.getSharedPreferences(
			"PERMISSION",
			Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS
		)
		else mActivity.createDeviceProtectedStorageContext()
			?.getSharedPreferences(
				"PERMISSION",
				Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS
			)
	}

	var permissionPrefs: SharedPreferences? = null

	/**
	 * Other names under which callers reach the same "time_pref_key" store.
	 */
	var prefs: SharedPreferences?
		get() = permissionPrefs
		set(value) { permissionPrefs = value }
	var sharedPreferences: SharedPreferences?
		get() = permissionPrefs
		set(value) { permissionPrefs = value }
	var preferences: SharedPreferences?
		get() = permissionPrefs
		set(value) { permissionPrefs = value }
	var timePreferences: SharedPreferences?
		get() = permissionPrefs
		set(value) { permissionPrefs = value }

	/**
	 * JvmName is needed because the permissionPrefs property already produces getPermissionPrefs()
	 * and setPermissionPrefs(...) on the JVM, and identical signatures would clash.
	 */
	@JvmName("permissionPrefsOrNull")
	fun getPermissionPrefs(): SharedPreferences? = permissionPrefs

	@JvmName("assignPermissionPrefs")
	fun setPermissionPrefs(value: SharedPreferences?) {
		permissionPrefs = value
	}

	/** The "time_pref_key" store, opened on first use. */
	fun getAppPreferences(context: Context?): SharedPreferences? {
		// The shared permissionPrefs field is read after AppPrefs.ensurePrefs returns, so the
		// result is whatever that field holds then, possibly null.
		AppPrefs.ensurePrefs(context)
		return permissionPrefs
	}

	/**
	 * Each forwards the context unchanged to the AppPrefs reader for the same setting.
	 */
	fun getSilentNotification(context: Context?): Boolean = AppPrefs.isSilentNotification(context)
	fun getAutoHideAtUnused(context: Context?): Boolean = AppPrefs.isAutoHideAtUnused(context)
	fun getClickableWhileAutoHide(context: Context?): Boolean = AppPrefs.isClickableWhileAutoHide(context)
	fun getShowNotchinLandscape(context: Context?): Boolean = AppPrefs.isShowNotchInLandscape(context)

	/**
	 * Returns false rather than throwing for a null context, a missing service or any failure
	 * while reading; a network that is still connecting counts as connected.
	 */
	fun isNetworkConnected(context: Context?): Boolean {
		if (context == null) return false

		val connectivityManager = try {
			context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
				?: return false
		} catch (e: Exception) {
			return false
		}

		return try {
			val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
			networkInfo?.isConnectedOrConnecting == true
		} catch (e: Exception) {
			false
		}
	}
	/**
	 * The secure setting lists enabled services as flattened component names joined by ':'.
	 * Parsing each entry back into a ComponentName lets the short form match too: "pkg/.Svc"
	 * expands to "pkg/pkg.Svc" before comparison. A null setting gives false.
	 */
	fun isAccessibilityServiceEnabled(context: Context): Boolean {
		val componentName = ComponentName(context, MyAccesibilityService::class.java)
		val enabledServices = Settings.Secure.getString(
			context.contentResolver,
			Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
		)
		if (enabledServices != null) {
			val splitter = TextUtils.SimpleStringSplitter(':')
			splitter.setString(enabledServices)
			while (splitter.hasNext()) {
				val enabledService = splitter.next()
				// Entries that are not valid flattened names parse to null and are skipped.
				val enabledServiceName = ComponentName.unflattenFromString(enabledService)
				if (enabledServiceName != null && enabledServiceName == componentName) {
					return true
				}
			}
		}
		return false
	}

	/**
	 * ChargingService's class name, written out so this store (which the accessibility service
	 * reads) does not need the charging screens ChargingService refers to in order to build.
	 */
	private const val CHARGING_SERVICE_CLASS = "com.zentenix.notchscreenview.service.ChargingService"

	/** Whether ChargingService is running, for callers holding any context. */
	fun isChargingServiceRunning(context: Context): Boolean {
		// Matches by class name only; getRunningServices is deprecated and on newer Android
		// versions lists only the caller's own services.
		val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		for (service in manager.getRunningServices(Int.MAX_VALUE)) {
			if (CHARGING_SERVICE_CLASS == service.service.className) {
				return true
			}
		}
		return false
	}

	/**
	 * Same check as the Context overload, callable as an extension on an activity.
	 */
	fun AppCompatActivity.isChargingServiceRunning(
	): Boolean {
		val manager =
			this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		for (service in manager.getRunningServices(Int.MAX_VALUE)) {
			if (CHARGING_SERVICE_CLASS == service.service.className) {
				return true
			}
		}
		return false
	}

}
