package com.jetbrains.clones.languagescope.java

import com.intellij.psi.JavaTokenType
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.tree.JavaDocElementType
import com.intellij.psi.impl.source.tree.JavaElementType

object DuplicateTokenSets {
  val commonNoiseElements =
    setOf(TokenType.WHITE_SPACE, JavaTokenType.SINGLE_LINE_COMMENT, JavaTokenType.MULTI_LINE_COMMENT, JavaDocElementType.DOC_COMMENT)

  // Braces are no edge noise: trimming them would cut the closing brace of a last `if`.
  val edgeNoise = commonNoiseElements

  val trivialTokens = setOf(
    JavaTokenType.SEMICOLON, JavaTokenType.COMMA, JavaTokenType.DOT, JavaTokenType.LPAREN, JavaTokenType.RPAREN,
    JavaTokenType.LBRACE, JavaTokenType.RBRACE
  )

  val ignoredNodes = setOf(JavaElementType.CODE_BLOCK, JavaElementType.EXPRESSION_LIST)

  val tokensWithDot = setOf(JavaElementType.REFERENCE_EXPRESSION, JavaElementType.JAVA_CODE_REFERENCE)
}
