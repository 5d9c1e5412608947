/*
 * Extension functions and properties used across the app: view lookup, connectivity checks,
 * dialogs and toasts, menu and navigation helpers, RecyclerView visibility queries, string
 * slicing, and SQLite persistence through reflection. The persistence helpers work in two
 * directions. toContentValues turns fields marked StoreField into column values, while
 * Cursor.getObject and getDataObject rebuild objects from rows. Any value that is not a primitive,
 * String or Date goes through toBytes on the way in and fromBytes on the way out as a
 * Java-serialized blob. The four RecyclerView position queries all delegate to
 * LayoutManager.findOneVisibleChild and differ only in scan direction and visibility flags.
 */
package net.dorteno

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.annotation.AttrRes
import android.support.annotation.ColorRes
import android.support.annotation.IdRes
import android.support.annotation.RawRes
import android.support.annotation.StringRes
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.webkit.WebSettings
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.stream.MalformedJsonException
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.lang.reflect.Modifier
import java.net.UnknownHostException
import java.util.Date
import java.util.concurrent.CopyOnWriteArraySet

/* DSL, view binding, simplifying common operations */

inline fun AppCompatActivity.setSupportActionBar(@IdRes toolbar: Int = R.id.toolbar) =
        setSupportActionBar(findViewById<Toolbar>(toolbar))

/**
 * The cast to T is unchecked, so a wrong type only fails where the caller uses the value as a
 * concrete type. A missing id fails earlier, at the !!.
 */
inline operator fun <T : View> View.get(@IdRes id: Int) = findViewById<View>(id)!! as T

/**
 * Branch order matters: UnknownHostException and gson's MalformedJsonException both extend
 * IOException, so they must be tested before the IOException branch. A null receiver falls through
 * to the generic message.
 */
@get:StringRes
val Throwable?.stringResId: Int
    get() = when (this) {
        is MalformedJsonException -> R.string.error_server_response
        is UnknownHostException -> R.string.error_no_connection
        is IOException -> R.string.error_network
        else -> R.string.error_occurred
    }

/**
 * With no active network, activeNetworkInfo is null and the result is false; otherwise the active
 * network's own connected state is returned.
 */
inline fun Context.isNetworkConnected(): Boolean {

    val connectivityManager = (this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
    val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
    return networkInfo?.isConnected ?: false
}

/**
 * Only Wi-Fi and WiMAX count here, so a connected mobile network still gives false.
 */
inline fun Context.isWifiConnected(): Boolean {

    val connectivityManager = (this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
    val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
    return when (networkInfo) {
        null -> false
        else -> networkInfo.isConnected && (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_WIMAX)
    }
}

/**
 * Copies the resource into memory one byte at a time, then decodes it with the platform default
 * charset through ByteArrayOutputStream.toString(). Because use is inline, the return from inside
 * the block still closes the stream.
 */
inline fun Resources.getRawString(@RawRes resId: Int): String {

    openRawResource(resId).use {

        val os = ByteArrayOutputStream()
        var read: Int = it.read()

        while (read != -1) {
            os.write(read)
            read = it.read()
        }

        return os.toString()
    }
}

/**
 * commitAllowingStateLoss lets the commit run even after the host has saved its state, at the cost
 * that the change may be missing if that state is later restored.
 */
inline fun FragmentManager.transaction(block: FragmentTransaction.() -> Unit) {
    beginTransaction().apply(block).commitAllowingStateLoss()
}

/**
 * Scales by the display density: on a density of 2.0, 8dp gives 16px.
 */
inline fun Context.dpToPx(dp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

@SuppressLint("RestrictedApi")
// Disables the shifting mode of the bottom navigation through reflection
inline fun BottomNavigationView.disableShiftMode() {

    // Expects the menu view to be the first child. Any other layout throws ClassCastException
    // here, which the catch clauses below do not cover.
    val bottomNavigationMenuView = this.getChildAt(0) as BottomNavigationMenuView
    try {

        // The private field is looked up by name on the support-library class. If it is absent,
        // NoSuchFieldException is logged and the items are left as they were.
        val shiftingMode = bottomNavigationMenuView.javaClass.getDeclaredField("mShiftingMode")
        shiftingMode.isAccessible = true
        shiftingMode.setBoolean(bottomNavigationMenuView, false)
        // The accessible flag is cleared again once the write is done.
        shiftingMode.isAccessible = false

        (0 until bottomNavigationMenuView.childCount).forEach {

            val item = bottomNavigationMenuView.getChildAt(it) as BottomNavigationItemView
            item.setShiftingMode(false)
            // Re-applies each item's checked state from its menu item after its shifting mode is
            // changed.
            item.setChecked(item.itemData.isChecked)
        }
    } catch (e: NoSuchFieldException) {
        Log.e("BNVHelper", "Unable to get shift mode field", e)
    } catch (e: IllegalAccessException) {
        Log.e("BNVHelper", "Unable to change value of shift mode", e)
    }
}

/**
 * Every Exception thrown by block is printed and turned into null, so null can mean either a
 * failure or a block that returned null. Errors are not caught.
 */
inline fun <T> safe(block: () -> T): T? = try {
    block.invoke()
} catch (e: Exception) {
    e.printStackTrace()
    null
}

/**
 * The OK button has a null listener, so tapping it only dismisses the dialog.
 */
inline fun Context.alert(msg: CharSequence) = AlertDialog.Builder(this)
        .setMessage(msg)
        .setPositiveButton(android.R.string.ok, null)
        .create()
        .show()

/**
 * Same as the text overload, but the message comes from a string resource and cancelable is set
 * explicitly.
 */
inline fun Context.alert(@StringRes text: Int) = AlertDialog.Builder(this)
        .setMessage(text)
        .setPositiveButton(android.R.string.ok, null)
        .setCancelable(true)
        .create()
        .show()

inline fun Context.toast(msg: CharSequence) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

inline fun Context.toast(@StringRes text: Int) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

inline fun EditText.isBlank(): Boolean = text.isBlank()

/**
 * Converts the Editable to a String and strips whitespace from both ends.
 */
val EditText.trimmedText: String
    get() = text.toString().trim()

/**
 * Returns this string if it is not empty (""), otherwise returns [other].
 */
fun String.ifEmpty(other: String): String = if (isEmpty()) other else this

/**
 * Returns this string if it is not blank, otherwise returns [other].
 */
fun String.ifBlank(other: String): String = if (isBlank()) other else this

/**
 * Depth-first and pre-order: each child goes to block before its own descendants. The receiver
 * itself is never passed.
 */
fun ViewGroup.forEachChild(block: (View) -> Unit) {
    for (index in 0 until childCount) {
        val child = getChildAt(index)
        block(child)
        if (child is ViewGroup) {
            child.forEachChild(block)
        }
    }
}

/**
 * The view tag remembers the last URL requested, so rebinding the same URL does not reload it. For
 * example, with tag "a", url "a" is skipped, while url "b" loads and the tag becomes "b".
 */
inline fun ImageView.setImageAsync(url: String?, options: DisplayImageOptions? = null) {

    // A tag that is null or not a String always triggers a load.
    if (tag as? String == null || url != tag) {
        ImageLoader.getInstance().displayImage(url, this, options)
        tag = url
    }
}

/**
 * Each item reaches block before the items of its own submenu, and nesting is followed
 * recursively.
 */
fun Menu.forEach(block: (MenuItem) -> Unit) {

    (0 until size()).forEach {

        with(getItem(it)) {

            block(this)

            // subMenu is null for plain items, so the recursion stops there.
            subMenu?.forEach(block)
        }
    }
}

/**
 * Items are made non-checkable rather than having isChecked cleared, so no item shows as selected.
 */
inline fun NavigationView.uncheckAll() {

    with(menu) {
        (0 until size()).forEach {
            getItem(it).isCheckable = false
        }
    }
}

/**
 * Uses the same non-checkable approach; restoreCheckBehavior below reverses it.
 */
inline fun BottomNavigationView.uncheckAll() {

    with(menu) {
        (0 until size()).forEach {
            getItem(it).isCheckable = false
        }
    }
}

/**
 * Makes every item checkable again without choosing which one is checked.
 */
inline fun BottomNavigationView.restoreCheckBehavior() {

    with(menu) {
        (0 until size()).forEach {
            getItem(it).isCheckable = true
        }
    }
}

/**
 * Plays the toggle's slide progress from 0 to 1 (to the arrow) or from 1 to 0 (to the hamburger)
 * without moving the drawer. drawer is only passed through to onDrawerSlide.
 */
inline fun ActionBarDrawerToggle.animateHamburger(drawer: View, arrow: Boolean) {

    (if (arrow) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)).apply {

        // Each animation frame feeds the current fraction to the toggle as if the drawer were
        // sliding.
        addUpdateListener {
            onDrawerSlide(drawer, (it.animatedValue) as Float)
        }

        interpolator = DecelerateInterpolator()
        duration = 500
        start()
    }
}

// True when the back stack has entries to pop
val FragmentManager.canPopBackStack: Boolean inline get() = (backStackEntryCount != 0)

/**
 * The tint replaces the background's color state list for every state, using a single color.
 */
inline fun View.repaint(@ColorRes color: Int) {

    ViewCompat.setBackgroundTintList(
            this,
            ColorStateList.valueOf(ContextCompat.getColor(context, color))
    )

    // MULTIPLY scales the existing background pixels by the tint, so a white background takes the
    // full tint color and a darker one stays darker.
    ViewCompat.setBackgroundTintMode(this, PorterDuff.Mode.MULTIPLY)
}

/**
 * Does nothing below Lollipop.
 */
inline fun AppCompatActivity.enableTransparentStatusBar() {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        with(window) {
            // These layout flags let content draw under the status bar, so views at the top may
            // need to account for that space.
            decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    )
            statusBarColor = Color.TRANSPARENT
        }
    }
}

/**
 * The animator drives the scrollY property by name through setScrollY, from the current offset to
 * 0. The started animator is returned, so callers can cancel it.
 */
inline fun View.smoothScrollToTop(duration: Long = 500L) = ObjectAnimator
        .ofInt(this, "scrollY", scrollY, 0)
        .apply {
            this.duration = duration
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }

/**
 * onCheck fires on every checkbox change, not when the dialog closes. crossinline is required
 * because the lambda is called later from a listener.
 */
inline fun AlertDialog.Builder.setMessageWithCheckbox(
        @StringRes message: Int,
        @StringRes checkText: Int,
        crossinline onCheck: (Boolean) -> Unit,
        checked: Boolean = false
): AlertDialog.Builder {

    // Inflated without a parent, so the dialog's view container sets its layout parameters.
    val alertDialogCheckbox = View.inflate(context, R.layout.dialog_alert_checkbox, null)

    alertDialogCheckbox.findViewById<TextView>(android.R.id.message).setText(message)
    (alertDialogCheckbox.findViewById(android.R.id.checkbox) as? CheckBox)?.apply {
        setText(checkText)
        setChecked(checked)
        // If the layout has no CheckBox with this id, the as? cast yields null and this listener
        // setup is skipped entirely.
        setOnCheckedChangeListener { _: CompoundButton, b: Boolean ->
            onCheck(b)
        }
    }

    // Returns the same builder so the call can be chained with further setters.
    setView(alertDialogCheckbox)

    return this
}

/**
 * Scans children from index 0 upward and returns the adapter position of the first child lying
 * fully inside the padded area, with no partial fallback. Returns NO_POSITION when none does.
 */
inline fun RecyclerView.findFirstCompletelyVisibleItemPosition(): Int {
    val child = layoutManager.let { it.findOneVisibleChild(0, it.childCount, true, false) }
    return child?.let { getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
}

/**
 * With completelyVisible false, the first child that overlaps the visible area at all is returned.
 */
inline fun RecyclerView.findFirstVisibleItemPosition(): Int {
    val child = layoutManager.let { it.findOneVisibleChild(0, it.childCount, false, true) }
    return child?.let { getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
}

/**
 * A toIndex of -1 makes the scan run from the last child down to index 0; for example, 5 children
 * give indices 4 downTo 0.
 */
inline fun RecyclerView.findLastVisibleItemPosition(): Int {
    val child = layoutManager.let { it.findOneVisibleChild(it.childCount - 1, -1, false, true) }
    return child?.let { getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
}

/**
 * Scans backward and accepts only a fully visible child, otherwise returning NO_POSITION.
 */
inline fun RecyclerView.findLastCompletelyVisibleItemPosition(): Int {
    val child = layoutManager.let { it.findOneVisibleChild(it.childCount - 1, -1, true, false) }
    return child?.let { getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
}

/**
 * Counts come from the layout manager, and the result is 0 when none is attached.
 */
inline fun RecyclerView.getItemCount(): Int = layoutManager?.itemCount ?: 0

// Walks the children from fromIndex towards toIndex (exclusive) looking for a visible one
inline fun RecyclerView.LayoutManager.findOneVisibleChild(
        fromIndex: Int,
        toIndex: Int,
        completelyVisible: Boolean,
        acceptPartiallyVisible: Boolean
): View? {
    // A layout manager that scrolls in neither direction is measured horizontally.
    val orientationHelper = if (canScrollVertically())
        OrientationHelper.createVerticalHelper(this)
    else
        OrientationHelper.createHorizontalHelper(this)
    // Both bounds exclude padding, so a child sitting under the padding does not count as visible.
    val start: Int = orientationHelper.getStartAfterPadding()
    val end: Int = orientationHelper.getEndAfterPadding()
    // toIndex is exclusive in both directions: from 0 to 3 gives 0, 1, 2; from 4 to -1 gives 4
    // down to 0. Equal indexes give an empty range and a null result.
    val indices = if (toIndex > fromIndex) fromIndex until toIndex else fromIndex downTo toIndex + 1
    var child: View? = null
    for (i in indices) {
        val view = getChildAt(i)
        val childStart: Int = orientationHelper.getDecoratedStart(view)
        val childEnd: Int = orientationHelper.getDecoratedEnd(view)
        // This is a strict overlap test. With start 0 and end 100, a child spanning 90..150
        // overlaps, but one spanning 100..150 does not.
        if (childStart < end && childEnd > start) {
            if (completelyVisible) {
                if (childStart >= start && childEnd <= end) {
                    return view
                } else if (acceptPartiallyVisible && child == null) {
                    child = view
                }
            } else {
                return view
            }
        }
    }
    return child
}

/**
 * Returns the text strictly between the first f and the next t after it. For "a(bc)d" with '(' and
 * ')': p1=2, p2=4, giving "bc". Adjacent delimiters give "".
 */
inline fun String.between(f: Char, t: Char): String? {

    // If f is absent, indexOf gives -1, and adding 1 turns that into 0, which the next line treats
    // as "not found".
    val p1 = indexOf(f) + 1
    if (p1 == 0) return null
    val p2 = indexOf(t, p1)
    if (p2 == -1) return null

    return substring(p1, p2)
}

/**
 * The end marker is searched only after the whole start marker. For "<<x>>" with "<<" and ">>":
 * p1=0, p2=3, giving "x".
 */
inline fun String.between(f: String, t: String): String? {

    val p1 = indexOf(f)
    if (p1 == -1) return null

    // Skipping f.length stops an end marker from overlapping the start marker.
    val p2 = indexOf(t, p1 + f.length)
    if (p2 == -1) return null

    return substring(p1 + f.length, p2)
}

/**
 * Collapses each run of whitespace, including newlines, into one space and then trims: "a \n b "
 * becomes "a b".
 */
inline fun String.inline(): String = replace(Regex("\\s+"), " ").trim()

inline fun String.urlPath(): String {

    val index = indexOf("/", 8) // skip past the scheme
    if (index != -1) {
        return substring(index)
    } else {
        return this
    }
}

/**
 * Resolves the attribute against the context's theme and returns its drawable.
 */
inline fun Context.getAttrDrawable(@AttrRes attrId: Int): Drawable {

    val a = obtainStyledAttributes(TypedValue().data, intArrayOf(attrId))
    val drawable = a.getDrawable(0)
    // The drawable is read before recycle, because the TypedArray must not be used after it is
    // returned.
    a.recycle()

    return drawable
}

/**
 * Maps a content URI to a file URI through the DATA column. The original URI is returned when the
 * scheme is not content, no row comes back, the path is null, or the file does not exist.
 */
fun Uri.tryContentToFile(contentResolver: ContentResolver): Uri {

    if (scheme == ContentResolver.SCHEME_CONTENT) {
        contentResolver.query(this, arrayOf(MediaStore.Images.Media.DATA), null, null, null).use {
            if (it.moveToFirst()) {
                val path = it.getString(it.getColumnIndex(MediaStore.Images.Media.DATA))
                // The existence check keeps stale media-store paths from producing a file URI that
                // points nowhere.
                if (path != null && File(path).exists()) {
                    return Uri.fromFile(File(path))
                }
            }
        }
    }

    return this
}

// Java serialization of values stored as blobs
@Throws(IOException::class)
private fun toBytes(obj: Any): ByteArray {

    // The value must be Serializable, or writeObject throws NotSerializableException.
    val bs = ByteArrayOutputStream()
    val os = ObjectOutputStream(bs)
    try {
        os.writeObject(obj)
        return bs.toByteArray()
    } finally {
        bs.close()
        os.close()
    }
}

/**
 * Returns whatever class was written. If it does not match the target field's type, field.set
 * later throws IllegalArgumentException.
 */
@Throws(IOException::class, ClassNotFoundException::class)
private fun fromBytes(bytes: ByteArray): Any {

    val bs = ByteArrayInputStream(bytes)
    val os = ObjectInputStream(bs)
    try {
        return os.readObject()
    } finally {
        bs.close()
        os.close()
    }
}

/**
 * Lists tables and views from both the main and temp schemas, skips SQLite's internal sqlite_
 * names, and sorts the result by name.
 */
fun SQLiteDatabase.getTablesNames(): CopyOnWriteArraySet<String> {

    val set = CopyOnWriteArraySet<String>()
    // UNION ALL keeps duplicates, but the set collapses them, so a temp table sharing a name with
    // a main one appears once.
    rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' UNION ALL SELECT name FROM sqlite_temp_master WHERE type IN ('table','view') ORDER BY 1", null).use { cursor ->
        while (cursor.moveToNext()) {
            set.add(cursor.getString(cursor.getColumnIndex("name")))
        }
    }
    return set
}

/**
 * Runs the full listing query on every call and compares names with exact, case-sensitive
 * equality.
 */
fun SQLiteDatabase.hasTable(name: String): Boolean = getTablesNames().contains(name)

// Creates an instance of cls and fills its non-transient fields from the columns of the same name
@Throws(SQLException::class, IllegalArgumentException::class, IOException::class, ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
fun <T : Any> Cursor.getObject(cls: Class<T>): T {

    // Requires an accessible no-argument constructor; otherwise newInstance throws.
    val obj = cls.newInstance()
    // Only fields declared on cls itself are read; superclass fields are not.
    for (field in obj.javaClass.declaredFields) {
        field.isAccessible = true
        if (!Modifier.isTransient(field.modifiers)) {
            // Every non-transient field needs a column of the same name, or
            // IllegalArgumentException is thrown.
            val index = getColumnIndexOrThrow(field.name)
            // Int::class.java is the primitive class, so a boxed field such as Kotlin Int? does
            // not match. It falls to the else branch and is read as a serialized blob.
            when (field.type) {
                Int::class.java -> field.setInt(obj, getInt(index))
                Long::class.java -> field.setLong(obj, getLong(index))
                Float::class.java -> field.setFloat(obj, getFloat(index))
                Double::class.java -> field.setDouble(obj, getDouble(index))
                Byte::class.java -> field.setByte(obj, getShort(index).toByte())
                Short::class.java -> field.setShort(obj, getShort(index))
                // Any positive stored value reads as true; 0 and negative values read as false.
                Boolean::class.java -> field.setBoolean(obj, getShort(index) > 0)
                String::class.java -> field.set(obj, getString(index))
                // The column holds epoch milliseconds, matching what toContentValues writes.
                Date::class.java -> field.set(obj, Date(getLong(index)))
                else -> field.set(obj, fromBytes(this.getBlob(index)))
            }
        }
    }
    return obj
}

// Builds an instance of cls through its first constructor, taking the arguments from the columns in order
@Throws(SQLException::class, IllegalArgumentException::class)
fun <T : Any> Cursor.getDataObject(cls: Class<T>): T {

    // Arguments are matched by position: parameter i reads column i, so the query's column order
    // must follow the constructor's parameter order.
    val constr = cls.constructors.first()
    val args = ArrayList<Any?>()
    val types = constr.genericParameterTypes
    // Each parameter type picks its getter the same way as in getObject, including the blob
    // fallback for other types.
    for (i in types.indices) {
        when (types[i]) {
            Int::class.java -> args.add(getInt(i))
            Long::class.java -> args.add(getLong(i))
            Float::class.java -> args.add(getFloat(i))
            Double::class.java -> args.add(getDouble(i))
            Byte::class.java -> args.add(getShort(i).toByte())
            Short::class.java -> args.add(getShort(i))
            Boolean::class.java -> args.add(getShort(i) > 0)
            String::class.java -> args.add(getString(i))
            Date::class.java -> args.add(Date(getLong(i)))
            else -> args.add(fromBytes(this.getBlob(i)))
        }
    }
    // The spread passes the collected values as the constructor's arguments, in order.
    return constr.newInstance(*args.toArray()) as T
}

// Puts the fields annotated with StoreField into ContentValues
fun Any.toContentValues(): ContentValues {

    // Only fields marked StoreField are written, while getObject reads every non-transient field,
    // so both sides must agree on the columns.
    val values = ContentValues()
    for (field in javaClass.declaredFields) {
        field.isAccessible = true
        // The field's declared name becomes the column name.
        if (field.isAnnotationPresent(StoreField::class.java)) {
            val name = field.name
            when (field.type) {
                Int::class.java -> values.put(name, field.getInt(this))
                Long::class.java -> values.put(name, field.getLong(this))
                Float::class.java -> values.put(name, field.getFloat(this))
                Double::class.java -> values.put(name, field.getDouble(this))
                Byte::class.java -> values.put(name, field.getByte(this))
                Short::class.java -> values.put(name, field.getShort(this))
                Boolean::class.java -> values.put(name, field.getBoolean(this))
                String::class.java -> values.put(name, field.get(this) as String?)
                // Dates are stored as epoch milliseconds; a null Date stores a null value.
                Date::class.java -> values.put(name, (field.get(this) as Date?)?.time)
                else -> values.put(name, toBytes(field.get(this)))
            }
        }
    }
    return values
}

@Synchronized
fun SQLiteDatabase.transaction(body: (SQLiteDatabase) -> Unit) {

    beginTransaction()
    try {
        body(this)
        // If body throws, this line is skipped, and endTransaction then rolls back instead of
        // committing.
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
}

/**
 * COUNT(*) always returns exactly one row, so moveToFirst succeeds and an empty table gives 0.
 */
fun SQLiteDatabase.count(table: String): Int = rawQuery("SELECT COUNT(*) FROM $table", null).use {
    it.moveToFirst()
    it.getInt(0)
}

/**
 * whereArgs bind, in order, to the ? placeholders in where.
 */
fun SQLiteDatabase.count(table: String, where: String, vararg whereArgs: String): Int =
        rawQuery("SELECT COUNT(*) FROM $table WHERE $where", whereArgs).use {
            it.moveToFirst()
            it.getInt(0)
        }

/**
 * Applies the app's shared WebView setup, including the user agent from DortenoApp.
 */
@SuppressLint("SetJavaScriptEnabled")
inline fun WebSettings.applyDefault(context: Context) {

    setDisplayZoomControls(false)
    setUserAgentString(DortenoApp.userAgent)

    // File access and JavaScript are turned on for every WebView that uses these defaults.
    setAllowFileAccess(true)
    setJavaScriptEnabled(true)

    cacheMode = WebSettings.LOAD_DEFAULT

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // On Lollipop and later, mixed content follows the compatibility mode instead of the
        // platform default.
        mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    domStorageEnabled = true
}


/**
 * Returns null and does nothing when no support action bar has been set.
 */
inline fun AppCompatActivity.enableHomeAsUp() = supportActionBar?.setDisplayHomeAsUpEnabled(true)
