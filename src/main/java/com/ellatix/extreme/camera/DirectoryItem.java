package com.ellatix.extreme.camera;

/**
 * @brief Represents a directory
 */
class DirectoryItem {
    /**
     * Plain data holder with package-private fields; nothing here validates them.
     */
    String dirName;     /// name of directory
    String dirPath;     /// path of directory
    String firstImage;
    String justFileName;
    int    imageID;
}
