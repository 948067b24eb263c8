/*
 * An ArrayList whose add and addAll skip any element already present; set, replaceAll and indexed
 * addAll throw instead of checking.
 */
package dralalio.launcher.util

import java.util.function.UnaryOperator

class UniqueList<E> : ArrayList<E> {

    constructor(initialCapacity: Int) : super(initialCapacity)

    constructor() : super()

    override fun add(element: E): Boolean {
        // Returns false for a duplicate; the linear contains makes each add O(n).
        return !contains(element) && super.add(element)
    }

    override fun add(index: Int, element: E) {
        if (!contains(element)) {
            super.add(index, element)
        }
    }

    override fun addAll(elements: Collection<E>): Boolean {
        var changed = false
        for (element in elements) {
            // Going through add also drops repeats inside elements: adding [a, a, b] to [b] adds
            // only one a.
            if (add(element))
                changed = true
        }
        return changed
    }

    override fun addAll(index: Int, elements: Collection<E>): Boolean = throw UnsupportedOperationException()

    override fun replaceAll(operator: UnaryOperator<E>): Unit = throw UnsupportedOperationException()

    override fun set(index: Int, element: E): E = throw UnsupportedOperationException()

}
