package fileutil

import java.io.File
import kotlin.io.walk as kotlinWalk

/**
 * The files of a directory tree, start included, in the order [direction] gives. A start that is
 * a plain file gives only itself; one that does not exist gives nothing.
 */
class FileTreeWalk(
    private val start: File,
    private val direction: FileWalkDirection = FileWalkDirection.TOP_DOWN
) : Sequence<File> {

    override fun iterator(): Iterator<File> {
        val order = when (direction) {
            FileWalkDirection.TOP_DOWN -> kotlin.io.FileWalkDirection.TOP_DOWN
            FileWalkDirection.BOTTOM_UP -> kotlin.io.FileWalkDirection.BOTTOM_UP
        }
        return start.kotlinWalk(order).iterator()
    }
}
