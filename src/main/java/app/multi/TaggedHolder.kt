/*
 * Bundles many unrelated callback and listener roles into one class, each instance serving a
 * single role. A constructor sets the integer kind and stores in value the object that role works
 * on. Each overridden method then casts value to the type it expects. Outside toString and the int
 * constructor, kind is never read, so callers must pair a constructor with the methods of its
 * role, or the cast throws. Some roles change value itself (takeInputStream clears it) or the
 * object inside it (release, increment), so an instance carries state from one call to the next.
 */
package app.multi

import accessibility.AccessibilityViewCommand
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.SystemClock
import android.os.UserManager
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.MenuItemHoverListener
import androidx.drawerlayout.widget.DrawerLayout
import androidx.media.g_2
import androidx.profileinstaller.ProfileInstallReceiver

import arrayfunctions.ZipperFunction

import billing.BillingManager

import bottomsheet.BottomSheetDialog
import bottomsheet.EdgeToEdgeCallback

import collection.ArrayMap
import collection.MutableLongList
import collection.internal.throwIndexOutOfBoundsException

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.m_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.common.collect.ImmutableMap

import completable.CompletableOnErrorComplete

import counters.Counter

import coroutines.CancellableContinuationImpl

import defaults.DefaultValues

import diagnostics.DiagnosticsCallback

import disposables.Disposable

import functions.Function

import helpers.ObjectHelper

import http.ResponseBody

import java.io.InputStream
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Optional
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import menu.CascadingMenuInfo
import menu.CascadingMenuPopup
import menu.MenuBuilder
import menu.MenuItemImpl

import network.Call
import network.Callback
import network.Converter
import network.Response

import observers.CompletableObserver

import operators.ZipArray

import pool.PooledEntry

import reflection.NativeTypeVariableEquals
import reflection.TypeTable
import reflection.TypeVariableKey
import reflection.Types

import resolver.TypeResolver

import retrofit2.HttpException

import serialization.CharsetReader

import textview.TextViewHelper

import threads.WorkerThreadFactory

import utils.PreferenceUtils
import utils.UpdateAlerts
import utils.UpdateCheckListener

import viewcompat.OnApplyWindowInsetsListener
import viewcompat.WindowInsetsCompat

/**
 * Multi-purpose holder: [kind] selects the role an instance plays and [value] holds the state
 * that role works on.
 */
class TaggedHolder :
    UpdateAlertCallback,
    PurchaseHistoryResponseListener,
    DiagnosticsCallback,
    MenuItemHoverListener,
    CompletableObserver,
    AccessibilityViewCommand,
    Function<Any?, Any?>,
    Callback<Any?>,
    Converter<Any?, Any?>,
    UpdateCheckListener,
    Counter,
    OnApplyWindowInsetsListener {

  /**
   * Role tag, read only by the int constructor and by toString, which formats kind 28 specially.
   */
  val kind: Int

  /**
   * Its runtime type depends on the constructor used, and every method casts it without checking,
   * so calling a method of another role throws at the cast.
   */
  var value: Any? = null

  /**
   * Leaves value null until a caller assigns it.
   */
  constructor(kind: Int, flag: Boolean) {
    this.kind = kind
  }

  constructor(value: Any?, kind: Int) {
    this.kind = kind
    this.value = value
  }

  constructor(initial: Boolean) {
    kind = 5
    value = AtomicBoolean(initial)
  }

  constructor(builder: m_2) {
    kind = 28
    // Copies the list into a new array, so later changes to the list do not reach value; toString
    // reads this array as alternating pairs.
    val entries = builder.c as ArrayList<String>
    value = entries.toTypedArray()
  }

  constructor(parent: CompletableOnErrorComplete, downstream: CompletableObserver) {
    kind = 8
    value = downstream
  }

  constructor(view: TextView) {
    kind = 18
    value = TextViewHelper(view)
  }

  constructor(map: LinkedHashMap<*, *>?) {
    kind = 4
    val arrayMap: ArrayMap<Any?, Any?>?
    if (map != null && !map.isEmpty()) {
      arrayMap = ArrayMap(map.size)
      for (entry in map.entries) {
        arrayMap.put(entry.key, entry.value)
      }
    } else {
      arrayMap = null
    }
    value = arrayMap
  }

  constructor(elements: LongArray?) {
    kind = 7
    val list: MutableLongList
    if (elements != null) {
      // Copies the input, so later writes to the caller's array do not change the list.
      val copy = elements.copyOf()
      list = MutableLongList(copy.size)
      val start = list.count
      if (start < 0) {
        throwIndexOutOfBoundsException("")
      }
      if (copy.size != 0) {
        // If the new list's count is 0 and elements holds 3 values, newSize is 3; content only
        // grows when it is shorter, to the larger of newSize and 1.5 times its size, and the
        // values land at indices 0 to 2 with count becoming 3.
        val newSize = copy.size + start
        val content = list.content
        if (content.size < newSize) {
          list.content = content.copyOf(Math.max(newSize, content.size * 3 / 2))
        }
        val current = list.content
        val end = list.count
        // Shifts existing elements right by copy.size to open a gap at start; for a fresh list
        // start equals end, so nothing moves.
        if (start != end) {
          current.copyInto(current, copy.size + start, start, end)
        }
        copy.copyInto(current, start, 0, copy.size)
        list.count += copy.size
      }
    } else {
      list = MutableLongList(16)
    }
    value = list
  }

  constructor(stream: InputStream) {
    kind = 19
    value = CharsetReader(stream, Charsets.UTF_8)
  }

  constructor(kind: Int) {
    this.kind = kind
    // Kind 3 gets the empty deque that release fills, and kind 21 the counter that increment
    // bumps; any other kind starts with DefaultValues.DEFAULT.
    when (kind) {
      3 -> value = ArrayDeque<PooledEntry>(0)
      21 -> value = AtomicLong()
      else -> value = DefaultValues.DEFAULT
    }
  }

  constructor(threadFactory: WorkerThreadFactory) {
    kind = 29
    // With no core threads, an unbounded maximum and a SynchronousQueue, each task goes straight
    // to an idle thread or a newly created one; nothing is queued, and threads idle for 60 seconds
    // exit.
    value = ThreadPoolExecutor(
      0,
      Int.MAX_VALUE,
      60L,
      TimeUnit.SECONDS,
      SynchronousQueue<Runnable>(),
      threadFactory,
    )
  }

  override fun onSubscribe(d: Disposable) {
    (value as CompletableObserver).onSubscribe(d)
  }

  override fun apply(input: Any?): Any? {
    // Wraps the single input in a one-element array, because the zipper takes an array of values;
    // a null result is rejected by requireNonNull with the given message.
    val result = ((value as ZipArray<*, *>).zipper as ZipperFunction<Any?, Any?>).apply(arrayOf(input))
    ObjectHelper.requireNonNull(result, "The zipper returned a null value")
    return result
  }

  /**
   * Uses an atomic add, so concurrent increments are not lost.
   */
  override fun increment() {
    (value as AtomicLong).getAndAdd(1L)
  }

  override fun showAlertIfDue() {
    val activity = value as Activity?
    var editor: SharedPreferences.Editor? = null
    val manager = activity?.getSystemService("user") as UserManager?
    try {
      val sharedPreferences: SharedPreferences?
      if (manager != null && manager.isUserUnlocked) {
        sharedPreferences = activity?.getSharedPreferences("time_pref_key", 0)
      } else {
        val context: Context? = activity?.createDeviceProtectedStorageContext()
        sharedPreferences = context?.getSharedPreferences("time_pref_key", 0)
      }
      // If the dialog was last shown 30 minutes ago, the difference is 1,800,000 ms, below
      // 3,600,000, so the method returns. A missing key reads as 0 and always passes. If no
      // preferences were obtained, lastTime is null, the !! throws, the catch swallows it and the
      // alert is shown.
      val lastTime: Long? = sharedPreferences?.getLong("lastUpdateDialogTime", 0L)
      val currentTimeMillis = System.currentTimeMillis()
      // Show the alert at most once per hour.
      if (currentTimeMillis - lastTime!! < 3600000L) {
        return
      }
    } catch (e: Exception) {
    }
    // Reached once an hour has passed or the check threw; the time is then recorded, so the next
    // call within the hour returns early.
    UpdateAlerts.showAlert(activity)
    val manager1 = activity?.getSystemService("user") as UserManager?
    try {
      val sharedPreferences: SharedPreferences?
      if (manager1 != null && manager1.isUserUnlocked) {
        sharedPreferences = activity?.getSharedPreferences("time_pref_key", 0)
      } else {
        val context: Context? = activity?.createDeviceProtectedStorageContext()
        sharedPreferences = context?.getSharedPreferences("time_pref_key", 0)
      }
      if (sharedPreferences != null) {
        editor = sharedPreferences.edit()
      }
      // editor stays null when no preferences were obtained, leaving the stored time unchanged;
      // apply writes asynchronously.
      editor?.putLong("lastUpdateDialogTime", System.currentTimeMillis())
      editor?.apply()
    } catch (e: Exception) {
    }
  }

  override fun onDiagnosticReceived() {
    Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
  }

  override fun onItemHoverExit(menu: MenuBuilder, item: MenuItem) {
    (value as CascadingMenuPopup).subMenuHoverHandler.removeCallbacksAndMessages(menu)
  }

  override fun perform(view: View): Boolean {
    val drawerLayout = value as DrawerLayout
    // Closes the drawer with animation only if DrawerLayout.l returns true for the view and the
    // drawer is not locked open; returns true only when it closed it.
    if (DrawerLayout.l(view) &&
      drawerLayout.getDrawerLockMode(view) != DrawerLayout.LOCK_MODE_LOCKED_OPEN
    ) {
      drawerLayout.closeDrawer(view, true)
      return true
    }
    return false
  }

  override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    val dialog = value as BottomSheetDialog
    val previous = dialog.edgeToEdgeCallback
    // Detaches the callback made for earlier insets, so only one stays registered on the behavior.
    if (previous != null) {
      dialog.behavior.callbacks.remove(previous)
    }
    val created = EdgeToEdgeCallback(dialog.bottomSheet, insets)
    dialog.edgeToEdgeCallback = created
    created.setWindow(dialog.window)
    val behavior: BottomSheetBehavior<*> = dialog.behavior
    val callback = dialog.edgeToEdgeCallback
    val callbacks = behavior.callbacks
    // The guard keeps the callback from being added twice.
    if (!callbacks.contains(callback)) {
      callbacks.add(callback)
    }
    // Returns the insets unchanged, so they are not consumed.
    return insets
  }

  override fun onResultReceived(code: Int, data: Any?) {
    // Code 9 and any unknown code map to an empty message.
    when (code) {
      1 -> "RESULT_INSTALL_SUCCESS"
      2 -> "RESULT_ALREADY_INSTALLED"
      3 -> "RESULT_UNSUPPORTED_ART_VERSION"
      4 -> "RESULT_NOT_WRITABLE"
      5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
      6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
      7 -> "RESULT_IO_EXCEPTION"
      8 -> "RESULT_PARSE_EXCEPTION"
      10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
      11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
      else -> ""
    }.let { message ->
      when (code) {
        // Codes 6 to 8 log as errors with data cast to Throwable; other codes log at debug level.
        // The code is stored on the receiver after logging.
        6, 7, 8 -> Log.e(
          "ProfileInstaller",
          message,
          data as Throwable?,
        )

        else -> Log.d("ProfileInstaller", message)
      }
    }.also { (value as ProfileInstallReceiver).resultCode = code }
  }

  /**
   * Resumes the continuation with the failure, so the suspended caller receives e as an exception.
   */
  override fun onFailure(call: Call<Any?>, e: Throwable) {
    (value as CancellableContinuationImpl<Any?>).resumeWith(Result.failure(e))
  }

  override fun onDismissed() {
  }

  override fun convert(body: Any?): Any {
    val responseBody = body as ResponseBody?
    return Optional.ofNullable((value as Converter<Any?, Any?>).convert(responseBody))
  }

  override fun showAlertNow() {
    UpdateAlerts.showAlert(value as Activity)
  }

  override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItemImpl) {
    (value as CascadingMenuPopup).run {
      val handler: Handler = subMenuHoverHandler
      // Clears every pending callback whatever its token, so at most one delayed action is pending
      // after this call.
      handler.removeCallbacksAndMessages(null)
      val idx = showingMenus.indexOfFirst { holder ->
        menu === (holder as CascadingMenuInfo).menu
      }
      // A menu that is not among the showing menus schedules nothing.
      if (idx == -1) {
        return
      } else {
        // Posts with menu as token, 200 ms ahead on the uptime clock, passing the info after the
        // hovered menu, or null when that menu is the last.
        handler.postAtTime(
          g_2(
            this@TaggedHolder,
            showingMenus.getOrNull(idx.inc()) as CascadingMenuInfo?,
            item,
            menu,
            1,
          ),
          menu,
          SystemClock.uptimeMillis().plus(200L),
        )
      }
    }
  }

  override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
    val continuation = value as CancellableContinuationImpl<Any?>
    // A successful response resumes with its body, which may be null; any other resumes with an
    // HttpException built from the response.
    if (response.rawResponse.isSuccessful) {
      continuation.resumeWith(Result.success(response.body))
      return
    }
    continuation.resumeWith(Result.failure(HttpException(response)))
  }

  /**
   * Hands out the stream once: value is cleared, so later calls return null.
   */
  fun takeInputStream(): InputStream? = (value as InputStream?).also {
    value = null
  }

  override fun onComplete() {
    (value as CompletableObserver).onComplete()
  }

  /** Errors are reported downstream as a normal completion. */
  override fun onError(e: Throwable) {
    (value as CompletableObserver).onComplete()
  }

  override fun onPurchaseHistoryResponse(
    billingResult: BillingResult,
    records: List<PurchaseHistoryRecord>?,
  ) {
    // Only a response code of 0 with a non-empty record list is processed; anything else is
    // ignored without notice.
    if (billingResult.responseCode == 0 && records != null && !records.isEmpty()) {
      try {
        for (record in records) {
          // The per-record try means a failing record skips only its own remaining products, and
          // later records are still stored.
          try {
            val products = record.products
            if (!products.isEmpty()) {
              for (product in products) {
                val purchaseTime = record.purchaseTime
                // Each product gets its record's purchase time, so a record with several products
                // writes the same time for each.
                PreferenceUtils.putUserOutTime(
                  (value as BillingManager).context,
                  product,
                  purchaseTime,
                )
              }
            }
          } catch (e: Exception) {
          }
        }
      } catch (e: Exception) {
      }
    }
  }

  /**
   * Synchronized on this holder because ArrayDeque is not thread-safe and concurrent releases
   * could corrupt it.
   */
  @Synchronized
  fun release(entry: PooledEntry) {
    // Clears both references, so an entry waiting in the pool holds no objects.
    entry.first = null
    entry.second = null
    (value as ArrayDeque<PooledEntry>).offer(entry)
  }

  fun resolveInternal(variable: TypeVariable<*>, forDependants: TypeTable): Type {
    val type = (value as ImmutableMap<TypeVariableKey, Type>).get(TypeVariableKey(variable))
    if (type == null) {
      val bounds = variable.bounds
      // A variable with no mapping and no bounds is returned as it is.
      if (bounds.size != 0) {
        val resolvedBounds = TypeResolver(forDependants, 2).resolveTypes(bounds)
        // Creates an artificial variable with the resolved bounds, unless
        // NATIVE_TYPE_VARIABLE_ONLY is set and resolving left the bounds equal, in which case the
        // original variable is returned.
        if (!NativeTypeVariableEquals.NATIVE_TYPE_VARIABLE_ONLY ||
          !Arrays.equals(bounds, resolvedBounds)
        ) {
          return Types.newArtificialTypeVariable(
            variable.genericDeclaration,
            variable.name,
            resolvedBounds,
          )
        }
      }
      return variable
    }
    // A mapped type is resolved in turn against forDependants.
    return TypeResolver(forDependants, 2).resolveType(type)
  }

  override fun toString(): String = when (kind) {
    28 -> buildString {
      val pairs = value as Array<String>
      // Reads value as alternating keys and values. With five elements the loop runs for indices 0
      // and 1, printing pairs (0,1) and (2,3) and ignoring the trailing key.
      for (index in 0 until pairs.size / 2) {
        appendLine("${pairs.getOrNull(index * 2)}: ${pairs.getOrNull(index * 2 + 1)}")
      }
    }

    else -> super.toString()
  }
}
