package fileutil

/**
 * Order in which [FileTreeWalk] visits a directory and its content.
 */
enum class FileWalkDirection {
    /** A directory is visited before the files in it. */
    TOP_DOWN,

    /** A directory is visited after the files in it. */
    BOTTOM_UP
}
