// IntelliJ Platform stand-in: element type, one instance per name.
package com.intellij.psi.tree

interface IElementType {
  companion object {
    private val types = HashMap<String, IElementType>()
    /**
     * One instance per name here, unlike the platform, where each construction is a distinct type
     * even under the same name.
     */
    operator fun invoke(name: String) = types.getOrPut(name) { object : IElementType { override fun toString() = name } }
  }
}
