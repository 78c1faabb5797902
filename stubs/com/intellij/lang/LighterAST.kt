// IntelliJ Platform stand-in: lighter AST and AST node.
package com.intellij.lang

import com.intellij.psi.tree.IElementType

interface LighterAST {
  val root: LighterASTNode
  fun getParent(node: LighterASTNode): LighterASTNode?
  fun getChildren(node: LighterASTNode): List<LighterASTNode>
}

interface LighterASTNode {
  val tokenType: IElementType
  val startOffset: Int
  val endOffset: Int
  val textLength get() = endOffset - startOffset
}

interface LighterASTTokenNode : LighterASTNode { val text: CharSequence }

interface ASTNode { val elementType: IElementType }
