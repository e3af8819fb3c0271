/*
 * Exposes a file as a single-row MatrixCursor whose values, in column order, are 0, the file name,
 * its length in bytes and its content decoded as a string. The caller's columns array must name
 * four columns, since addRow requires one value per column.
 */
package com.calrovik.kerberos.core.migration

import android.database.MatrixCursor
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class FileCursor(file: File, columns: Array<String>) : MatrixCursor(columns) {

    init {
        // The path doesn't point to a file, return empty
        if (file.isFile) {
            // Now represent the file as a cursor
            val filename = file.name
            val fileSize = file.length()
            val fileContent = readFileContent(file)

            val row = arrayOf<Any?>(0, filename, fileSize, fileContent)
            addRow(row)
        }
    }

    private fun readFileContent(file: File): String? {
        try {
            val fileInputStream = FileInputStream(file)

            val buffer = ByteArray(file.length().toInt())
            fileInputStream.read(buffer)
            fileInputStream.close()

            return String(buffer)
        } catch (e: IOException) {
            Log.e("FileCursor", "Error reading file content", e)
        }

        // A read failure still yields a row, with null in the content column.
        return null
    }
}
