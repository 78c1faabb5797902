// IntelliJ Platform stand-in: element type: one instance per name.
package com.intellij.psi.tree

import kotlin.reflect.KProperty

class IElementType private constructor(private val name: String) {
  override fun toString() = name

  companion object {
    private val types = HashMap<String, IElementType>()
    operator fun invoke(name: String) = types.getOrPut(name) { IElementType(name) }

    // val NAME by IElementType
    operator fun getValue(owner: Any, property: KProperty<*>) = invoke(property.name)
  }
}
