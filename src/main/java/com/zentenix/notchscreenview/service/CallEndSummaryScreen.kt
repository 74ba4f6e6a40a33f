/*
 * Shows a summary screen after a phone call ends, with the caller's name, number, photo and call
 * length, the saved call log, a native ad slot, and quick actions to call back, text, open a chat
 * app, add or edit the contact, or go home. onCreate reads the caller data from the launching
 * intent, starts the call-log collection and the photo lookup in coroutines, and posts the ad load
 * 300 ms later. Call-back actions go through the SIM selection logic, which either places the call
 * directly or shows a SIM picker first; every path ends in placeCallWithSim. Shared static state
 * (callEndScreenInstance, AdFlags.isCallEndVisible, AudioManagerHolder) is set on create and
 * cleared by each teardown path: back press, destroy or user leave.
 */
package com.zentenix.notchscreenview.service

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.BaseActivity
import com.zentenix.notchscreenview.activity.CallActivity
import com.zentenix.notchscreenview.activity.ExploreNewActivity
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.db.CallDatabase
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenview.languageutils.MyUtils

import ads.AdFlags
import ads.AdLoaderHelper
import ads.NativeAdManager

import adapters.SimAdapter

import app.callhistory.CallAdapter
import app.callhistory.CallAllItem
import app.callhistory.CallListener
import app.callhistory.CallRecord
import config.AdConfig
import app.notch.AudioManagerHolder
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import yandex.NativeAdManager as YandexNativeAdManager

import java.io.IOException

class CallEndSummaryScreen : AppCompatActivity(), CallListener {

    /**
     * Adapter for the call-log list; created in onCreate and fed by the database flow, and this
     * activity is passed in as its CallListener so row taps come back to onCallClicked and
     * onMessageClicked.
     */
    var callAdapter: CallAdapter? = null

    /**
     * These lazy view bindings look up their id on first access, so they must not be read before
     * setContentView has run in onCreate.
     */
    val call_info_callBtn: LinearLayout by lazy { findViewById(R.id.call_info_callBtn) }
    val call_info_wpBtn: LinearLayout by lazy { findViewById(R.id.call_info_wpBtn) }
    val call_info_messageBtn: LinearLayout by lazy { findViewById(R.id.call_info_messageBtn) }
    val call_info_settingBtn: LinearLayout by lazy { findViewById(R.id.call_info_settingBtn) }
    val call_info_adLay: LinearLayout by lazy { findViewById(R.id.call_info_adLay) }
    val recyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    /**
     * Loading overlay shown until the first call-log emission arrives, when it is hidden and the
     * list is shown in its place.
     */
    val cl_loading: ConstraintLayout by lazy { findViewById(R.id.cl_loading) }
    val call_info_addEditContactBtn: LinearLayout by lazy { findViewById(R.id.call_info_ed_add) }



    /**
     * Builds the screen from intent extras "caller_name", "caller_number" and either
     * "call_duration_str" or "call_duration", and wires every click handler; a missing name or
     * number becomes an empty string.
     */
    @SuppressLint("MissingInflatedId", "UseKtx", "Recycle", "IntentReset")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_end_summary)

        enableEdgeToEdge()
        // Pads the root view by the system bar insets so content stays clear of the bars once
        // edge-to-edge drawing is on.
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.main)
        ) { v: View, insets: WindowInsetsCompat ->
            this.applyInsets(
                v,
                insets
            )
        }

        // Publishes this instance and the visible flag for other code to see; both are reset in
        // onBackPressed, onDestroy and onUserLeaveHint.
        callEndScreenInstance = this
        AdFlags.isCallEndVisible = true

        try {
            AudioManagerHolder.isActive = true
            MyAccesibilityService.setContext(applicationContext)
        } catch (e: Exception) {
        }


        val callerName = intent.getStringExtra("caller_name") ?: ""
        val callerNumber = intent.getStringExtra("caller_number") ?: ""

        val tvCalleeName = findViewById<TextView>(R.id.call_info_callerName)
        val tvCalleeNumber = findViewById<TextView>(R.id.call_info_callerNumber)
        val tvCallDuration = findViewById<TextView>(R.id.call_info_duration)
        val imgPhoto = findViewById<ImageView>(R.id.call_info_profile)
        val imgPhotoText = findViewById<TextView>(R.id.call_info_profile_text)

        val img_Close = findViewById<ImageView>(R.id.imgClose)
        val img_Home = findViewById<ImageView>(R.id.imgHomeCallend)
        val txt_viewAll = findViewById<MyLanguageTextView>(R.id.btnViewAll)
        val iv_AddEdit = findViewById<ImageView>(R.id.iv_AddEdit)
        val txt_AddEdit = findViewById<TextView>(R.id.txt_AddEdit)

        // A preformatted string from newIntentQuick wins over the numeric extra. The numeric extra
        // is in seconds and is scaled to milliseconds for convertDuration, so 125 seconds becomes
        // 125000 ms and shows as "2m 5s"; a missing value gives 0 and shows "0s".
        if (intent.hasExtra("call_duration_str")) {
            val display = intent.getStringExtra("call_duration_str") ?: "00:00"
            tvCallDuration.text = display
        } else {
            val seconds = intent.getLongExtra("call_duration", 0L)
            tvCallDuration.text = convertDuration(seconds * 1000)
        }


        // The pulse on the home icon is cosmetic, so a failure to load the animation is swallowed.
        try {
            val pulse = AnimationUtils.loadAnimation(this, R.anim.anim_pulse)
            img_Home.startAnimation(pulse)
        }catch (e: Exception){}

        val no_Layout: View = findViewById<View>(R.id.layout_outside)
        AdConfig.logEvent(this, "CallEndScreen", "ShowLayout")

        recyclerView.setLayoutManager(LinearLayoutManager(this))
        callAdapter = CallAdapter(this, this)
        recyclerView.adapter = callAdapter

        // The list stays hidden behind the loading overlay until the database flow first emits.
        cl_loading.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        val dao = CallDatabase.Companion.getDatabase(this).callDao()
        // The collection runs for as long as the lifecycle scope lives, so each later change to
        // the stored calls resubmits the full list; every record is wrapped as CallAllItem(it, 0).
        lifecycleScope.launch {
            try {
                dao.getCalls().collect { calls ->
                    callAdapter?.submitList(calls.map { CallAllItem(it, 0) })
                    cl_loading.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
            }
        }

        // Only the exact name "Unknown" switches the button to "add"; any other name, including an
        // empty one, shows "edit". The click handler decides separately by looking the number up
        // in contacts.
        if (callerName == "Unknown") {
            iv_AddEdit.setImageResource(R.drawable.ic_btnadd)
            txt_AddEdit.text = MyUtils.getRealStringFromOtherLanguage(this, R.string.add)
        } else {
            iv_AddEdit.setImageResource(R.drawable.ic_btnedit)
            txt_AddEdit.text = MyUtils.getRealStringFromOtherLanguage(this, R.string.edit)
        }
        // Selecting the name view lets a marquee setting in the layout scroll long names.
        tvCalleeName.isSelected = true
        tvCalleeName.text = callerName
        tvCalleeNumber.text = callerNumber

        // Load Photo
        CoroutineScope(Dispatchers.IO).launch {
            // The contact lookup runs on the IO dispatcher and any exception becomes a null photo,
            // so a lookup failure falls through to the placeholder branches.
            val photo = try {
                getContactThumbnail(this@CallEndSummaryScreen, callerNumber)
            } catch (e: Exception) {
                null
            }
            withContext(Dispatchers.Main) {
                // Chooses among three avatars: the contact photo if found; otherwise, for a name
                // starting with a letter that is not "Unknown" or "Phone", a badge with its first
                // character (a name like "Office" shows "O"); otherwise the generic icon.
                if (photo != null) {
                    imgPhoto.setImageBitmap(photo)
                    imgPhotoText.visibility = View.GONE
                } else if (callerName.isNotEmpty() && Character.isLetter(callerName[0]) && callerName != "Unknown" && callerName != "Phone") {
                    imgPhoto.setImageResource(R.drawable.user_profile_call3)
                    imgPhotoText.visibility = View.VISIBLE
                    imgPhotoText.setText(callerName[0].toString())
                } else {
                    imgPhoto.setImageResource(R.drawable.user_profile_call)
                    imgPhotoText.visibility = View.GONE
                }
            }
        }

        // Load the native ad shortly after the screen is shown
        try {
            // The ad load is deferred 300 ms after the screen appears; loadNativeAds checks again
            // whether the activity is finishing because it may run after the user has left.
            Handler(Looper.getMainLooper()).postDelayed({
                loadNativeAds()
            }, 300)
        } catch (e: Exception) {

        }

        // Hides the ad area for subscribed or premium users, or when there is no network and none
        // of the three ad managers holds a ready ad (secondary loader ad, the queue of the aliased
        // Yandex manager, or the fb native ad).
        if (AppPrefs.isSubscribed(this) || AdConfig.isPremium() || (!PopupSettingsStore.isNetworkConnected(this) && AdLoaderHelper.nativeAdSecondary == null && (YandexNativeAdManager.adQueue == null || YandexNativeAdManager.adQueue.isEmpty()) && NativeAdManager.nativeAd == null)) {
            call_info_adLay.visibility = View.GONE
        }

        //  Close all
        img_Close.setOnClickListener { v: View? -> onCloseClick(v!!) }
        img_Home.setOnClickListener { v: View? -> onHomeClick(v!!) }
        no_Layout.setOnClickListener { v: View? -> onOutsideClick(v!!) }

        txt_viewAll.setOnClickListener { v: View? -> onViewAllClick(v!!) }

        call_info_addEditContactBtn.setOnClickListener { v: View? ->
            onAddEditContactClick(
                callerNumber,
                v!!
            )
        }


        call_info_callBtn.setOnClickListener { v: View? ->
            onCallButtonClick(
                callerNumber,
                v!!
            )
        }
        call_info_wpBtn.setOnClickListener { v: View? ->
            onWhatsAppButtonClick(
                callerNumber,
                v!!
            )
        }
        call_info_messageBtn.setOnClickListener { v: View? ->
            onMessageButtonClick(
                callerNumber,
                v!!
            )
        }
        call_info_settingBtn.setOnClickListener { v: View? -> onSettingClick(v!!) }

        // Records this showing in the permission prefs: the current time, today's date as yyyyMMdd
        // (for example "20240115"-style eight digits) and the stored count plus one. ensurePrefs
        // runs first so permissionPrefs is set up; if it is still null, the safe calls skip the
        // write.
        try {
            AppPrefs.ensurePrefs(this)
            val now = System.currentTimeMillis()
            val sdf = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault())
            val todayStr = sdf.format(java.util.Date())

            val shared = PopupSettingsStore.permissionPrefs
            // A missing count reads as 0, so the first showing stores 1.
            val todayCount = shared?.getInt("call_end_today_count", 0) ?: 0

            shared?.edit()
                ?.putLong("call_end_last_time", now)
                ?.putString("call_end_last_date", todayStr)
                ?.putInt("call_end_today_count", todayCount + 1)
                ?.apply()
        } catch (e: Exception) {
        }


    }

    /**
     * Logs the tap and hands the number to openWhatsAppChatChooser, which validates it and picks
     * the chat app.
     */
    private fun onWhatsAppButtonClick(number: String?, view: View?) {
        AdConfig.logEvent(this, "CallEndScreen", "WatsAppButton")
        if (number != null) {
            openWhatsAppChatChooser(this, number)
        }
    }

    // Lets the user pick between WhatsApp and WhatsApp Business
    private fun showWhatsAppChoiceBottomSheet(context: Context, phone: String) {
        // Shown only when both chat packages are installed; each choice dismisses the sheet before
        // opening the chat with that package.
        val dialog = BottomSheetDialog(context, R.style.TransparentBottomSheetDialog)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_whatsapp_choice, null)

        val btnWhatsApp = view.findViewById<LinearLayout>(R.id.btnWhatsApp)
        val btnWhatsAppBusiness = view.findViewById<LinearLayout>(R.id.btnWhatsAppBusiness)
        val btnClose = view.findViewById<RelativeLayout>(R.id.btnClose)

        btnWhatsApp.setOnClickListener {
            AdConfig.logEvent(this, "CallEndScreen", "ChooseWatApp")
            dialog.dismiss()
            openChat(context, phone, "com.whatsapp")
        }
        btnWhatsAppBusiness.setOnClickListener {
            AdConfig.logEvent(this, "CallEndScreen", "ChooseWatAppBusiness")
            dialog.dismiss()
            openChat(context, phone, "com.whatsapp.w4b")
        }
        btnClose.setOnClickListener { dialog.dismiss() }

        dialog.setContentView(view)
        dialog.show()
    }



    // Calls the number, asking for a SIM when there is no default voice SIM
    private fun onCallButtonClick(callerNumber: String, view: View?) {

        AdConfig.logEvent(this, "CallEndScreen", "CallButtonPress")

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_NUMBERS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), 908)
            return
        }

        // With more than one active SIM, a valid default voice SIM means the call goes straight
        // out; with no default the user picks a SIM in the dialog. With one SIM or a null list,
        // placeCallWithSim chooses on its own.
        val subscriptionManager =
            getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        val subscriptions = subscriptionManager.getActiveSubscriptionInfoList()
        if (subscriptions != null && subscriptions.size > 1) {

            val defaultDataSubId = SubscriptionManager.getDefaultVoiceSubscriptionId()
            val activeDataSub: SubscriptionInfo? = subscriptionManager
                .getActiveSubscriptionInfo(defaultDataSubId)

            // The screen is closed only on the direct-call paths; on the dialog path it stays open
            // until onSimSelected closes it.
            if (activeDataSub != null) {
                placeCallWithSim(callerNumber, subscriptions)
                onBackPressed()
            } else {
                showSimSelectionDialog(this, subscriptions, callerNumber)
            }
        } else {
            placeCallWithSim(callerNumber, subscriptions)
            onBackPressed()
        }
    }

    /**
     * Checks that a number exists and that contacts permission is granted, then opens the contacts
     * app to edit the matching contact or to insert a new one with the number prefilled.
     */
    private fun onAddEditContactClick(callerNumber: String?, view: View?) {
        AdConfig.logEvent(this, "CallEndScreen", "AddOrEditContactButton")

        if (callerNumber == null || callerNumber.isEmpty()) {
            Toast.makeText(this, "Phone number is missing", Toast.LENGTH_SHORT).show()
            return
        }

        // If the contact exists open the edit screen, else open add contact
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), 908)
            return
        }
        // A lookup hit means the number already belongs to a contact, so the edit screen is used;
        // a miss falls through to the insert screen.
        val contactUri = getContactUriFromNumber(this, callerNumber)
        val intent: Intent
        if (contactUri != null) {
            // Open edit contact UI
            intent = Intent(Intent.ACTION_EDIT)
            intent.setDataAndType(contactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The extra asks the contacts editor to return after saving instead of staying on the
            // contact.
            intent.putExtra("finishActivityOnSaveCompleted", true)
        } else {
            // Open add new contact UI
            intent = Intent(Intent.ACTION_INSERT)
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE)
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, callerNumber)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            startActivity(intent)
        } catch (e: Exception) {
            android.widget.Toast.makeText(this, "No contacts app found", android.widget.Toast.LENGTH_SHORT).show()
        }
        // The screen closes whether or not a contacts app was found.
        onBackPressed()
    }

    /**
     * Opens the default messaging app on an smsto: URI for the number with an empty message body,
     * then closes this screen even if no app handled it.
     */
    private fun onMessageButtonClick(callerNumber: String, view: View?) {

        AdConfig.logEvent(this, "CallEndScreen", "MessageButtonPress")

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData("smsto:${callerNumber}".toUri())
        intent.putExtra("sms_body", "")
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "No messaging app found", Toast.LENGTH_SHORT).show()
        }

        this@CallEndSummaryScreen.onBackPressed()
    }

    /**
     * Close, outside tap and back all end in onBackPressed, so they share one teardown path.
     */
    private fun onCloseClick(view: View) {
        AdConfig.logEvent(this, "CallEndScreen", "CloseButtonPress")
        this@CallEndSummaryScreen.onBackPressed()
    }

    /**
     * Relaunches the app from SplashActivity, clearing activities above it in the task; this
     * screen itself is not finished here.
     */
    private fun onHomeClick(view: View?) {
        AdConfig.logEvent(this, "CallEndScreen", "HomeButton")
        try {
            val intent = Intent(this, SplashActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            )
            startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    private fun onOutsideClick(view: View?) {
        AdConfig.logEvent(this, "CallEndScreen", "OutsidePress")
        this@CallEndSummaryScreen.onBackPressed()
    }

    /**
     * Opens the full call history on top of this screen without closing it.
     */
    private fun onViewAllClick(view: View?) {
        try {
            AdConfig.logEvent(this, "CallEndScreen", "ViewAllButton")
            val intent = Intent(this, CallHistoryScreen::class.java)
            startActivity(intent)

        } catch (ignored: Exception) {
        }
    }

    /**
     * Opens the call settings screen, then closes this summary.
     */
    private fun onSettingClick(view: View?) {
        AdConfig.logEvent(this, "CallEndScreen", "SettingButtonPress")
        val intent = Intent(this, CallActivity::class.java)
        startActivity(intent)
        this@CallEndSummaryScreen.onBackPressed()
    }

    /**
     * Returns the insets unconsumed so child views can still react to them.
     */
    private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }


    /**
     * Picks one ad network per load: the aliased Yandex manager when it is enabled, otherwise the
     * configured network by prefix, "google" or "fb". Any other or empty network shows nothing.
     * The early return guards the delayed call from onCreate against running on a closing
     * activity.
     */
    private fun loadNativeAds(){
        // --- Native Banner Ad ---
        if (isFinishing || isDestroyed) return

        if (AdConfig.isYandexEnabled(this@CallEndSummaryScreen)) {
            val bigYandNativeView = YandexNativeAdManager.nativeAdLoader
            YandexNativeAdManager.showNativeBanner(this,findViewById(R.id.parentBigYandNative), findViewById(R.id.frameBigYandNative))
        } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork().startsWith("google")) {
            // The two boolean arguments select how AdLoaderHelper fills this call-end layout;
            // every container it may use is passed in.
            AdLoaderHelper.showCallEndAd(this@CallEndSummaryScreen,
                findViewById<FrameLayout>(R.id.framMedium),
                findViewById<FrameLayout>(R.id.framLarge),
                findViewById<RelativeLayout>(R.id.rlNative),
                findViewById<RelativeLayout>(R.id.relFasNative),
                findViewById<FrameLayout>(R.id.frameFasLarge),
                findViewById<RelativeLayout>(R.id.parentBigYandNative),
                findViewById<FrameLayout>(R.id.frameBigYandNative),
                true,
                false
            )
        } else if (!TextUtils.isEmpty(AdConfig.getAdNetwork()) && AdConfig.getAdNetwork().startsWith("fb")) {
            NativeAdManager.showNativeAd(this@CallEndSummaryScreen, findViewById(R.id.relFasNative), findViewById(R.id.frameFasLarge), null, null)
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    fun openWhatsAppChatChooser(context: Context, phone: String?) {
        if (phone == null || phone.isBlank() || phone.length < 7 || phone.length >= 16) {
            Toast.makeText(context, "Enter valid phone number", Toast.LENGTH_SHORT).show()
            return
        }

        val sb = StringBuilder()
        for (c in phone) if (Character.isDigit(c)) sb.append(c)
        val raw = sb.toString()

        val waInstalled = isAppInstalled(context, "com.whatsapp")
        val wbInstalled = isAppInstalled(context, "com.whatsapp.w4b")

        if (waInstalled && wbInstalled) {
            showWhatsAppChoiceBottomSheet(context, raw)
        } else if (waInstalled) {
            openChat(context, raw, "com.whatsapp")
        } else if (wbInstalled) {
            openChat(context, raw, "com.whatsapp.w4b")
        } else {
            Toast.makeText(context, "WhatsApp not installed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs the back press first, then clears the shared flags, may launch the explore screen and
     * releases audio. The try block keeps a failure in this cleanup from crashing the back press.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        try {
            AdFlags.isCallEndVisible = false
            handleExploreNew()
            callEndScreenInstance = null
            AudioManagerHolder.isActive = false
            AudioManagerHolder.release()

        } catch (e: Exception) {
        }
    }





    /**
     * Launches ExploreNewActivity at most once per day. It is blocked when the saved version code
     * is 40 or the summary was already shown today, and otherwise allowed only when the remote
     * status is missing, empty or "1". Any other status, such as "0", shows nothing and does not
     * use up the daily slot.
     */
    fun handleExploreNew() {
        try {
            // Version code 40 never shows the explore screen
            val savedVC: Int = AppPrefs.getSavedVersionCode(this)
            val isVC40 = savedVC == 40

            // Daily limit: only once per day
            val alreadyShownToday = AppPrefs.isSummaryShownToday(this)

            val shouldBlock = if (isVC40) {
                true
            } else if (alreadyShownToday) {
                true
            } else {
                false
            }

            if (!shouldBlock) {
                val remoteSetting = MyAppIsland.instance?.getAppDetails()?.getStatus()

                if (remoteSetting == null || remoteSetting.isEmpty() || remoteSetting == "1") {
                    // The date is saved before the launch, so even a launch that throws counts as
                    // today's showing; lastRemoteCallTime is reset to 0.
                    AppPrefs.saveSummaryShownDate(this)
                    BaseActivity.lastRemoteCallTime = 0L

                    val intent =
                        Intent(this@CallEndSummaryScreen, ExploreNewActivity::class.java)
                    intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                    this@CallEndSummaryScreen.startActivity(intent)
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Opens a wa.me link restricted to the given package; a missing or refusing app shows a toast
     * naming the package.
     */
    private fun openChat(context: Context, phone: String, pkg: String) {
        try {
            val url = "https://wa.me/$phone"
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            i.setPackage(pkg)
            context.startActivity(i)
        } catch (e: Exception) {
            Toast.makeText(context, "Unable to open " + pkg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Treats the package as installed only if the package manager can return its info; the lookup
     * failure maps to false.
     */
    private fun isAppInstalled(context: Context, pkg: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Repeats the shared-state teardown for exits that skip onBackPressed, so the static instance
     * does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            AdFlags.isCallEndVisible = false
            callEndScreenInstance = null
            AudioManagerHolder.isActive = false
            AudioManagerHolder.release()
        } catch (e: Exception) {
        }
    }

    /**
     * When the user leaves the screen (for example with the home key), the shared state is cleared
     * and the screen finishes, so it is not left in the recents stack.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        try {
            AdFlags.isCallEndVisible = false
            callEndScreenInstance = null
            AudioManagerHolder.isActive = false
            AudioManagerHolder.release()
            finish()
        } catch (e: Exception) {
        }
    }

    /**
     * Row tap from the call list: requires phone-state, phone-number and contacts permission, then
     * uses the same SIM decision as the call button. Here a missing permission returns silently
     * without any request.
     */
    override fun onCallClicked(call: CallRecord) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_NUMBERS
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val subscriptionManager =
            getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        val subscriptions = subscriptionManager.activeSubscriptionInfoList

        if (subscriptions != null && subscriptions.size > 1) {
            val defaultDataSubId = SubscriptionManager.getDefaultVoiceSubscriptionId()
            val activeDataSub = subscriptionManager.getActiveSubscriptionInfo(defaultDataSubId)
            if (activeDataSub != null) {
                placeCallWithSim(call.number, subscriptions)
                onBackPressed()
            } else {
                showSimSelectionDialog(this, subscriptions, call.number)
            }
        } else {
            placeCallWithSim(call.number, subscriptions)
            onBackPressed()
        }
    }

    /**
     * Row message action opens a chat for the number rather than an SMS.
     */
    override fun onMessageClicked(call: CallRecord) {
        openWhatsAppChatChooser(this, call.number)
    }

    /**
     * The user's SIM choice is passed as an explicit subscription id, which skips the default-SIM
     * selection in placeCallWithSim.
     */
    private fun onSimSelected(
        phoneNumber: String,
        subscriptions: List<SubscriptionInfo>,
        activity: AppCompatActivity,
        selectedSubInfo: SubscriptionInfo
    ) {
        placeCallWithSim(phoneNumber, subscriptions, selectedSubInfo.subscriptionId)
        activity.onBackPressed()
    }

    /**
     * Places the call through TelecomManager on a chosen SIM. Without CALL_PHONE permission
     * nothing happens, and when no subscription can be determined (null list and no explicit id)
     * no call is made.
     */
    private fun placeCallWithSim(
        number: String,
        subscriptions: List<SubscriptionInfo>?,
        subscriptionId: Int? = null
    ) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) return

        val telecomManager = getSystemService(TELECOM_SERVICE) as TelecomManager
        // Spaces are stripped so "555 123 4567" dials as "tel:5551234567".
        val uri = "tel:$number".replace(" ", "").toUri()

        subscriptions?.forEach { _ ->
        }

        // Subscription choice order: the explicit id; then with two or more SIMs the default voice
        // id, or the first SIM if no default is set; with one SIM that SIM; with a null list,
        // null. An empty list also yields null through firstOrNull.
        val selectedSubId: Int? = subscriptionId ?: run {
            when {
                subscriptions != null && subscriptions.size > 1 -> {
                    val defaultDataSubId = SubscriptionManager.getDefaultVoiceSubscriptionId()
                    if (defaultDataSubId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) defaultDataSubId
                    else subscriptions.firstOrNull()?.subscriptionId
                }

                subscriptions != null -> subscriptions.firstOrNull()?.subscriptionId
                else -> null
            }
        }

        if (selectedSubId != null) {
            // The SIM slot of the chosen subscription is used as a second way to match phone
            // accounts; -1 marks it unknown.
            val simSlot =
                subscriptions?.find { it.subscriptionId == selectedSubId }?.simSlotIndex ?: -1

            val phoneAccounts = telecomManager.callCapablePhoneAccounts
            for (handle in phoneAccounts) {
            }

            var matched: PhoneAccountHandle? = null

            // Looks for a SIM-backed phone account whose extras carry the same subscription id or,
            // when the slot is known, the same slot index; accounts without the SIM capability or
            // without details are skipped.
            for (handle in phoneAccounts) {
                val account = telecomManager.getPhoneAccount(handle) ?: continue
                if (!account.hasCapabilities(PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION)) continue

                account.extras?.keySet()?.forEach { key ->
                }

                val accSubId = account.extras?.getInt("android.telephony.extra.SUBSCRIPTION_ID", -1)
                val accSlotIdx = account.extras?.getInt("android.telephony.extra.SLOT_INDEX", -1)
                if (accSubId == selectedSubId || (accSlotIdx == simSlot && simSlot >= 0)) {
                    matched = handle
                    break
                }
            }

            // Fallback: if no exact match but we have at least one account, use by index
            if (matched == null && phoneAccounts.isNotEmpty()) {
                // With no match, the slot number is used as a list index when it is in range,
                // otherwise the first account. For example, slot 1 with two accounts picks the
                // second.
                matched = phoneAccounts[if (simSlot >= 0 && simSlot < phoneAccounts.size) simSlot else 0]
            }

            // Final fallback: synthesize a handle
            val finalHandle = matched ?: PhoneAccountHandle(
                ComponentName(
                    "com.android.phone",
                    "com.android.services.telephony.TelephonyConnectionService"
                ),
                selectedSubId.toString()
            )

            // The subscription id and, when known, the slot are sent alongside the account handle
            // as extras.
            val extras = Bundle().apply {
                putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, finalHandle)
                putInt("android.telephony.extra.SUBSCRIPTION_ID", selectedSubId)
                if (simSlot >= 0) putInt("android.telephony.extra.SLOT_INDEX", simSlot)
            }

            // A SecurityException from placeCall retries as an ACTION_CALL intent carrying the
            // same account and SIM extras. Any other failure, or a failure of that retry, is
            // swallowed, so the call silently does not happen.
            try {
                telecomManager.placeCall(uri, extras)
            } catch (e: SecurityException) {
                // Fall back to ACTION_CALL carrying the chosen account in its extras
                try {
                    val dial =
                        (Intent(Intent.ACTION_CALL).apply {
                            data = uri
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                    dial.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, finalHandle)
                    dial.putExtra("android.telephony.extra.SUBSCRIPTION_ID", selectedSubId)
                    if (simSlot >= 0) dial.putExtra(
                        "android.telephony.extra.SLOT_INDEX",
                        simSlot
                    )
                    startActivity(dial)
                } catch (_: Exception) {
                }
            } catch (_: Exception) {
            }

        }
    }

    /**
     * Looks the number up in contacts and decodes the first matching contact's photo, preferring
     * the high-resolution one. It returns null for an empty number, no match or no photo; the
     * cursor and stream are closed by use.
     */
    @SuppressLint("Recycle")
    @Throws(IOException::class)
    fun getContactThumbnail(context: Context, number: String?): Bitmap? {
        if (number.isNullOrEmpty()) return null
        val resolver = context.contentResolver
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        resolver.query(uri, arrayOf(ContactsContract.PhoneLookup._ID), null, null, null).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID))
                val contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)
                val inputStream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri, true)
                if (inputStream != null) {
                    inputStream.use { return BitmapFactory.decodeStream(it) }
                }
            }
        }
        return null
    }

    /**
     * Formats milliseconds as hours, minutes and seconds, dropping leading zero units. For example
     * 3723000 ms gives "1h 2m 3s", 60000 gives "1m 0s" and 45000 gives "45s". Null, zero or
     * negative input gives "0s". Minutes are shown whenever hours are, so 3600000 gives "1h 0m
     * 0s".
     */
    fun convertDuration(milliseconds: Long?): String {
        if (milliseconds == null || milliseconds <= 0) return "0s"
        val seconds = (milliseconds / 1000) % 60
        val minutes = (milliseconds / (1000 * 60)) % 60
        val hours = (milliseconds / (1000 * 60 * 60))
        val sb = StringBuilder()
        if (hours > 0) sb.append("${hours}h ")
        if (minutes > 0 || hours > 0) sb.append("${minutes}m ")
        sb.append("${seconds}s")
        return sb.toString().trim()
    }

    /**
     * Same phone lookup as getContactThumbnail, returning the first matching contact's content URI
     * for the edit intent, or null when no contact has this number.
     */
    fun getContactUriFromNumber(context: Context, phoneNumber: String): Uri? {
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
        val projection = arrayOf(ContactsContract.PhoneLookup._ID)
        context.contentResolver.query(uri, projection, null, null, null).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                val contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID))
                return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
            }
        }
        return null
    }

    /**
     * Shows a full-width dialog listing the given SIMs, after the same three permission checks as
     * the call paths. Picking one dismisses the dialog and calls with that subscription.
     */
    fun showSimSelectionDialog(
        activity: AppCompatActivity,
        subscriptions: List<SubscriptionInfo>,
        phoneNumber: String
    ) {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_PHONE_NUMBERS
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        for (info in subscriptions) {
        }

        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_sim_selection)

        val window = dialog.window
        if (window != null) {
            // The transparent window background lets the layout's own shape show, and the width is
            // stretched to match the screen.
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        val simList = dialog.findViewById<RecyclerView>(R.id.sim_list)
        simList.layoutManager = LinearLayoutManager(activity)
        simList.adapter =
            SimAdapter(this@CallEndSummaryScreen, subscriptions) { selectedSubInfo: SubscriptionInfo ->
                dialog.dismiss()
                onSimSelected(phoneNumber, subscriptions, activity, selectedSubInfo)
            }

        dialog.show()
    }

    companion object {
        /**
         * Points at the live summary screen while it is shown; onCreate sets it and each teardown
         * path clears it.
         */
        var callEndScreenInstance: CallEndSummaryScreen? = null
        private const val EXTRA_CALL_DURATION = "call_duration"
        private const val EXTRA_CALL_DURATION_STR = "call_duration_str"
        private const val EXTRA_CALLER_NAME = "caller_name"
        private const val EXTRA_CALLER_NUMBER = "caller_number"

        /**
         * Builds the launch intent with a numeric duration. onCreate reads it as seconds and
         * multiplies by 1000 before formatting, so callers pass seconds.
         */
        fun newIntent(
            context: Context,
            callerName: String,
            callerNumber: String?,
            duration: Long
        ): Intent {
            val intent = Intent(context, CallEndSummaryScreen::class.java)
            intent.putExtra(EXTRA_CALLER_NAME, callerName)
            intent.putExtra(EXTRA_CALLER_NUMBER, callerNumber)
            intent.putExtra(EXTRA_CALL_DURATION, duration)
            return intent
        }



        /**
         * Builds the launch intent with a ready-made duration string, which onCreate shows as is
         * in place of the numeric one.
         */
        fun newIntentQuick(
            context: Context,
            callerName: String,
            callerNumber: String?,
            callDuration: String
        ): Intent {
            val intent = Intent(context, CallEndSummaryScreen::class.java)
            intent.putExtra(EXTRA_CALLER_NAME, callerName)
            intent.putExtra(EXTRA_CALLER_NUMBER, callerNumber)
            intent.putExtra(EXTRA_CALL_DURATION_STR, callDuration)
            return intent
        }
    }
}
