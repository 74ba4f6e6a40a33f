/*
 * Packs many unrelated zero-argument actions into one callable class. The constructor stores a
 * target object h and a tag g, and invoke casts h to the type that tag expects and runs that
 * action. Results range from Unit to a compiled statement, a database open helper, a file, an
 * input service or a Boolean, so callers must know which tag they built. Tag 0 backs the lazy
 * statement in e0_2. Other tags drive layout measurement, modifier-change batches and a search
 * through modifier nodes. If the tag and h do not match, invoke fails with a cast exception.
 */
package androidx.room

import actions.ActionHolder
import actions.ModifierHolder
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.node.LayoutNode.UsageByParent
import collection.NodeVector
import com.skydoves.progressview.HighlightView
import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator
import coroutines.DisposableHandle
import datastore.PreferencesStoreCache
import focus.ModifierElement
import focus.NodeKind
import focus.NodeTraversal
import framework.DatabaseConfig
import framework.DatabaseOpenHelper
import framework.ErrorHandlerImpl
import geometry.CloseableUtils
import app.graphics.BrushSource
import indicator.LambdaRunnable
import input.InputHost
import modifier.ModifierNodeEntry
import modifier.NodeChangeBatch
import app.dispatch.DelegatingNode
import app.dispatch.FileSupplier
import app.dispatch.LayoutCoordinates
import app.dispatch.LayoutNodeHost
import app.dispatch.LayoutNodeLayoutDelegate
import app.dispatch.LayoutNodeMeasurer
import app.dispatch.LayoutNodes
import app.dispatch.TreeNode
import platform.DataStoreFactory
import platform.PlatformContext
import strings.StringUtils
import ui.ModifierNode
import java.io.File
import java.util.HashSet
import kotlin.jvm.internal.Lambda

/**
 * Lambda arity 0 plus the function type let one instance serve wherever a () -> Any? is expected,
 * such as the lazy initializer in e0_2.
 */
class d0_2(
    @JvmField val h: Any?,
    @JvmField val g: Int,
) : Lambda<Any?>(0), () -> Any? {

    /**
     * Builds the tag 9 variant. Only the factory is stored as h, and the context argument is not
     * kept.
     */
    constructor(factory: DataStoreFactory, context: PlatformContext) : this(factory, 9)

    /**
     * Dispatches on g. Any tag not listed, negative ones included, falls to the modifier search in
     * the else branch.
     */
    override fun invoke(): Any? = when (g) {
        // Called once by e0_2's lazy stmt delegate, so the shared statement is compiled on the
        // first acquire that wins the lock.
        0 -> (h as e0_2).createNewStatement()

        1 -> {
            val file = h as File
            // The removal happens while holding PreferencesStoreCache.lock, and the file's
            // absolute path is the key.
            synchronized(PreferencesStoreCache.lock) {
                PreferencesStoreCache.cache.remove(file.absolutePath)
            }
            Unit
        }

        2 -> {
            (h as DisposableHandle).dispose()
            Unit
        }

        3 -> {
            // Drains the batch in two passes: hosts paired with hostEntries, then nodes paired
            // with nodeEntries. Each pair shares an index, so the paired vectors must stay the
            // same length.
            val batch = h as NodeChangeBatch
            val nodeEntries = batch.nodeEntries
            val nodes = batch.nodes
            val hostEntries = batch.hostEntries
            var index = 0
            // The scheduled flag is cleared before draining rather than after.
            batch.scheduled = false
            // A set, so a node reported by both passes or by several entries is dispatched only
            // once.
            val changedNodes = HashSet<TreeNode>()
            val hosts = batch.hosts
            val hostCount = hosts.size
            if (hostCount > 0) {
                val hostData = hosts.data
                do {
                    val host = hostData[index] as LayoutNodeHost
                    val exitedEntry = hostEntries.data[index] as ModifierNodeEntry
                    // For a host, the attached check and the collection run on the head of its
                    // modifier chain rather than on the host itself.
                    val modifierNode = host.chain.head as ModifierNode
                    if (modifierNode.attached) {
                        NodeChangeBatch.collectChanged(modifierNode, exitedEntry, changedNodes)
                    }
                    index++
                } while (index < hostCount)
            }
            // Both vectors are cleared together, which keeps the index pairing intact for the next
            // batch.
            hosts.clear()
            hostEntries.clear()
            index = 0
            val nodeCount = nodes.size
            if (nodeCount > 0) {
                val nodeData = nodes.data
                do {
                    val node = nodeData[index] as TreeNode
                    val exitedEntry = nodeEntries.data[index] as ModifierNodeEntry
                    if (node.attached) {
                        NodeChangeBatch.collectChanged(node, exitedEntry, changedNodes)
                    }
                    index++
                } while (index < nodeCount)
            }
            nodes.clear()
            nodeEntries.clear()
            // Dispatch starts only after both passes finish, so no node gets dispatchChanged while
            // collection is still running. HashSet iteration order is unspecified.
            for (node in changedNodes) {
                node.dispatchChanged()
            }
            Unit
        }

        4 -> {
            (h as HighlightView).c()
            Unit
        }

        5 -> {
            // Marks the host for re-measurement and, when a coordinator exists, dirties it too. A
            // null coordinator is skipped.
            val host = h as LayoutNodeHost
            val measurer = host.measurer
            measurer.state.measurePending = true
            val coordinator = measurer.coordinator
            if (coordinator != null) {
                coordinator.isDirty = true
            }
            Unit
        }

        6 -> {
            // Runs four passes over owner.nodes(), fetched fresh for each pass. The passes reset
            // per-node state, invalidate coordinators, measure the whole tree, then compare old
            // heights with depth().
            val layoutDelegate = h as LayoutNodeLayoutDelegate
            val measurer = layoutDelegate.measurer
            val owner = measurer.owner
            measurer.depth = 0
            val nodesBox = measurer.owner.nodes()
            var index = 0
            val nodeCount = nodesBox.size
            if (nodeCount > 0) {
                val nodeData = nodesBox.data
                do {
                    // Saves currentHeight into previousHeight for the comparison after measuring,
                    // then parks currentHeight at Int.MAX_VALUE and clears resized.
                    val state = (nodeData[index] as LayoutNodeHost).measurer.state
                    state.previousHeight = state.currentHeight
                    state.currentHeight = Int.MAX_VALUE
                    state.resized = false
                    // Only InLayoutBlock is downgraded to NotUsed; other usage values are left as
                    // they are.
                    if (state.usage == UsageByParent.InLayoutBlock) {
                        state.usage = UsageByParent.NotUsed
                    }
                    index++
                } while (index < nodeCount)
            }
            val nodesBox2 = owner.nodes()
            index = 0
            val nodeCount2 = nodesBox2.size
            if (nodeCount2 > 0) {
                val nodeData = nodesBox2.data
                do {
                    // Clears each coordinator's valid flag before measuring.
                    (nodeData[index] as LayoutNodeHost).measurer.state.coordinates.isCoordinatorValid = false
                    index++
                } while (index < nodeCount2)
            }
            // Measuring has to follow both reset passes so that it runs with cleared heights and
            // invalid coordinators.
            layoutDelegate.owner().nodeTree().measureAll()
            val nodesBox3 = owner.nodes()
            index = 0
            val nodeCount3 = nodesBox3.size
            if (nodeCount3 > 0) {
                val nodeData = nodesBox3.data
                do {
                    val host = nodeData[index] as LayoutNodeHost
                    val state = host.measurer.state
                    // Example: previousHeight 2 with depth() 2 leaves the node alone. With depth()
                    // 3, resetAll and refresh run on the owner, once per changed node. With
                    // depth() Int.MAX_VALUE, the node's state is also marked invalid.
                    if (state.previousHeight != host.depth()) {
                        owner.resetAll()
                        owner.refresh()
                        if (host.depth() == Int.MAX_VALUE) {
                            host.measurer.state.markInvalid()
                        }
                    }
                    index++
                } while (index < nodeCount3)
            }
            // Final pass only reads the coordinates after measuring; nothing is changed here.
            val nodesBox4 = owner.nodes()
            index = 0
            val nodeCount4 = nodesBox4.size
            if (nodeCount4 > 0) {
                val nodeData = nodesBox4.data
                do {
                    val coordinates = (nodeData[index] as LayoutNodeHost).measurer.state.coordinates
                    index++
                } while (index < nodeCount4)
            }
            Unit
        }

        7 -> {
            // Requests layout on the outer measurer using this measurer's own constraints.
            val measurer = h as LayoutNodeMeasurer
            measurer.outer().requestLayout(measurer.constraints)
            Unit
        }

        8 -> {
            @Suppress("UNCHECKED_CAST")
            val block = h as (Any?) -> Unit
            // The block fills the shared collector first, and only then is its size read and
            // wrapped as the brush source, so the size used is the one after the block ran.
            val collector = LayoutCoordinates.sharedScope
            block.invoke(collector)
            val size = collector.size
            collector.source = BrushSource(CloseableUtils.fromLong(0L, size))
            Unit
        }

        9 -> {
            // Only casts h. A non-factory value throws; otherwise nothing happens and Unit is
            // returned.
            h as DataStoreFactory
            Unit
        }

        10 -> {
            val indicator = h as BaseDotsIndicator
            // View.post queues the runnable on the indicator's UI thread instead of running it
            // inline.
            indicator.post(LambdaRunnable(indicator, 3))
            Unit
        }

        11 -> {
            // Returns the supplier's file as an absolute file, but only after its extension passes
            // the check below.
            val file = (h as FileSupplier).invoke() as File
            val fileName = file.name
            // Example: settings.preferences_pb passes, while settings.json fails with
            // IllegalStateException through error().
            if (StringUtils.extension(fileName, "") != "preferences_pb") {
                error("File extension for file: " + file + " does not match required extension for Preferences file: preferences_pb")
            }
            file.absoluteFile
        }

        12 -> {
            val config = h as DatabaseConfig
            val callback = config.callback
            val context = config.context
            val databaseName = config.name
            // With a name and useNoBackupDirectory set, the database path is the absolute path
            // under the context's no-backup files directory. Otherwise the bare name, possibly
            // null, is passed on.
            val databaseFile = if (databaseName != null && config.useNoBackupDirectory) {
                val noBackupDir = File(context.noBackupFilesDir, databaseName)
                noBackupDir.absolutePath
            } else {
                databaseName
            }
            val delegate = DatabaseOpenHelper(
                context,
                databaseFile,
                ErrorHandlerImpl(),
                callback
            )
            // The write-ahead logging setting is applied right after construction, before the
            // helper is returned.
            delegate.setWriteAheadLoggingEnabled(config.writeAheadLoggingEnabled)
            delegate
        }

        13 -> {
            val inputHost = h as InputHost
            // Looks up the input method manager from the host view's context. If the lookup
            // returns null, the cast to a non-null type throws.
            inputHost.view.context.getSystemService("input_method") as InputMethodManager
        }

        14 -> {
            val inputHost = h as InputHost
            // Passing false creates the connection as a non-full editor for the host view.
            BaseInputConnection(inputHost.view, false)
        }

        15 -> {
            (h as ActionHolder).action.invoke()
            true
        }

        else -> {
            // Looks for the first ModifierElement reached through nodes with the 0x400 kind bit.
            // It starts from the holder's own node and its delegates, then falls back to a
            // depth-first walk of children. It returns the Boolean from visiting that element, or
            // false if none is visited.
            val modifierNode = h as ModifierHolder
            val queue = NodeKind.DEFAULT
            var localQueue: NodeVector<ModifierNode>? = null
            // First phase: current walks through delegate chains, and localQueue holds extra
            // branches when a node has several matching delegates.
            var current: ModifierNode? = modifierNode.node
            var handled = false
            while (true) {
                // current is null once the own chain and the queue give nothing more. Only then
                // does the child search run, and it ends the outer loop through the break below.
                if (current == null) {
                    val root = modifierNode.node
                    // The child search requires an attached root and throws IllegalStateException
                    // otherwise.
                    if (!root.attached) {
                        error("visitChildren called on an unattached node")
                    }
                    // scratch is a stack, seeded with root.child if present or else with the
                    // collected children. It is popped from its end, so the last node added is
                    // examined first.
                    val scratch = NodeVector<ModifierNode>(arrayOfNulls<ModifierNode>(16))
                    val node = root.child
                    if (node == null) {
                        LayoutNodes.collectChildren(scratch, root)
                    } else {
                        scratch.add(node)
                    }
                    search@ while (scratch.isNotEmpty()) {
                        val popped = scratch.removeAt(scratch.size - 1) as ModifierNode
                        // If no node below popped carries the bit, its own chain is skipped and
                        // its children are expanded instead.
                        if ((popped.childKinds and 0x400) == 0) {
                            LayoutNodes.collectChildren(scratch, popped)
                            continue
                        }
                        var next: ModifierNode? = popped
                        // Walks popped's child chain to the first node with the bit. The search
                        // then stays on that node and its delegates and never resumes this chain.
                        while (next != null) {
                            if ((next.kinds and 0x400) != 0) {
                                var bucket: NodeVector<ModifierNode>? = null
                                while (next != null) {
                                    if (next is ModifierElement) {
                                        // With shouldTraverse true, the element is visited through
                                        // visitModifierOrNull, and handled stays unchanged when
                                        // that yields null. Otherwise visitModifierKind with 7
                                        // gives the result. Either way the search stops at this
                                        // first element.
                                        if (next.nodeInfo().shouldTraverse) {
                                            val visited = NodeTraversal.visitModifierOrNull(next)
                                            if (visited != null) {
                                                handled = visited
                                            }
                                            break@search
                                        }
                                        handled = NodeTraversal.visitModifierKind(next, 7, queue)
                                        break@search
                                    }
                                    if ((next.kinds and 0x400) != 0 && next is DelegatingNode) {
                                        // Counts delegates having the bit. Example: for delegates
                                        // A with the bit, B without it and C with it, A becomes
                                        // next on the first hit. At C, both A and C go into
                                        // bucket, next is cleared, and popNext picks the branch to
                                        // follow.
                                        var childNode = next.delegate
                                        var branch = 0
                                        while (childNode != null) {
                                            if ((childNode.kinds and 0x400) != 0) {
                                                branch++
                                                if (branch == 1) {
                                                    next = childNode
                                                } else {
                                                    if (bucket == null) {
                                                        bucket = NodeVector(arrayOfNulls<ModifierNode>(16))
                                                    }
                                                    if (next != null) {
                                                        bucket.add(next)
                                                        next = null
                                                    }
                                                    bucket.add(childNode)
                                                }
                                            }
                                            childNode = childNode.child
                                        }
                                        // With exactly one matching delegate, the loop continues
                                        // on it directly without using the bucket.
                                        if (branch == 1) {
                                            continue
                                        }
                                    }
                                    next = LayoutNodes.popNext(bucket)
                                }
                                break
                            }
                            next = next.child
                        }
                    }
                    break
                }
                val currentNode: ModifierNode = current
                // Same delegate resolution as in the search, but using localQueue. A node that is
                // neither an element nor a matching DelegatingNode moves on to popNext, and a null
                // result drops into the child search.
                if (currentNode !is ModifierElement) {
                    if ((currentNode.kinds and 0x400) != 0 && currentNode is DelegatingNode) {
                        var childNode = currentNode.delegate
                        var branch = 0
                        while (childNode != null) {
                            if ((childNode.kinds and 0x400) != 0) {
                                branch++
                                if (branch == 1) {
                                    current = childNode
                                } else {
                                    if (localQueue == null) {
                                        localQueue = NodeVector(arrayOfNulls<ModifierNode>(16))
                                    }
                                    if (current != null) {
                                        localQueue.add(current)
                                        current = null
                                    }
                                    localQueue.add(childNode)
                                }
                            }
                            childNode = childNode.child
                        }
                        if (branch == 1) {
                            continue
                        }
                    }
                    current = LayoutNodes.popNext(localQueue)
                    continue
                }
                // An element without shouldTraverse is visited by kind 7, and that result ends the
                // loop.
                if (!currentNode.nodeInfo().shouldTraverse) {
                    handled = NodeTraversal.visitModifierKind(currentNode, 7, queue)
                    break
                }
                // A null from visitModifierOrNull ends the loop with handled unchanged, false
                // unless set earlier.
                val visited = NodeTraversal.visitModifierOrNull(currentNode) ?: break
                handled = visited
                break
            }
            handled
        }
    }
}
