package com.valmelor.sdk.util

import java.io.File
import java.io.InputStream

object FileIOUtils {

    /** Writes the stream to the file, making its folder, and closes the stream. */
    fun writeFileFromIS(file: File, input: InputStream) {
        file.parentFile?.mkdirs()
        input.use { file.outputStream().use { out -> it.copyTo(out) } }
    }
}
