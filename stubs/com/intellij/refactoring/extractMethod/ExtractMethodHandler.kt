// Stand-in for the IntelliJ Platform's extract-method refactoring; unlike it, this one passes no parameters and
// returns nothing: the main fragment becomes the body of `extracted()` after [method], and each fragment calls it.
package com.intellij.refactoring.extractMethod

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

object ExtractMethodHandler {
  fun extract(file: VirtualFile, method: PsiElement, main: TextRange, fragments: List<TextRange>) {
    val text = StringBuilder(String(file.contentsToByteArray()))
    val body = text.substring(main.startOffset, main.endOffset)
    val end = method.textRange.endOffset.let { TextRange(it, it) }
    for (range in (fragments + end).sortedByDescending { it.startOffset }) {
      text.replace(range.startOffset, range.endOffset, if (range === end) "\n\n  private void extracted() {\n    $body\n  }" else "extracted();")
    }
    file.setBinaryContent(text.toString().toByteArray())
  }
}
