package com.jetbrains.clones.languagescope.java

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.tree.JavaElementType
import com.intellij.refactoring.extractMethod.ExtractMethodHandler
import com.jetbrains.clones.structures.TextClone

class ExtractDuplicatedJavaMethodFix(private val methodEnd: Int, private val textClone: TextClone) : LocalQuickFix {
  override val familyName = "Extract method"

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) = with(textClone) {
    ExtractMethodHandler.extract(main.file, methodEnd, (listOf(main) + duplicates).map { it.range })
  }

  companion object {
    fun createFix(project: Project, textClone: TextClone): LocalQuickFix? {
      val main = textClone.main
      if (textClone.duplicates.any { it.file != main.file }) return null
      var element = PsiManager.getInstance(project).findFile(main.file)?.findElementAt(main.range.startOffset)
      while (element != null && element.node.elementType !== JavaElementType.METHOD) element = element.parent
      return element?.let { ExtractDuplicatedJavaMethodFix(it.textRange.endOffset, textClone) }
    }
  }
}
