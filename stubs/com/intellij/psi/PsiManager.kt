// IntelliJ Platform stand-in: Java PSI: JavaParser parses a file into one tree, PSI and lighter AST.
package com.intellij.psi

import com.github.javaparser.*
import com.github.javaparser.ast.*
import com.github.javaparser.ast.body.*
import com.github.javaparser.ast.comments.Comment
import com.github.javaparser.ast.expr.*
import com.github.javaparser.ast.stmt.*
import com.github.javaparser.ast.type.*
import com.intellij.lang.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.source.tree.JavaElementType.*
import com.intellij.psi.tree.IElementType

enum class JavaTokenType : IElementType {
  IDENTIFIER, DOT, SEMICOLON, COMMA, LPAREN, RPAREN, LBRACE, RBRACE, SINGLE_LINE_COMMENT, MULTI_LINE_COMMENT
}

object TokenType {
  val WHITE_SPACE = IElementType("WHITE_SPACE")
}

interface PsiElement {
  val parent: PsiElement?
  val node: ASTNode
  val textRange: TextRange
}

open class JavaTreeNode(override val tokenType: IElementType, override val startOffset: Int, override val endOffset: Int) :
  LighterASTNode, ASTNode, PsiElement {
  override var parent: JavaTreeNode? = null
  val children = ArrayList<JavaTreeNode>()
  override val node get() = this
  override val elementType get() = tokenType
  override val textRange get() = TextRange(startOffset, endOffset)
}

class JavaTreeToken(type: IElementType, start: Int, override val text: String, val previous: JavaTreeToken?) :
  JavaTreeNode(type, start, start + text.length), LighterASTTokenNode {
  var next: JavaTreeToken? = null
}

class PsiFile(val virtualFile: VirtualFile, private val tokens: List<JavaTreeToken>, end: Int) :
  JavaTreeNode(IElementType("CompilationUnit"), 0, end), LighterAST {
  override val root get() = this
  val lighterAST get() = this
  override fun getParent(node: LighterASTNode) = (node as JavaTreeNode).parent
  override fun getChildren(node: LighterASTNode) = (node as JavaTreeNode).children
  fun findElementAt(offset: Int): PsiElement? = tokens.find { offset < it.endOffset }
}

object PsiManager {
  /**
   * Ignores the project and returns one shared object, unlike the platform's per-project service.
   */
  fun getInstance(project: Project) = this

  fun findFile(file: VirtualFile): PsiFile? {
    val result = JavaParser(ParserConfiguration().setLanguageLevel(ParserConfiguration.LanguageLevel.CURRENT))
      .parse(String(file.contentsToByteArray()))
    // Code that fails to parse gives null here, whereas the platform returns a file holding error
    // elements.
    if (!result.isSuccessful) return null
    val unit = result.result.get()
    val offsets = java.util.IdentityHashMap<JavaToken, Int>()
    val tokens = ArrayList<JavaTreeToken>()
    var offset = 0
    for (token in unit.tokenRange.get()) {
      offsets[token] = offset
      val name = JavaToken.Kind.valueOf(token.kind).name + if (token.category.isKeyword) "_KEYWORD" else ""
      val type = if (token.category.isWhitespace) TokenType.WHITE_SPACE
      else JavaTokenType.entries.find { it.name == name } ?: IElementType(name)
      tokens += JavaTreeToken(type, offset, token.text, tokens.lastOrNull()).also { tokens.lastOrNull()?.next = it }
      offset += token.text.length
    }
    val nodes = ArrayList<JavaTreeNode>()
    fun end(n: Node) = n.tokenRange.get().end.let { offsets.getValue(it) + it.text.length }
    fun visit(n: Node) {
      val range = n.tokenRange.orElse(null) ?: return
      fun add(type: IElementType, from: Int = offsets.getValue(range.begin), to: Int = end(n)) = nodes.add(JavaTreeNode(type, from, to))
      val parent = n.parentNode.orElse(null)
      when (n) {
        is TypeDeclaration<*> -> CLASS
        is CallableDeclaration<*> -> METHOD
        is BlockStmt -> CODE_BLOCK
        is SwitchStmt -> SWITCH_STATEMENT.also { add(CODE_BLOCK, offsets.getValue(range.first { it.kind == JavaToken.Kind.LBRACE.kind })) }
        is LiteralExpr -> LITERAL_EXPRESSION
        is NameExpr, is FieldAccessExpr -> REFERENCE_EXPRESSION
        is MethodCallExpr -> METHOD_CALL_EXPRESSION.also { add(REFERENCE_EXPRESSION, to = end(n.name)); add(EXPRESSION_LIST, end(n.name)) }
        is ObjectCreationExpr -> NEW_EXPRESSION
        is BinaryExpr -> when {
          parent is BinaryExpr && parent.operator == n.operator -> null
          (n.left as? BinaryExpr)?.operator == n.operator -> POLYADIC_EXPRESSION
          else -> BINARY_EXPRESSION
        }
        is ClassOrInterfaceType -> JAVA_CODE_REFERENCE.also {
          if (n !== (parent as? ObjectCreationExpr)?.type && n !== (parent as? ClassOrInterfaceType)?.scope?.orElse(null)) add(TYPE)
        }
        is Type -> TYPE
        is SimpleName, is Comment -> null
        else -> IElementType(n.javaClass.simpleName)
      }?.let { add(it) }
      n.childNodes.forEach(::visit)
    }
    unit.childNodes.forEach(::visit)
    // Nested by ranges; on a tie, the node added first is outside.
    val psi = PsiFile(file, tokens, offset)
    val open = arrayListOf<JavaTreeNode>(psi)
    for (n in (nodes + tokens).sortedWith(compareBy({ it.startOffset }, { -it.endOffset }))) {
      while (open.last().endOffset < n.endOffset) open.removeLast()
      n.parent = open.last().also { it.children += n }
      if (n !is JavaTreeToken) open += n
    }
    return psi
  }
}
