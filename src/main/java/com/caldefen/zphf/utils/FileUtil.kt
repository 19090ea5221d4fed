/*
 * Hands the file at a path to other apps through a content URI from this package's FileProvider,
 * whose authority is the package name plus ".fileprovider". openFileByPath starts a viewer and
 * shareFile a send chooser; both add a read grant for that URI.
 */
package com.caldefen.zphf.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.caldefen.zphf.bean.FileInfo
import java.io.File

object FileUtil {
    fun getFileInfoFromFile(file: File): FileInfo = FileInfo(file.name, file.path)

    fun openFileByPath(context: Context, path: String) {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri(context, path), mimeType(path))
        context.startActivity(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun shareFile(context: Context, path: String) {
        val intent = Intent(Intent.ACTION_SEND).setType(mimeType(path)).putExtra(Intent.EXTRA_STREAM, uri(context, path))
        context.startActivity(Intent.createChooser(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "分享"))
    }

    private fun uri(context: Context, path: String): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))

    private fun mimeType(path: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension.lowercase()) ?: "*/*"
}
