/*
 * Base class whose two untyped slots, payload and source, hold different things depending on which
 * constructor built it. The no-argument form stores a two-slot IntArray for updateBounds. The Int
 * form stores a list of new ResourceHolder objects. The Context and Class form serves
 * createLoader. The Context-only form serves wrapMenuItem, which creates its item map on first
 * use. Each method casts these slots to the type it needs, so calling a method on an instance
 * built with a different constructor fails the cast.
 */
package ui.menu

import android.content.Context
import android.net.Uri
import android.view.MenuItem
import app.menu.MenuBinder
import app.menu.ResourceHolder
import app.menuitem.ActionMenuItem
import app.menumap.MenuItemMap
import app.menuwrap.MenuItemWrapper
import app.premium.ModelLoader
import app.premium.ModelLoaderFactory
import app.premium.ModelRegistry
import java.io.File

abstract class UriModelLoaderFactory : ModelLoaderFactory {
    var payload: Any? = null
    var source: Any? = null

    constructor(parent: Context) {
        source = parent
    }

    abstract fun onResume()
    abstract fun onStart()
    abstract fun onStop()

    /**
     * Needs source to be a Context and payload a Class, as set by the two-argument Context
     * constructor. The same data class is used to build both the File loader and the Uri loader.
     */
    override fun createLoader(multiFactory: ModelRegistry): ModelLoader<*> {
        return UriFetcher(
            source as Context,
            multiFactory.build(File::class.java, payload as Class<*>),
            multiFactory.build(Uri::class.java, payload as Class<*>),
            payload as Class<*>
        )
    }

    abstract fun onDestroy()
    abstract fun reset()
    abstract fun computeSizes(screenHeight: Int): IntArray
    abstract fun bindListener(cardWidth: MenuBinder)
    abstract fun computeOffsets(keyboardToCursorOffset: Int): IntArray

    fun updateBounds(bySize: Int, topToCursorOffset: Int): IntArray? {
        // Rejects negative or equal values without touching the array: (5, 3) stores and returns
        // [5, 3], while (4, 4) returns null.
        if (bySize < 0 || topToCursorOffset < 0 || bySize == topToCursorOffset) return null
        // The shared payload array is changed in place and returned, so callers holding an earlier
        // result see the new values too.
        val heights = payload as IntArray
        heights[0] = bySize
        heights[1] = topToCursorOffset
        return heights
    }

    fun getText(): String {
        // A null source throws, and the cast succeeds only when source holds a String.
        return (source ?: throw UninitializedPropertyAccessException("lateinit property text has not been initialized")) as String
    }

    companion object {
        /**
         * Float division of the difference by c: ratio(10, 4, 3) is 2.0. A c of 0 follows float
         * rules and gives Infinity or NaN.
         */
        fun ratio(a: Int, b: Int, c: Int): Float = (a - b).toFloat() / c
    }

    constructor(intSize: Int) {
        val list = ArrayList<ResourceHolder>()
        for (i in 0 until intSize) {
            val holder = ResourceHolder()
            list.add(holder)
        }
        payload = list
    }

    constructor(context: Context, dataClass: Class<*>) {
        source = context
        payload = dataClass
    }

    constructor() {
        payload = IntArray(2)
    }

    fun wrapMenuItem(item: MenuItem): MenuItem {
        // Items of any other type come back unchanged and never touch payload.
        if (item !is ActionMenuItem) return item
        if (payload == null) {
            payload = MenuItemMap(0)
        }
        val itemMap = payload as MenuItemMap
        // Caches one wrapper per item, so wrapping the same item twice returns the same
        // MenuItemWrapper.
        var wrapped = itemMap.get(item) as MenuItem?
        if (wrapped == null) {
            wrapped = MenuItemWrapper(source as Context, item)
            itemMap.put(item, wrapped)
        }
        return wrapped
    }

    /**
     * Sets neither slot, so payload and source stay null.
     */
    constructor(first: Int, second: Int)
}
