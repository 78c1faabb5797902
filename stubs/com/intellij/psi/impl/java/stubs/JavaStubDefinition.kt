// IntelliJ Platform stand-in: JavaStubDefinition.
package com.intellij.psi.impl.java.stubs

import com.intellij.openapi.vfs.VirtualFile

object JavaStubDefinition {
  fun shouldBuildStubForFile(file: VirtualFile) = file.extension == "java"
}
