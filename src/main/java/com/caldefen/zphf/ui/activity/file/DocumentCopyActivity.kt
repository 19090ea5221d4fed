/*
 * A plain screen that only sets its toolbar title.
 */
package com.caldefen.zphf.ui.activity.file

import com.caldefen.zphf.ui.activity.PlainActivity

class DocumentCopyActivity : PlainActivity("文件导入")
