/*
 * Language policy that the finder and the hash cache consult: which files and roots to index, what
 * counts as noise, where sibling runs are compared, how nodes are weighed and hashed, and how
 * clones are post-processed and fixed.
 */
package com.jetbrains.clones.languagescope.common

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.clones.core.LighterAstNodeHashCache
import com.jetbrains.clones.core.NodeHash
import com.jetbrains.clones.core.longHash
import com.jetbrains.clones.structures.TextClone

abstract class CommonDuplicateScope {
  /**
   * Switches set by main and by tests; this class does not read them.
   */
  class IndexConfiguration {
    var anonymizeIdentifiers = false
    var anonymizeLiterals = false
    var anonymizeFunctions = false
  }

  val indexConfiguration = IndexConfiguration()

  abstract val languageName: String
  abstract fun acceptsFile(project: Project, file: VirtualFile): Boolean
  abstract fun isAnonymized(ast: LighterAST, node: LighterASTTokenNode): Boolean
  abstract fun findIndexedElements(ast: LighterAST): List<LighterASTNode>
  abstract fun isNoise(ast: LighterAST, node: LighterASTNode): Boolean
  abstract fun shouldAnalyzeChildSubsequences(ast: LighterAST, parent: LighterASTNode): Boolean
  abstract fun isIgnoredAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean
  abstract fun weightOf(ast: LighterAST, node: LighterASTNode): Int
  abstract fun processDuplicate(project: Project, textClone: TextClone): TextClone

  open fun hashOf(cache: LighterAstNodeHashCache, ast: LighterAST, node: LighterASTNode, children: List<NodeHash>): Long {
    // A token hashes by its text unless anonymized, and otherwise by its element type, so
    // anonymized names f and g hash alike. Child hashes follow in order.
    val key = if (node is LighterASTTokenNode && !isAnonymized(ast, node)) node.text else node.tokenType
    return (listOf(key.toString().hashCode().toLong()) + children.map(NodeHash::hash)).longHash()
  }

  /**
   * Gives no fixes unless a language overrides this.
   */
  open fun createQuickFixes(project: Project, textClone: TextClone): List<LocalQuickFix> = listOf()
}
