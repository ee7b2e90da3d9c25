package fileutil

import java.io.File

/**
 * Gets a sequence for visiting this directory and all its content.
 *
 * @param direction walk direction, top-down (directory is visited before files in it) by default.
 *
 * @return [FileTreeWalk] for this directory.
 */
fun File.walk(direction: FileWalkDirection = FileWalkDirection.TOP_DOWN) = FileTreeWalk(this, direction)
