/*
 * Stand-in for the uni-app x runtime (io.dcloud.uts), which no registry serves: only the types and
 * functions this plug-in calls, each doing its plain work. Numbers are compared and combined by
 * numeric value, as JavaScript does.
 */
package io.dcloud.uts

annotation class JsonNotNull

open class UTSObject

open class UTSJSONObject {
    private val values = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? = values[key]

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject {
    val obj = UTSJSONObject()
    for ((key, value) in pairs) {
        obj[key] = value
    }
    return obj
}

class UTSArray<E> : ArrayList<E>() {
    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }
}

/** A page's function as the host hands it in; fnJS caches the Kotlin wrapper made for it. */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract operator fun invoke(vararg args: Any?)
}

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}

object Math {
    fun max(vararg values: Number): Number = pick(Double.NEGATIVE_INFINITY, values) { a, b -> b > a }

    fun min(vararg values: Number): Number = pick(Double.POSITIVE_INFINITY, values) { a, b -> b < a }

    private fun pick(start: Number, values: Array<out Number>, better: (Double, Double) -> Boolean): Number {
        var best = start
        for (value in values) {
            if (value.toDouble().isNaN()) return Double.NaN
            if (better(best.toDouble(), value.toDouble())) best = value
        }
        return best
    }
}

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

operator fun Number.compareTo(other: Number): Int = this.toDouble().compareTo(other.toDouble())

operator fun Number.plus(other: Number): Number = this.toDouble() + other.toDouble()

infix fun Number.and(other: Number): Number = this.toInt() and other.toInt()

/** JavaScript's >>>: the result is an unsigned 32-bit value. */
infix fun Number.ushr(bits: Number): Number = (this.toInt() ushr bits.toInt()).toLong() and 0xFFFFFFFFL

/** JavaScript's substring: both ends are clamped to the string, and swapped when reversed. */
fun String.substring(start: Number, end: Number): String {
    val a = start.toInt().coerceIn(0, length)
    val b = end.toInt().coerceIn(0, length)
    return subSequence(minOf(a, b), maxOf(a, b)).toString()
}

fun String.toUpperCase(): String = uppercase()
