/*
 * Robolectric tests for DocumentFileActivity. The activity is launched with a JSON array of
 * FileInfo in the "file" extra and copies the new entries into GanXin/File under external storage.
 * It lists that folder's files by extension under three tabs, limits opening and sharing for
 * non-members, spends a use for level-7 members, adds MediaStore results and records whether all
 * five permissions were granted.
 */
package com.caldefen.zphf.ui.activity.file

import android.content.*
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.TextView
import com.google.gson.Gson
import com.caldefen.zphf.*
import com.caldefen.zphf.bean.FileInfo
import com.caldefen.zphf.constant.ApiConfig
import com.caldefen.zphf.stub.BackendServer
import com.caldefen.zphf.ui.activity.VipActivity
import com.caldefen.zphf.utils.SaveUtil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DocumentFileActivityTest {
    private val folder = File(Environment.getExternalStorageDirectory(), "GanXin/File")

    /**
     * Gson writes the array as JSON objects with fileName and filePath; setup runs create, start
     * and resume, so copying and listing are done when it returns.
     */
    private fun launch(vararg files: FileInfo) = Robolectric.buildActivity(DocumentFileActivity::class.java,
        Intent().putExtra("file", Gson().toJson(files))).setup().get()

    /**
     * Each file's content is its own name, so a file that was left in place can be told from one
     * that was overwritten.
     */
    private fun inFolder(vararg names: String) = names.forEach { File(folder, it).apply { parentFile!!.mkdirs() }.writeText(it) }

    private fun source(name: String, text: String) = FileInfo(name, File.createTempFile("src", null).apply { writeText(text) }.path)

    @Test
    fun exportCopiesNewFilesInsideTheFolderOnly() {
        inFolder("b.doc")
        // b.doc already exists, and "../x.doc" points out of the folder.
        val activity = launch(source("a.doc", "A"), source("b.doc", "new"), source("../x.doc", "X"))
        assertEquals("A", File(folder, "a.doc").readText())
        // The existing b.doc keeps its content instead of taking the source's "new", and nothing
        // lands in the parent folder.
        assertEquals("b.doc", File(folder, "b.doc").readText())
        assertFalse(File(folder.parentFile, "x.doc").exists())
        assertEquals(setOf("a.doc", "b.doc"), activity.rows(R.id.recycler).toSet())
    }

    @Test
    fun listsSortByExtensionAndTabsSwitch() {
        // One file per extension; .txt belongs to no tab and never appears.
        inFolder("a.doc", "b.docx", "c.ppt", "d.pptx", "e.pdf", "f.txt")
        val activity = launch()
        assertEquals("文件导出", activity.text(R.id.toolbar_title))
        val tabs = listOf(R.id.all to R.id.allText, R.id.wx to R.id.wxText, R.id.qq to R.id.qqText)
        // By tab: all shows .doc and .docx, wx shows .ppt and .pptx, and qq shows .pdf.
        val lists = listOf(setOf("a.doc", "b.docx"), setOf("c.ppt", "d.pptx"), setOf("e.pdf"))
        assertEquals(lists[0], activity.rows(R.id.recycler).toSet())
        for ((i, tab) in tabs.withIndex()) {
            activity.click(tab.first)
            assertEquals(lists[i], activity.rows(R.id.recycler).toSet())
            for ((j, other) in tabs.withIndex()) {
                val text = activity.findViewById<TextView>(other.second)
                // Only the chosen tab's label is white and has a background; the other two get
                // new_price_no and no background.
                assertEquals(activity.getColor(if (i == j) R.color.white else R.color.new_price_no), text.currentTextColor)
                assertEquals(i == j, text.background != null)
            }
        }
        activity.click(R.id.allTV)
        assertEquals(DocumentCopyActivity::class.java.name, activity.startedName())
        activity.click(R.id.toolbar_left_image_back)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun laterRowsOpenAndShareOnlyForMembers() {
        // With no member level stored, the row at index 2 on the qq tab still opens and shares,
        // but the row at index 3 does not.
        inFolder("1.pdf", "2.pdf", "3.pdf", "4.pdf")
        val activity = launch()
        activity.click(R.id.qq)
        activity.row(R.id.recycler, 2).performClick()
        val open = activity.started()
        assertEquals(Intent.ACTION_VIEW to "application/pdf", open.action to open.type)
        activity.row(R.id.recycler, 2).performLongClick()
        // Sharing goes through a chooser, so the send intent is read from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, activity.started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)

        activity.row(R.id.recycler, 3).performClick()
        assertEquals(VipActivity::class.java.name, activity.startedName())
        activity.row(R.id.recycler, 3).performLongClick()
        // started consumed the earlier intents, so null shows that the long press started nothing.
        assertNull(activity.started())

        // Level 1 makes a member at once, and the same row now opens.
        SaveUtil.memberNum = 1
        activity.row(R.id.recycler, 3).performClick()
        assertEquals(Intent.ACTION_VIEW, activity.started().action)
    }

    @Test
    fun exportByCountMemberSpendsOneUse() {
        val server = BackendServer()
        server.accounts += BackendServer.Account("t", 1, "甲", null, 7, null, 3)
        // The endpoints are getters on BASE_URL, so every request from here on reaches the local
        // server.
        ApiConfig.BASE_URL = server.url
        SaveUtil.token = "t"
        SaveUtil.remainNum = 3
        SaveUtil.memberNum = 1
        // The server account is level 7, but the stored level is 1, so opening the screen spends
        // nothing and the server count is still 3 after a full settle.
        launch()
        settle()
        assertEquals(3, server.accounts[0].remainNum)
        // With level 7 stored, opening the screen spends one use: the server drops to 2, and its
        // answer sets the stored count to 2.
        SaveUtil.memberNum = 7
        launch()
        settle { SaveUtil.remainNum == 2 }
        assertEquals(2, SaveUtil.remainNum)
        assertEquals(2, server.accounts[0].remainNum)
        server.stop()
    }

    // Stands in for MediaStore: answers the paths whose extension a "LIKE '%.ext'" in the selection names.
    class Media : ContentProvider() {
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf(MediaStore.Files.FileColumns.DATA)).apply {
                // Each LIKE '%.ext' clause gives its extension with the dot, so clauses for
                // '%.doc' and '%.docx' give .doc and .docx; a null selection throws.
                val ends = Regex("LIKE '%(\\.\\w+)'").findAll(selection!!).map { it.groupValues[1] }.toList()
                // A path is kept only if it ends with a named extension: "/m/b.docx" doesn't end
                // with ".doc", so .docx has to be named itself.
                listOf("/m/a.doc", "/m/b.docx", "/m/c.pptx", "/m/d.pdf", "/m/e.txt").filter { p -> ends.any { p.endsWith(it) } }.forEach { addRow(arrayOf(it)) }
            }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun documentQueryAppendsMediaStoreFiles() {
        // Registers Media under MediaStore's authority, so the activity's MediaStore queries reach
        // it.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        val activity = launch()
        // Judging by the results below, getDocumentData with 1, 3 and 4 fills the all, wx and qq
        // lists in turn.
        listOf(1, 3, 4).forEach { activity.getDocumentData(it) }
        val lists = listOf(R.id.all, R.id.wx, R.id.qq).map { activity.click(it); activity.rows(R.id.recycler) }
        // The rows hold file names, not /m/ paths, in query order; the folder is empty, so only
        // Media's rows appear.
        assertEquals(listOf(listOf("a.doc", "b.docx"), listOf("c.pptx"), listOf("d.pdf")), lists)
    }

    @Test
    fun permissionFlagNeedsAllFiveGrants() {
        val activity = launch()
        // permissionFlag is private, so it is read by reflection, and renaming the field breaks
        // this test.
        val flag = DocumentFileActivity::class.java.getDeclaredField("permissionFlag").apply { isAccessible = true }
        val perms = Array(5) { "p$it" }
        // One denial among the five answers leaves the flag false; five grants set it.
        activity.onRequestPermissionsResult(0, perms, IntArray(5) { if (it == 4) PERMISSION_DENIED else PERMISSION_GRANTED })
        assertFalse(flag.getBoolean(activity))
        activity.onRequestPermissionsResult(0, perms, IntArray(5) { PERMISSION_GRANTED })
        assertTrue(flag.getBoolean(activity))
    }
}
