// IntelliJ Platform stand-in: quick fix.
package com.intellij.codeInspection

import com.intellij.openapi.project.Project

interface LocalQuickFix {
  val familyName: String
  fun applyFix(project: Project, descriptor: ProblemDescriptor)
}

/**
 * This is an empty class here, unlike the platform, where ProblemDescriptor is an interface.
 */
class ProblemDescriptor
