// IntelliJ Platform stand-in: extract method that, unlike the platform's, passes no parameters and returns nothing.
package com.intellij.refactoring.extractMethod

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile

object ExtractMethodHandler {
  fun extract(file: VirtualFile, at: Int, fragments: List<TextRange>) {
    val text = StringBuilder(String(file.contentsToByteArray()))
    val method = "\n\n  private void extracted() {\n    ${text.substring(fragments[0].startOffset, fragments[0].endOffset)}\n  }"
    for (range in (fragments + TextRange(at, at)).sortedByDescending { it.startOffset }) {
      text.replace(range.startOffset, range.endOffset, if (range.isEmpty) method else "extracted();")
    }
    file.setBinaryContent(text.toString().toByteArray())
  }
}
