package com.valmelor.sdk.util

import java.io.File

object FileUtils {

    fun deleteDir(dir: File): Boolean = dir.deleteRecursively()

    /** Renames the file to newName in the same folder. */
    fun rename(file: File, newName: String): Boolean = file.renameTo(File(file.parentFile, newName))
}
