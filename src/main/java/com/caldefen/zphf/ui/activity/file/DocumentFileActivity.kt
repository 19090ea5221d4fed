/*
 * Shows Word, PowerPoint and PDF files kept in an export folder on external storage, sorted into
 * three lists by file-name suffix, with three tabs that swap which list the adapter shows. During
 * setup the intent's "file" extra, a JSON array of FileInfo, is parsed and each entry is copied
 * into that folder before the folder is scanned, so freshly passed files appear in the lists.
 * Opening or sharing a row is allowed for the first three rows, and beyond that only when
 * SaveUtil.getMember() is true. A MediaStore query method can fill the same lists, and a
 * permission callback records whether five requested permissions were all granted.
 */
package com.caldefen.zphf.ui.activity.file

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.caldefen.zphf.R
import com.caldefen.zphf.base.BaseActivity
import com.caldefen.zphf.bean.FileInfo
import com.caldefen.zphf.ui.activity.VipActivity
import com.caldefen.zphf.ui.adapter.ZipShowAdapter
import com.caldefen.zphf.utils.BooleanUtil
import com.caldefen.zphf.utils.FileUtil
import com.caldefen.zphf.utils.SaveUtil
import com.caldefen.zphf.utils.click
import kotlinx.android.synthetic.main.activity_document.*
import java.io.File

class DocumentFileActivity :BaseActivity(){
    override fun start() {

    }
    /**
     * The three suffix lists are only appended to, never cleared, by both initData and
     * getDocumentData.
     */
    private val wordData: ArrayList<FileInfo> = ArrayList()
    private val pptData: ArrayList<FileInfo> = ArrayList()
    private val pdfData: ArrayList<FileInfo> = ArrayList()
    private var fileData: ArrayList<FileInfo> = ArrayList()
    /**
     * setCopy writes into this folder and initData lists it afterwards, so both steps must use
     * this same path.
     */
    private var path = Environment.getExternalStorageDirectory().path + "/GanXin/File"
    override fun layoutId(): Int {
        return R.layout.activity_document
    }
    /**
     * Selected tab: 0 for the Word list, 1 for PowerPoint, 2 for PDF.
     */
    private var state = 0
    /**
     * Request code matched in onRequestPermissionsResult; it stays 0.
     */
    private var PERMISSION_STATUS = 0
    private var fileJson: String? = null

    private var mAdapter = ZipShowAdapter()

    override fun initData() {
        if (intent != null){
            fileJson = intent.getStringExtra("file")
            val type = object : TypeToken<ArrayList<FileInfo>>() {}.type
            fileData = Gson().fromJson(fileJson, type)
            // The copy runs before the folder scan below so that passed-in files are already on
            // disk when the lists are built.
            setCopy()
            // upRemainNum runs only when memberNum is exactly 7 and remainNum is positive: 7 and 1
            // runs it, while 7 and 0 or 6 and 5 do not.
            if (SaveUtil.memberNum == 7 && SaveUtil.remainNum > 0) {
                upRemainNum()
            }}

        // Suffix tests are case-sensitive, so a.DOCX or a.txt falls into no list and is skipped.
        val file = BooleanUtil.getFilesAllName(path)
        if (!file.isEmpty()) {
            for (name in file) {
                val info = FileUtil.getFileInfoFromFile(File(name))
                when {
                    info.fileName.endsWith(".doc") || info.fileName.endsWith(".docx") ->{
                        wordData.add(info)
                    }
                    info.fileName.endsWith(".ppt") || info.fileName.endsWith(".pptx") ->{
                        pptData.add(info)
                    }
                    info.fileName.endsWith(".pdf") ->{
                        pdfData.add(info)
                    }
                }
            }
        }
        // Starts on the Word list, which is the same list the "all" tab restores and that state 0
        // stands for.
        mAdapter.setList(wordData)
    }
    // Copies the passed-in files into the export folder unless they already exist there
    private fun setCopy() {
        for (info in fileData) {
            val path = path + File.separator + "/" + info.fileName
            val target = File(path)
            // Entries whose resolved target leaves the export folder are skipped rather than
            // copied.
            if (!isInExportFolder(target)) {
                continue
            }
            // Kotlin's copyTo without overwrite throws if the target exists, so the existence
            // check must come first.
            if (!BooleanUtil.isFileExitFile(path)) {
                File(info.filePath).copyTo(target)
            }
        }
    }

    /**
     * Compares canonical paths so that ".." and links are resolved first, and the trailing
     * separator keeps a sibling such as File2 from matching. For example, the name "../x.pdf"
     * resolves to the GanXin folder itself, which does not start with ".../GanXin/File/", so the
     * method returns false.
     */
    private fun isInExportFolder(target: File): Boolean {
        val base = File(path).canonicalPath + File.separator
        return target.canonicalPath.startsWith(base)
    }
    override fun initView() {
        setTop("文件导出")
        download.visibility = View.GONE
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.vip_back_icon))
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar_title.setTextColor(ContextCompat.getColor(this, R.color.black))
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = mAdapter

        // Hidden, but its click handler still opens DocumentCopyActivity.
        allTV.visibility = View.GONE
        allTV.click {
            val intent = Intent(this, DocumentCopyActivity::class.java)
            startActivity(intent)
        }
        // Each tab swaps the adapter's list and sets state. The chosen label gets white text and
        // the shape_login background, and the other two get new_price_no text and no background.
        all.click {
            mAdapter.setList(wordData)
            state = 0
            allText.setTextColor(ContextCompat.getColor(this, R.color.white))
            allText.background = ContextCompat.getDrawable(this, R.drawable.shape_login)

            wxText.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
            wxText.background = null

            qqText.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
            qqText.background = null
        }
        wx.click {
            mAdapter.setList(pptData)
            state = 1
            allText.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
            allText.background = null

            wxText.setTextColor(ContextCompat.getColor(this, R.color.white))
            wxText.background = ContextCompat.getDrawable(this, R.drawable.shape_login)

            qqText.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
            qqText.background = null        }
        qq.click {
            mAdapter.setList(pdfData)
            state = 2
            allText.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
            allText.background = null

            wxText.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
            wxText.background = null

            qqText.setTextColor(ContextCompat.getColor(this, R.color.white))
            qqText.background = ContextCompat.getDrawable(this, R.drawable.shape_login)      }

        mAdapter.setOnLayoutListener(object : ZipShowAdapter.OnLayoutListener {
            override fun onItemClick(pos: Int, item: FileInfo, str: String) {

                // Rows 0 to 2 open for everyone. From row 3 onward a non-member is sent to
                // VipActivity instead.
                if (pos < 3 || SaveUtil.getMember()){
                    FileUtil.openFileByPath(this@DocumentFileActivity,item.filePath)
                }else{
                    val intent = Intent(this@DocumentFileActivity, VipActivity::class.java)
                    startActivity(intent)
                }
            }
        })
        mAdapter.setLongItemClickListener(object :ZipShowAdapter.LongItemClickListener{
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                // Same gate as a tap, but a non-member long-pressing row 3 or later gets no
                // response at all.
                if (pos < 3 || SaveUtil.getMember()){
                    FileUtil.shareFile(this@DocumentFileActivity,item.filePath)
                }
            }

        })
    }


    /**
     * selectType 1, 3 and 4 pick the Word, PowerPoint and PDF suffix filters. With any other
     * value, rows are still read but none are added to a list.
     */
    fun getDocumentData(selectType: Int) {
        val fileProjection = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.DATA)

        var selection = ""
        when (selectType) {
            1 -> {
                selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx')"
            }

            3 -> {
                selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx')"
            }
            4 -> {
                selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf')"
            }
        }
        // Queries the external files collection. The !! below throws if the resolver returns no
        // cursor.
        val queryUri = MediaStore.Files.getContentUri("external")
        val cursor = contentResolver.query(
            queryUri,
            fileProjection,
            selection,
            null, null
        )
        val index = cursor!!.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
        while (cursor.moveToNext()) {
            val path = cursor.getString(index)
            val info = FileUtil.getFileInfoFromFile(File(path))
            // The same selectType that built the filter picks the target list, so each row lands
            // in the list matching its suffix.
            when (selectType) {
                1 -> {
                    wordData.add(info)
                }

                3 -> {
                    pptData.add(info)
                }
                4 -> {
                    pdfData.add(info)
                }

            }
        }
        cursor.close()
        getTAG()
        "getDocumentData: +++++++++++++++++${wordData.size}"
        getTAG()
        "getDocumentData: +++++++++++++++++${pptData.size}"
        getTAG()
        "getDocumentData: +++++++++++++++++${pdfData.size}"
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {
            // A grant counts only when the first five results are all PERMISSION_GRANTED.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[3] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                permissionFlag = true
            } else {
                getTAG()
            }
        }
    }


    /**
     * Becomes true only after a full grant in onRequestPermissionsResult and is never reset here.
     */
    private var permissionFlag = false

}
