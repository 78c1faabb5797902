// IntelliJ Platform stand-in: PsiTreeUtil.
package com.intellij.psi.util

import com.intellij.psi.JavaTreeToken
import com.intellij.psi.PsiElement

object PsiTreeUtil {
  /**
   * Works only on tokens and throws for any other element, unlike the platform, which finds leaves
   * from any element.
   */
  fun nextLeaf(element: PsiElement): PsiElement? = (element as JavaTreeToken).next
  fun prevLeaf(element: PsiElement): PsiElement? = (element as JavaTreeToken).previous
}
