// IntelliJ Platform stand-in: TextRange and NlsSafe.
package com.intellij.openapi.util

data class TextRange(val startOffset: Int, val endOffset: Int) {
  val isEmpty get() = startOffset == endOffset
}

annotation class NlsSafe
