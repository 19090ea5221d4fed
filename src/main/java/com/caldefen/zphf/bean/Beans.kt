/*
 * Data holders for rows and server answers. Gson fills fields by name, so names such as remain_num
 * must match the JSON keys, and keys that are absent keep these defaults.
 */
package com.caldefen.zphf.bean

class FileInfo(var fileName: String, var filePath: String)

class PublicBean(var icon: Int, var content: String)

class UserEdit {
    var status = 0
}

class ChannelBean {
    var data: List<Data>? = null

    class Data {
        var isAudit = false
    }
}

class UserDetailBean {
    var data: Data? = null

    class Data {
        var id = 0
        var name: String? = null
        var avatar: String? = null
        var member_type = 0
        var member_time: String? = null
        var remain_num = 0
    }
}
