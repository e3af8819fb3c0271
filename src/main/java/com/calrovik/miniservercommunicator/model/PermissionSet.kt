package com.calrovik.miniservercommunicator.model

/**
 * Immutable set of [Permission] flags backed by a single long bit mask.
 *
 *
 * Provides O(1) membership checks.
 *
 * @see Permission
 */
class PermissionSet private constructor(val mask: Long) {

    /**
     * A zero mask yields [NONE] rather than an empty list. Otherwise NONE is filtered out, since
     * its zero mask would match every set. Example: mask 0x05 gives [ADMIN, APP]. Unknown bits are
     * dropped.
     */
    fun getPermissions(): List<Permission> {
        if (mask == 0L) return listOf(Permission.NONE)
        return Permission.entries.filter { perm -> (mask and perm.bitMask == perm.bitMask) && perm != Permission.NONE }
    }

    fun isEmpty(): Boolean = mask == 0L

    /**
     * Checks if this [PermissionSet] contains the specified [Permission].
     *
     *
     * This is an O(1) operation using bitwise AND.
     *
     * @param permission The permission to check for.
     * @return `true` if this [PermissionSet] contains the specified [Permission], `false` otherwise.
     */
    fun contains(permission: Permission): Boolean =
        if (permission == Permission.NONE) mask == 0L else (mask and permission.bitMask) == permission.bitMask

    fun containsAll(required: PermissionSet): Boolean {
        // An empty requirement is met only by an empty set, in line with contains(NONE).
        if (required.mask == 0L) return this.mask == 0L
        return (this.mask and required.mask) == required.mask
    }

    operator fun plus(permission: Permission): PermissionSet = fromMask(mask or permission.bitMask)

    operator fun plus(other: PermissionSet): PermissionSet = fromMask(mask or other.mask)

    /**
     * Returns a human-readable string representing the permissions in this [PermissionSet].
     *
     * @return A string of permission labels, followed by the unknown bits if any are set.
     */
    fun toLabelText(): String {
        val known: String = getPermissions().joinToString(", ") { it.label }

        // Example: mask 0x20001 gives allMask 0x1FFFF, unknownBits 0x20000, and the text "Admin,
        // Unknown(0x00020000)".
        val allMask = Permission.entries.fold(0L) { acc, p -> acc or p.bitMask }
        val unknownBits = mask and allMask.inv()
        val unknown = if (unknownBits != 0L) "Unknown(0x${unknownBits.toString(16).uppercase().padStart(8, '0')})" else null

        // If only unknown bits are set, the known text is empty. It is dropped so the result
        // doesn't start with a comma.
        return listOfNotNull(known.ifBlank { null }, unknown).joinToString(", ")
    }

    override fun equals(other: Any?): Boolean = other is PermissionSet && other.mask == this.mask

    override fun hashCode(): Int = mask.hashCode()

    override fun toString(): String = "PermissionSet(${toLabelText()})"

    companion object {
        val EMPTY: PermissionSet = PermissionSet(0L)

        fun of(vararg permissions: Permission): PermissionSet {
            var m = 0L
            for (p in permissions) m = m or p.bitMask
            return fromMask(m)
        }

        /**
         * A zero mask always returns the shared EMPTY instance. Equality still compares masks, so
         * other instances stay interchangeable.
         */
        fun fromMask(mask: Long): PermissionSet = if (mask == 0L) EMPTY else PermissionSet(mask)
    }
}
