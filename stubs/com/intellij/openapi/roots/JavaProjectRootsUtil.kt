// IntelliJ Platform stand-in: JavaProjectRootsUtil.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

object JavaProjectRootsUtil {
  fun isInGeneratedCode(file: VirtualFile, project: Project): Boolean =
    Path.of(file.path).parent?.any { it.toString() == "generated-sources" } == true
}
