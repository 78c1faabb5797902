/*
 * A clone pairs one main file range with its duplicate ranges.
 */
package com.jetbrains.clones.structures

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile

data class TextFragment(val file: VirtualFile, val range: TextRange)

data class TextClone(val main: TextFragment, val duplicates: List<TextFragment>)
