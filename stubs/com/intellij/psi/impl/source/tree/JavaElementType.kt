// IntelliJ Platform stand-in: Java element types.
package com.intellij.psi.impl.source.tree

import com.intellij.psi.tree.IElementType

object JavaElementType {
  val CLASS by IElementType
  val METHOD by IElementType
  val CODE_BLOCK by IElementType
  val SWITCH_STATEMENT by IElementType
  val LITERAL_EXPRESSION by IElementType
  val REFERENCE_EXPRESSION by IElementType
  val METHOD_CALL_EXPRESSION by IElementType
  val EXPRESSION_LIST by IElementType
  val NEW_EXPRESSION by IElementType
  val BINARY_EXPRESSION by IElementType
  val POLYADIC_EXPRESSION by IElementType
  val JAVA_CODE_REFERENCE by IElementType
  val TYPE by IElementType
}

object JavaDocElementType {
  val DOC_COMMENT = IElementType("JAVADOC_COMMENT")
  val DOC_COMMENT_TOKENS = setOf(DOC_COMMENT)
}
