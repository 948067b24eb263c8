/*
 * Hands out unique, increasing Long ids from one shared atomic counter; nextIds draws them one at
 * a time, so concurrent calls may interleave.
 */
package dralalio.launcher.util

import java.util.concurrent.atomic.AtomicLong

object IdGenerator {

    private val counter = AtomicLong(131077L)

    fun nextId(): Long {
        return counter.getAndIncrement()
    }

    fun nextIds(count: Int): ArrayList<Long> {
        val ids = ArrayList<Long>(count)
        for (i in 0 until count) {
            ids.add(nextId())
        }
        return ids
    }

}
