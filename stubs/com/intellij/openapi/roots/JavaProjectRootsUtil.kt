// IntelliJ Platform stand-in: JavaProjectRootsUtil.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object JavaProjectRootsUtil {
  /**
   * Decides by path text alone, unlike the platform, which checks whether the file's source root
   * is marked as generated.
   */
  fun isInGeneratedCode(file: VirtualFile, project: Project) = "/generated-sources/" in "/${file.path}"
}
