/*
 * Holds the settings for a d30 node. c() builds a new node from these values, and g() pushes them
 * into an existing one through f1, passing null for the slot between e and f. equals and hashCode
 * cover all six fields, and the callback f is compared by reference.
 */
package unnamed

private class a30(
    @JvmField val a: vf2?,
    @JvmField val b: lf1?,
    @JvmField val c: Boolean,
    @JvmField val d: Boolean,
    @JvmField val e: String?,
    @JvmField val f: () -> Any?,
) : yd2() {
    override fun c(): td2 =
        d30(a, b, c, d, e, null, f)

    /**
     * Precondition: td must be a d30, as c() produces. Any other type throws ClassCastException at
     * the cast.
     */
    override fun g(td: td2) {
        (td as d30).f1(
            a,
            b,
            c,
            d,
            e,
            null,
            f,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match is required, so an instance of any other class never compares
        // equal.
        if (other == null || a30::class.java != other.javaClass) return false
        other as a30
        // The callback is compared by identity
        return a == other.a && b == other.b && c == other.c && d == other.d && e == other.e && f === other.f
    }

    // The trailing 961 accounts for an always-null slot between e and f
    override fun hashCode(): Int =
        (((((a?.hashCode() ?: 0) * 31 + (b?.hashCode() ?: 0)) * 31 +
                            c.hashCode()) *
                        31 + d.hashCode()) *
                    31 + (e?.hashCode() ?: 0)) *
                961 + f.hashCode()
}
