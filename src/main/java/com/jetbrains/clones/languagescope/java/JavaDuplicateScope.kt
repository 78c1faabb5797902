/*
 * Supplies the Java rules for a clone detector that works on the lighter AST. findIndexedElements
 * picks the method bodies to index. isNoise, isAnonymized, weightOf, hashOf and
 * shouldAnalyzeChildSubsequences shape how those trees are compared, with token kinds found
 * through getTokenType, getKindOfIdentifier and findDotChildOffset. Found clones go through
 * processDuplicate, which trims noise leaves from every fragment, and through createQuickFixes,
 * which can add an extract-method fix. DuplicateTokenSets holds the token sets these hooks share.
 */
package com.jetbrains.clones.languagescope.java

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.JavaProjectRootsUtil
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaTokenType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.java.stubs.JavaStubDefinition
import com.intellij.psi.impl.source.tree.JavaDocElementType
import com.intellij.psi.impl.source.tree.JavaElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.extractMethod.ExtractMethodHandler
import com.jetbrains.clones.core.LighterAstNodeHashCache
import com.jetbrains.clones.core.NodeHash
import com.jetbrains.clones.core.findFirstChildren
import com.jetbrains.clones.core.longHash
import com.jetbrains.clones.core.nodeListHash
import com.jetbrains.clones.languagescope.common.CommonDuplicateScope
import com.jetbrains.clones.structures.TextClone
import com.jetbrains.clones.structures.TextFragment

class JavaDuplicateScope : CommonDuplicateScope() {
  @NlsSafe
  override val languageName: String = "Java"

  /**
   * A file is accepted only when Java stubs are built for it and it is not in generated code of
   * the project.
   */
  override fun acceptsFile(project: Project, file: VirtualFile): Boolean {
    return JavaStubDefinition.shouldBuildStubForFile(file) && !JavaProjectRootsUtil.isInGeneratedCode(file, project)
  }

  /**
   * Class and type names always keep their text, field names follow the function setting, and
   * tokens of kind Other are always anonymized.
   */
  override fun isAnonymized(ast: LighterAST, node: LighterASTTokenNode): Boolean {
    return when (getTokenType(ast, node)) {
      TokenType.Identifier -> indexConfiguration.anonymizeIdentifiers
      TokenType.Literal -> indexConfiguration.anonymizeLiterals
      TokenType.Function -> indexConfiguration.anonymizeFunctions
      TokenType.Class, TokenType.Type -> false
      TokenType.Field -> indexConfiguration.anonymizeFunctions
      TokenType.Other -> true
    }
  }

  /**
   * Any token whose parent is a literal expression counts as Literal. Only IDENTIFIER tokens are
   * split further, and a token without a parent is Other.
   */
  private fun getTokenType(ast: LighterAST, node: LighterASTTokenNode): TokenType {
    val parent = ast.getParent(node) ?: return TokenType.Other
    return when {
      parent.tokenType === JavaElementType.LITERAL_EXPRESSION -> TokenType.Literal
      node.tokenType === JavaTokenType.IDENTIFIER -> getKindOfIdentifier(ast, parent, node)
      else -> TokenType.Other
    }
  }

  /**
   * The method code blocks of every class node that findFirstChildren returns are flattened into
   * one list.
   */
  override fun findIndexedElements(ast: LighterAST): List<LighterASTNode> {
    return findFirstChildren(ast, ast.root) { it.tokenType == JavaElementType.CLASS }.flatMap { findMethods(ast, it) }
  }

  /**
   * Zero-length nodes, tokens inside a Javadoc comment, whitespace and comments are all noise.
   */
  override fun isNoise(ast: LighterAST, node: LighterASTNode): Boolean {
    return when {
      node.textLength == 0 -> true
      ast.getParent(node)?.tokenType in JavaDocElementType.DOC_COMMENT_TOKENS -> true
      node.tokenType in DuplicateTokenSets.commonNoiseElements -> true
      else -> false
    }
  }

  /**
   * Plain code blocks and polyadic expressions qualify, but a code block that sits directly under
   * a switch statement does not.
   */
  override fun shouldAnalyzeChildSubsequences(ast: LighterAST, parent: LighterASTNode): Boolean {
    return when (parent.tokenType) {
      JavaElementType.CODE_BLOCK -> ast.getParent(parent)?.tokenType != JavaElementType.SWITCH_STATEMENT
      JavaElementType.POLYADIC_EXPRESSION -> true
      else -> false
    }
  }

  /**
   * Code blocks and expression lists are never reported as duplicates on their own.
   */
  override fun isIgnoredAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean {
    return node.tokenType in DuplicateTokenSets.ignoredNodes
  }

  /**
   * A null node gives an empty list.
   */
  private fun getChildren(ast: LighterAST, node: LighterASTNode?): List<LighterASTNode> {
    return node?.let(ast::getChildren) ?: listOf()
  }

  override fun hashOf(cache: LighterAstNodeHashCache, ast: LighterAST, node: LighterASTNode, children: List<NodeHash>): Long {
    return when (node.tokenType) {
      JavaElementType.BINARY_EXPRESSION -> getNormalizedHashOfBinaryExpression(children)
      else -> super.hashOf(cache, ast, node, children)
    }
  }

  /**
   * The parent check comes first, so even a `{` or `}` token directly under a code block weighs 3.
   * Other tokens weigh 1, or 0 when trivial, and composite nodes not in a block weigh 0.
   */
  override fun weightOf(ast: LighterAST, node: LighterASTNode): Int {
    val parent = ast.getParent(node)
    return when {
      parent?.tokenType === JavaElementType.CODE_BLOCK -> 3
      node is LighterASTTokenNode -> if (node.tokenType in DuplicateTokenSets.trivialTokens) 0 else 1
      else -> 0
    }
  }

  // commutative operators hash independently of operand order; "<" and "<=" are mirrored to ">" and ">="
  private fun getNormalizedHashOfBinaryExpression(children: List<NodeHash>): Long {
    // Fewer than three children means there is no operand, operator, operand triple, so the plain
    // list hash is used.
    if (children.size < 3) return children.nodeListHash()
    val first = children[0]
    val op = children[1]
    val second = children[2]
    // A non-token operator gives empty text, which falls to the else branch.
    val operation: CharSequence = (op.node as? LighterASTTokenNode)?.text ?: ""
    // Example: `a < b` becomes orderedHashOf(b, a, ">"), the same as `b > a`. `a + b` and `b + a`
    // sort to the same three hashes.
    return when (operation) {
      "==", "!=", "&&", "||", "+", "*" -> unorderedHash(first, op, second)
      ">" -> orderedHashOf(first, second, ">")
      "<" -> orderedHashOf(second, first, ">")
      ">=" -> orderedHashOf(first, second, ">=")
      "<=" -> orderedHashOf(second, first, ">=")
      else -> children.nodeListHash()
    }
  }

  /**
   * The base fixes come first, and the extract-method fix is appended only when createFix returns
   * one.
   */
  override fun createQuickFixes(project: Project, textClone: TextClone): List<LocalQuickFix> {
    return super.createQuickFixes(project, textClone) + listOfNotNull(
      ExtractDuplicatedJavaMethodFix.createFix(project, textClone)
    )
  }

  override fun processDuplicate(project: Project, textClone: TextClone): TextClone {
    return trimEdges(project, textClone, this::isEdgeNoise)
  }

  private fun isEdgeNoise(element: PsiElement): Boolean {
    return when {
      element.textRange.isEmpty -> true
      element.parent?.node?.elementType in JavaDocElementType.DOC_COMMENT_TOKENS -> true
      element.node?.elementType in DuplicateTokenSets.edgeNoise -> true
      else -> false
    }
  }

  /**
   * Main and each duplicate are trimmed on their own, so the number of fragments stays the same.
   */
  private fun trimEdges(project: Project, clone: TextClone, isNoise: (PsiElement) -> Boolean): TextClone {
    val main = trimEdges(clone.main, project, isNoise)
    val duplicates = clone.duplicates.map { trimEdges(it, project, isNoise) }
    return TextClone(main, duplicates)
  }

  // skips noise leaves at both ends of the fragment
  private fun trimEdges(textFragment: TextFragment, project: Project, isNoise: (PsiElement) -> Boolean): TextFragment {
    // If no PSI file is found, the fragment is returned unchanged.
    val file = PsiManager.getInstance(project).findFile(textFragment.file) ?: return textFragment
    var start = file.findElementAt(textFragment.range.startOffset)
    while (start != null && isNoise(start)) {
      start = PsiTreeUtil.nextLeaf(start)
    }
    // The range end is exclusive, so the last character sits at endOffset - 1. The end walk moves
    // backward the same way the start walk moves forward.
    var end = file.findElementAt(textFragment.range.endOffset - 1)
    while (end != null && isNoise(end)) {
      end = PsiTreeUtil.prevLeaf(end)
    }
    // If either walk runs off the file, the original fragment is kept.
    if (start != null && end != null) {
      // Example: a fragment covering `  foo();  // c` narrows to `foo();`, from the start of the
      // first kept leaf to the end of the last.
      val range = TextRange(start.textRange.startOffset, end.textRange.endOffset)
      return TextFragment(file.virtualFile, range)
    }
    return textFragment
  }

  //return a startOffset for a dot if it exists among the children of a node with a dot and null otherwise
  private fun findDotChildOffset(ast: LighterAST, node: LighterASTNode?): Int? {
    // Only references that can be qualified are searched, and the first DOT child gives the
    // offset.
    return when (node?.tokenType) {
      in DuplicateTokenSets.tokensWithDot -> getChildren(ast, node).find { it.tokenType == JavaTokenType.DOT }?.startOffset
      else -> null
    }
  }

  /**
   * The checks run in order. A grandparent TYPE gives Type, a method call gives Function and a new
   * expression gives Class. For `a.b`, `b` follows the dot in its parent, so it is Field. For
   * `Foo.bar`, `Foo` precedes the dot in its grandparent and is capitalized, so it is Class.
   */
  private fun getKindOfIdentifier(ast: LighterAST, parent: LighterASTNode, node: LighterASTTokenNode): TokenType {
    val grandparent = ast.getParent(parent)
    return when {
      grandparent?.tokenType == JavaElementType.TYPE -> TokenType.Type
      grandparent?.tokenType == JavaElementType.METHOD_CALL_EXPRESSION -> TokenType.Function
      grandparent?.tokenType == JavaElementType.NEW_EXPRESSION -> TokenType.Class
      findDotChildOffset(ast, parent)?.let { it < node.startOffset } == true -> TokenType.Field
      findDotChildOffset(ast, grandparent)?.let { node.startOffset < it && Character.isUpperCase(node.text.first()) } == true -> TokenType.Class
      else -> TokenType.Identifier
    }
  }

  // code blocks of the class's methods, except constructors, equals and hashCode
  private fun findMethods(ast: LighterAST, classNode: LighterASTNode): List<LighterASTNode> {
    val classChildren = ast.getChildren(classNode)
    // With no IDENTIFIER child the class name is empty text.
    val className: CharSequence = (classChildren.firstOrNull { it.tokenType == JavaTokenType.IDENTIFIER } as LighterASTTokenNode?)?.text ?: ""
    return classChildren
      .flatMap {
        findFirstChildren(ast, it) { javaMethodNode ->
          javaMethodNode.tokenType == JavaElementType.METHOD
        }
      }
      .mapNotNull {
        // Methods named like the class (constructors), equals and hashCode are dropped. Methods
        // with no name or no code block yield nothing.
        val methodChildren = ast.getChildren(it)
        val methodName = (methodChildren.firstOrNull { child ->
          child.tokenType == JavaTokenType.IDENTIFIER
        } as LighterASTTokenNode?)?.text

        if (methodName == null || methodName == className || methodName == "equals" || methodName == "hashCode") {
          null
        }
        else {
          methodChildren.firstOrNull { child ->
            child.tokenType === JavaElementType.CODE_BLOCK
          }
        }
      }
  }

  /**
   * Sorting makes the result independent of operand order. The operator's own hash stays in, so `a
   * + b` and `a * b` still differ.
   */
  private fun unorderedHash(first: NodeHash, token: NodeHash, second: NodeHash): Long =
    listOf(first, token, second)
      .map(NodeHash::hash)
      .sorted()
      .longHash()

  /**
   * Null hashes are dropped, and the sign's String hash keeps `>` and `>=` apart.
   */
  private fun orderedHashOf(left: NodeHash?, right: NodeHash?, sign: String): Long =
    listOfNotNull(
      left?.hash,
      right?.hash,
      sign.hashCode().toLong()
    ).longHash()
}

/**
 * These are the token kinds isAnonymized switches on.
 */
private enum class TokenType { Identifier, Literal, Function, Class, Type, Field, Other }

object DuplicateTokenSets {
  val commonNoiseElements = setOf(
    com.intellij.psi.TokenType.WHITE_SPACE, JavaTokenType.SINGLE_LINE_COMMENT, JavaTokenType.MULTI_LINE_COMMENT,
    JavaDocElementType.DOC_COMMENT
  )

  // No braces: trimming would cut the `}` of a last `if`.
  val edgeNoise = commonNoiseElements

  /**
   * These weigh 0 in weightOf unless they sit directly in a code block.
   */
  val trivialTokens = setOf(
    JavaTokenType.SEMICOLON, JavaTokenType.COMMA, JavaTokenType.DOT, JavaTokenType.LPAREN, JavaTokenType.RPAREN,
    JavaTokenType.LBRACE, JavaTokenType.RBRACE
  )

  /**
   * These go to isIgnoredAsDuplicate.
   */
  val ignoredNodes = setOf(JavaElementType.CODE_BLOCK, JavaElementType.EXPRESSION_LIST)

  /**
   * These are the qualified reference nodes where findDotChildOffset looks for a dot.
   */
  val tokensWithDot = setOf(JavaElementType.REFERENCE_EXPRESSION, JavaElementType.JAVA_CODE_REFERENCE)
}

/**
 * methodEnd is the end offset of the method that encloses the main fragment.
 */
class ExtractDuplicatedJavaMethodFix(private val methodEnd: Int, private val textClone: TextClone) : LocalQuickFix {
  override val familyName = "Extract method"

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) = with(textClone) {
    // The main range comes first, followed by every duplicate range, all taken as ranges in
    // main.file.
    ExtractMethodHandler.extract(main.file, methodEnd, (listOf(main) + duplicates).map { it.range })
  }

  companion object {
    fun createFix(project: Project, textClone: TextClone): LocalQuickFix? {
      val main = textClone.main
      // All ranges are passed against main.file, so a duplicate in another file means no fix.
      if (textClone.duplicates.any { it.file != main.file }) return null
      var element = PsiManager.getInstance(project).findFile(main.file)?.findElementAt(main.range.startOffset)
      // The walk climbs parents from the element at the main fragment's start until it reaches a
      // METHOD. When there is none, the result is null and no fix is offered.
      while (element != null && element.node.elementType !== JavaElementType.METHOD) element = element.parent
      return element?.let { ExtractDuplicatedJavaMethodFix(it.textRange.endOffset, textClone) }
    }
  }
}
