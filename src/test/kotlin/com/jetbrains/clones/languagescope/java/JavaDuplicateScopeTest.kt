/*
 * Checks the Java scope end to end. Code is written to temp .java files and run through
 * findDuplicates, and the tests check file filtering, exclusions, anonymization settings, operand
 * order, edge trimming and the extract-method fix.
 */
package com.jetbrains.clones.languagescope.java

import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.clones.example.findDuplicates
import com.jetbrains.clones.structures.*
import java.io.File
import kotlin.test.*

class JavaDuplicateScopeTest {
  val project = Project()
  val scope = JavaDuplicateScope()
  val body = "int s = 0; s += g(s, s); return s;"
  // Five members share one body. n's copy renames s to t, so it matches only when identifiers are
  // anonymized.
  val file = write("class A { int m() { $body } int n() { ${body.replace('s', 't')} } A() { $body } boolean equals(Object o) { $body } int hashCode() { $body } }")

  fun write(code: String) = VirtualFile(File.createTempFile("Test", ".java").apply { writeText(code) }.path)

  fun find(file: VirtualFile) = findDuplicates(scope, project, listOf(file))

  // Padded to weigh enough to report.
  fun alike(a: String, b: String) = "g(${"x, ".repeat(16)}".let { find(write("class A { void m() { $it$a); } void n() { $it$b); } }")) }.any()

  @Test
  fun `indexes Java sources outside generated code`() {
    assertEquals(listOf(true, false, false), listOf("A.java", "A.txt", "generated-sources/A.java").map { scope.acceptsFile(project, VirtualFile(it)) })
  }

  @Test
  fun `finds method bodies alike but for local names, not in a constructor, equals or hashCode`() {
    // Without anonymization, n's renamed copy differs, and the constructor, equals and hashCode
    // copies never count.
    assertEquals(listOf(), find(file))
    scope.indexConfiguration.anonymizeIdentifiers = true
    assertEquals(1, find(file).single().duplicates.size)
  }

  @Test
  fun `extracts a duplicate in one file into a method`() {
    scope.indexConfiguration.anonymizeIdentifiers = true
    val clone = find(file).single()
    // A clone spread over two files gets no fixes.
    assertEquals(listOf(), scope.createQuickFixes(project, clone.copy(duplicates = listOf(clone.main.copy(file = write(""))))))
    scope.createQuickFixes(project, clone).single { it.familyName == "Extract method" }.applyFix(project, ProblemDescriptor())
    val text = String(file.contentsToByteArray())
    // Both bodies become calls, and the new method, holding the original body, follows m.
    assertTrue("m() { extracted(); }\n\n  private void extracted() {\n    $body\n  }" in text && "n() { extracted(); }" in text)
  }

  @Test
  fun `trims comments and white space at the edges`() {
    // Range 20..39 runs from the space after m's brace through the newline, so trimming leaves
    // 29..33, the text g();.
    val fragment = TextFragment(write("class A { void m() { /* a */ g(); // b\n } }"), TextRange(20, 39))
    assertEquals(TextRange(29, 33), scope.processDuplicate(project, TextClone(fragment, listOf())).main.range)
  }

  @Test
  fun `anonymizes tokens by kind and setting, class and type names never`() {
    val settings = scope.indexConfiguration
    settings.anonymizeLiterals = true
    assertTrue(alike("1", "2"))
    settings.anonymizeIdentifiers = true
    // Anonymizing identifiers alone keeps called names and names after a dot distinct. The
    // functions switch merges them.
    assertFalse(alike("f(a)", "g(a)") || alike("o.x", "o.y"))
    settings.anonymizeFunctions = true
    assertTrue(alike("f(a) + o.x", "g(a) + o.y"))
    assertFalse(alike("new A()", "new B()") || alike("(A) a", "(B) a") || alike("A.g()", "B.g()"))
  }

  @Test
  fun `hashes commutative and mirrored binary expressions alike, others in order`() {
    // Swapped operands of * and ==, and a < mirrored as >, hash alike, while subtraction keeps its
    // order.
    assertTrue(alike("a < b == a * b", "b * a == b > a"))
    assertFalse(alike("a - b", "b - a"))
  }

  @Test
  fun `compares no runs of switch entries`() {
    val entries = "case 1: g(a, b, c); case 2: g(a, b, c);"
    // Both switches share the same first two entries, yet no run of entries is compared, so
    // nothing is found.
    assertEquals(listOf(), find(write("class A { void m() { switch (k) { $entries case 3: h(); } } void n() { switch (k) { $entries } } }")))
  }
}
