/*
 * Finds cloned code by bucketing subtrees with equal structural hashes. For each parsed file, a
 * walk from the scope's indexed elements adds every node the scope does not ignore, plus runs of
 * non-token siblings where the scope allows, each keyed by hash with its text range. Groups of two
 * or more fragments are kept unless nested in an earlier kept group, then passed to the scope.
 * main drives all this from the command line.
 */
package com.jetbrains.clones.example

import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.lang.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.jetbrains.clones.core.*
import com.jetbrains.clones.languagescope.common.CommonDuplicateScope
import com.jetbrains.clones.languagescope.java.JavaDuplicateScope
import com.jetbrains.clones.structures.*

fun findDuplicates(scope: CommonDuplicateScope, project: Project, files: List<VirtualFile>): List<TextClone> {
  val groups = LinkedHashMap<Long, MutableList<TextFragment>>()
  for (file in files) {
    // A file that does not parse is reported and skipped, and the remaining files still run.
    val ast = PsiManager.getInstance(project).findFile(file)?.lighterAST ?: run { println("not parsed: ${file.path}"); continue }
    val cache = LighterAstNodeHashCache(scope, ast)
    fun add(run: List<NodeHash>) {
      // Runs weighing under 20 in total are never grouped.
      if (run.sumOf { it.weight } < 20) return
      val range = TextRange(run[0].node.startOffset, run.last().node.endOffset)
      // Equal sequences of node hashes share one group, and groups stay in first-insertion order.
      groups.getOrPut(run.nodeListHash()) { mutableListOf() } += TextFragment(file, range)
    }
    fun visit(node: LighterASTNode) {
      if (!scope.isIgnoredAsDuplicate(ast, node)) add(listOf(cache.get(node)!!))
      val children = ast.getChildren(node).mapNotNull(cache::get)
      if (scope.shouldAnalyzeChildSubsequences(ast, node)) {
        // Runs start and end only on non-token children: with ends at indices 0, 2 and 3, the runs
        // are 0..3, 0..2, then 2..3.
        val ends = children.indices.filter { children[it].node !is LighterASTTokenNode }
        for (i in ends) for (j in ends.reversed()) if (i < j) add(children.subList(i, j + 1))
      }
      children.forEach { visit(it.node) }
    }
    scope.findIndexedElements(ast).forEach(::visit)
  }
  fun TextFragment.liesIn(group: List<TextFragment>) = group.any { other ->
    file == other.file && other.range.startOffset <= range.startOffset && range.endOffset <= other.range.endOffset
  }
  // The largest come first.
  val kept = ArrayList<List<TextFragment>>()
  // A group is dropped when every fragment lies inside fragments of one earlier kept group. A
  // node's group is inserted before the groups of its parts, so pieces of an already reported
  // fragment are not reported again.
  for (group in groups.values) if (group.size > 1 && kept.none { other -> group.all { it.liesIn(other) } }) kept += group
  return kept.map { scope.processDuplicate(project, TextClone(it[0], it.drop(1))) }
}

fun main(args: Array<String>) {
  val scope = JavaDuplicateScope()
  scope.indexConfiguration.apply {
    anonymizeIdentifiers = "-identifiers" in args
    anonymizeLiterals = "-literals" in args
    anonymizeFunctions = "-functions" in args
  }
  val project = Project()
  val (indexed, skipped) = args.filter { it[0] != '-' }.map(::VirtualFile).partition { scope.acceptsFile(project, it) }
  skipped.forEach { println("not indexed: ${it.path}") }
  for (clone in findDuplicates(scope, project, indexed)) {
    println(scope.languageName)
    for ((file, range) in listOf(clone.main) + clone.duplicates) {
      val text = String(file.contentsToByteArray()).substring(range.startOffset, range.endOffset).replace(Regex("\\s+"), " ")
      println("  ${file.path}:${range.startOffset}-${range.endOffset} $text")
    }
    val fixes = scope.createQuickFixes(project, clone)
    println("  fixes: ${fixes.joinToString { it.familyName }}")
    // With -fix, the first clone that has fixes gets its first fix applied, and main stops there.
    if ("-fix" in args && fixes.isNotEmpty()) return fixes[0].applyFix(project, ProblemDescriptor())
  }
}
