package com.jetbrains.clones.languagescope.java

import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.jetbrains.clones.core.LighterAstNodeHashCache
import com.jetbrains.clones.example.findDuplicates
import com.jetbrains.clones.languagescope.common.CommonDuplicateScope.IndexConfiguration
import com.jetbrains.clones.structures.*
import java.io.File
import kotlin.test.*

class JavaDuplicateScopeTest {
  private val project = Project()
  private val scope = JavaDuplicateScope()

  private fun write(code: String) = VirtualFile(File.createTempFile("Test", ".java").apply { writeText(code) }.path)

  private fun alike(a: String, b: String, configure: IndexConfiguration.() -> Unit = {}): Boolean {
    scope.indexConfiguration.configure()
    val ast = PsiManager.getInstance(project).findFile(write("class A { void m() { $a } void n() { $b } }"))!!.lighterAST
    val (m, n) = scope.findIndexedElements(ast).map { LighterAstNodeHashCache(scope, ast).get(it)!!.hash }
    return m == n
  }

  @Test
  fun `indexes Java sources outside generated code`() {
    assertTrue(scope.acceptsFile(project, VirtualFile("A.java")))
    assertFalse(scope.acceptsFile(project, VirtualFile("A.txt")))
    assertFalse(scope.acceptsFile(project, VirtualFile("generated-sources/A.java")))
  }

  @Test
  fun `finds method bodies alike but for local names, and extracts them`() {
    fun body(name: String) = "int $name = 0; for (int v : values) { $name += v; } return $name;"
    val s = body("s")
    val file = write("class A { int m() { $s } int n() { ${body("t")} } A() { $s } boolean equals(Object o) { $s } int hashCode() { $s } }")
    assertEquals(listOf(), findDuplicates(scope, project, listOf(file)))
    scope.indexConfiguration.anonymizeIdentifiers = true
    val clone = findDuplicates(scope, project, listOf(file)).single()
    assertEquals(1, clone.duplicates.size)
    assertEquals(listOf(), scope.createQuickFixes(project, TextClone(clone.main, listOf(TextFragment(write(""), clone.main.range)))))
    scope.createQuickFixes(project, clone).single { it.familyName == "Extract method" }.applyFix(project, ProblemDescriptor())
    val text = String(file.contentsToByteArray())
    assertTrue("m() { extracted(); }\n\n  private void extracted() {\n    $s\n  }" in text && "n() { extracted(); }" in text)
  }

  @Test
  fun `trims comments and white space at the edges`() {
    val code = "class A { void m() { /* a */ g(); // b\n } }"
    val fragment = TextFragment(write(code), TextRange(code.indexOf("{ /*") + 1, code.indexOf("\n }") + 1))
    val range = scope.processDuplicate(project, TextClone(fragment, listOf())).main.range
    assertEquals("g();", code.substring(range.startOffset, range.endOffset))
  }

  @Test
  fun `anonymizes each kind of token by its setting, class and type names never`() {
    assertTrue(alike("g(1);", "g(2);") { anonymizeLiterals = true })
    assertFalse(alike("f(a);", "g(a);") { anonymizeIdentifiers = true })
    assertTrue(alike("f(a); o.x = 1;", "g(a); o.y = 1;") { anonymizeFunctions = true })
    assertFalse(alike("new A();", "new B();"))
    assertFalse(alike("A a;", "B a;"))
    assertFalse(alike("A.g();", "B.g();"))
  }

  @Test
  fun `hashes commutative and mirrored binary expressions alike`() {
    assertTrue(alike("g(a < b); g(a * b);", "g(b > a); g(b * a);"))
    assertFalse(alike("g(a - b);", "g(b - a);"))
  }

  @Test
  fun `compares no runs of switch entries`() {
    val entries = "case 1: g(a, b, c); case 2: g(a, b, c);"
    val file = write("class A { void m() { switch (k) { $entries case 3: h(); } } void n() { switch (k) { $entries } } }")
    assertEquals(listOf(), findDuplicates(scope, project, listOf(file)))
  }
}
