// IntelliJ Platform stand-in: Java element types.
package com.intellij.psi.impl.source.tree

import com.intellij.psi.tree.IElementType

enum class JavaElementType : IElementType {
  CLASS, METHOD, CODE_BLOCK, SWITCH_STATEMENT, LITERAL_EXPRESSION, REFERENCE_EXPRESSION, METHOD_CALL_EXPRESSION,
  EXPRESSION_LIST, NEW_EXPRESSION, BINARY_EXPRESSION, POLYADIC_EXPRESSION, JAVA_CODE_REFERENCE, TYPE
}

object JavaDocElementType {
  val DOC_COMMENT = IElementType("JAVADOC_COMMENT")
  val DOC_COMMENT_TOKENS = setOf(DOC_COMMENT)
}
