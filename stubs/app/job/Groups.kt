// Stand-in for the print SDK's attribute-group merge: attributes of the newer group replace those
// of the same name in the older one; the others are kept.
@file:JvmName("Groups")
package app.job

import com.hp.jipp.encoding.AttributeGroup

fun mergeGroups(old: AttributeGroup?, new: AttributeGroup?): AttributeGroup? {
    if (old == null) return new
    if (new == null) return old
    val names = new.map { it.name }.toSet()
    return AttributeGroup.groupOf(new.tag, old.filter { it.name !in names } + new)
}
