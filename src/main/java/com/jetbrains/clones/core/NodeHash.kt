/*
 * Hashes lighter AST nodes bottom-up and caches each non-noise node's hash and total weight, one
 * cache per tree.
 */
package com.jetbrains.clones.core

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.jetbrains.clones.languagescope.common.CommonDuplicateScope

class NodeHash(val node: LighterASTNode, val hash: Long, val weight: Int)

/**
 * An order-sensitive fold from 1 that wraps on overflow: [2, 3] gives (31 + 2) * 31 + 3 = 1026.
 */
fun List<Long>.longHash() = fold(1L) { hash, next -> hash * 31 + next }

fun List<NodeHash>.nodeListHash() = map(NodeHash::hash).longHash()

fun findFirstChildren(ast: LighterAST, node: LighterASTNode, predicate: (LighterASTNode) -> Boolean): List<LighterASTNode> =
  if (predicate(node)) listOf(node) else ast.getChildren(node).flatMap { findFirstChildren(ast, it, predicate) }

class LighterAstNodeHashCache(private val scope: CommonDuplicateScope, private val ast: LighterAST) {
  private val hashes = HashMap<LighterASTNode, NodeHash>()

  /**
   * Noise nodes yield null and drop out of their parent's hash and weight. Every other node
   * recurses into its children first.
   */
  fun get(node: LighterASTNode): NodeHash? = if (scope.isNoise(ast, node)) null else hashes.getOrPut(node) {
    val children = ast.getChildren(node).mapNotNull(::get)
    NodeHash(node, scope.hashOf(this, ast, node, children), scope.weightOf(ast, node) + children.sumOf { it.weight })
  }
}
