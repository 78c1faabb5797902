// IntelliJ Platform stand-in: virtual file: a file on disk.
package com.intellij.openapi.vfs

import java.io.File

data class VirtualFile(val path: String) {
  val extension: String? get() = File(path).extension.ifEmpty { null }
  fun contentsToByteArray(): ByteArray = File(path).readBytes()
  fun setBinaryContent(content: ByteArray) = File(path).writeBytes(content)
}
