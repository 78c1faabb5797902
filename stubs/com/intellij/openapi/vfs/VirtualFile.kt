// IntelliJ Platform stand-in: a virtual file is a file on disk.
package com.intellij.openapi.vfs

import java.io.File

data class VirtualFile(val path: String) {
  val extension get() = File(path).extension
  fun contentsToByteArray() = File(path).readBytes()
  fun setBinaryContent(content: ByteArray) = File(path).writeBytes(content)
}
