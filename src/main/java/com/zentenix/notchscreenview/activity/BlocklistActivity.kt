/*
 * Shows the blocked numbers stored in the call database and lets the user unblock one number or
 * all of them, or open a number's call history. onCreate sets up insets and the adapter, then
 * starts observing the DAO's blocked-number flow. Each list it emits updates the count label, the
 * adapter and the empty-state visibility. Unblock actions first ask for confirmation through
 * dialogs and then write to the DAO. The adapter is refreshed only by the observed flow.
 */
package com.zentenix.notchscreenview.activity

import adapter.BlocklistAdapter
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customthemeviews.MyThemeLinearLayout
import com.zentenix.notchscreenview.db.CallDatabase
import com.zentenix.notchscreenview.service.UserCallHistoryActivity
import entity.BlockedNumber
import helper.ActivityHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import utils.ContactUtils
import utils.DialogUtils

class BlocklistActivity : AppCompatActivity(), BlocklistAdapter.Listener {

    /**
     * Resolved lazily on first use, from the application context rather than the activity.
     */
    private val blockDao by lazy { CallDatabase.getInstance(applicationContext).blockDao() }

    /**
     * These lookups must not run before setContentView. Otherwise findViewById returns null, and
     * the lazy delegate would keep that null for the rest of the activity's life.
     */
    private val blockListView: RecyclerView? by lazy { findViewById(R.id.rvBlockList) }

    private val backButton: FrameLayout? by lazy { findViewById(R.id.btnBack) }

    private val unblockAllButton: FrameLayout? by lazy { findViewById(R.id.btnUnblockAll) }

    private val totalBlockText: TextView? by lazy { findViewById(R.id.txtTotalBlock) }

    private val tipLayout: MyThemeLinearLayout? by lazy { findViewById(R.id.lnlTipLayout) }

    private val emptyLayout: LinearLayout? by lazy { findViewById(R.id.layoutEmpty) }

    private var blocklistAdapter: BlocklistAdapter? = null

    /**
     * Recomputed from the current configuration on every read, but read only once, when the
     * adapter is built.
     */
    private val isNightMode: Boolean
        get() = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        ActivityHelper.setup(this)
        setContentView(R.layout.activity_blocklist)
        // Edge-to-edge drawing puts content behind the system bars, so the root view is padded by
        // their insets. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // setupViews must run first so the adapter exists when the first list arrives. Otherwise
        // setItems on a null adapter would silently drop that list.
        setupViews()
        observeBlocklist()
    }

    private fun setupViews() {
        blocklistAdapter = BlocklistAdapter(
            context = this,
            callbacks = this,
            isNightMode = isNightMode
        )

        blockListView?.apply {
            layoutManager = LinearLayoutManager(this@BlocklistActivity)
            adapter = blocklistAdapter
            isNestedScrollingEnabled = false
            setHasFixedSize(false)
        }

        backButton?.setOnClickListener { finish() }

        unblockAllButton?.setOnClickListener {
            // The method reference is the dialog's confirm callback, so unblockAll runs only when
            // the dialog invokes it.
            DialogUtils.showUnblockAllDialog(this, this::unblockAll)
        }
    }

    private fun unblockAll() {
        lifecycleScope.launch {
            blockDao.unblockAll()
            Toast.makeText(
                this@BlocklistActivity,
                getString(R.string.all_unblocked_succesfully),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun observeBlocklist() {
        lifecycleScope.launch {
            // Collection is cancelled when the activity stops and restarted when it starts again,
            // so views are not updated in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // collectLatest cancels an unfinished block when a newer list arrives. This block
                // never suspends, so each list is applied in full.
                blockDao.getAllBlocked().collectLatest { list ->
                    totalBlockText?.text = "${list.size} ${getString(R.string.contacts)}"
                    blocklistAdapter?.setItems(list)

                    if (list.isEmpty()) {
                        emptyLayout?.visibility = View.VISIBLE
                        blockListView?.visibility = View.GONE
                        tipLayout?.visibility = View.GONE
                        // The button is disabled through isClickable and dimmed with alpha, not
                        // through isEnabled.
                        unblockAllButton?.isClickable = false
                        unblockAllButton?.alpha = 0.5f
                    } else {
                        emptyLayout?.visibility = View.GONE
                        blockListView?.visibility = View.VISIBLE
                        tipLayout?.visibility = View.VISIBLE
                        unblockAllButton?.isClickable = true
                        unblockAllButton?.alpha = 1f
                    }
                }
            }
        }
    }

    override fun onUnblockContact(contact: BlockedNumber) {
        lifecycleScope.launch {
            // Show the contact name when one is found, otherwise the raw number
            val fullNumber = ContactUtils.getContactName(this@BlocklistActivity, contact.number)
                .takeUnless { it.isBlank() }
                ?: contact.number

            // The dialog shows the contact name when one is found. The toast below still shows the
            // raw number.
            DialogUtils.showUnblockDialog(this@BlocklistActivity, name = fullNumber) {
                lifecycleScope.launch {
                    // The delete is keyed by the normalized number, while the dialog and toast use
                    // the number as stored.
                    blockDao.unblock(ContactUtils.normalizeNumber(contact.number))
                    Toast.makeText(
                        this@BlocklistActivity,
                        "${contact.number} ${getString(R.string.unblocked_succesfully)}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun onOpenHistory(contact: BlockedNumber) {
        startActivity(
            Intent(this, UserCallHistoryActivity::class.java).apply {
                // The "user_number" key must match the extra name that UserCallHistoryActivity
                // reads.
                putExtra("user_number", contact.number)
            }
        )
    }
}
