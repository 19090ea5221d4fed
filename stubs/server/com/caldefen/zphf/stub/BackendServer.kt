// Stand-in for the app's backend server, which can't be had here: a small HTTP server on a free local
// port that keeps accounts and channels in memory, as seeded by whoever starts it, and answers the
// app's calls from that state. Started by the tests and the README's start.
package com.caldefen.zphf.stub

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress

class BackendServer {
    class Account(val token: String, val id: Int, var name: String, val avatar: String?, val memberType: Int,
                  val memberTime: String?, var remainNum: Int)

    class Channel(val appId: Int, val code: String, val audit: Boolean)

    val accounts = mutableListOf<Account>()
    val channels = mutableListOf<Channel>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url get() = "http://${server.address.hostString}:${server.address.port}/"

    init {
        route("user/detail") { req, account ->
            account?.let {
                status(1).put("data", JSONObject().put("id", it.id).put("name", it.name).put("avatar", it.avatar)
                    .put("member_type", it.memberType).put("member_time", it.memberTime).put("remain_num", it.remainNum))
            } ?: status(0)
        }
        route("channel") { req, _ ->
            val found = channels.filter { it.appId == req.optInt("app_id") && it.code == req.optString("code") }
            status(1).put("data", JSONArray(found.map { JSONObject().put("isAudit", it.audit) }))
        }
        route("user/logout") { req, account ->
            if (account != null && account.id == req.optInt("id", -1)) status(1).also { accounts.remove(account) } else status(0)
        }
        route("user/edit") { req, account ->
            account?.let { it.name = req.getString("name"); status(1) } ?: status(0)
        }
        route("user/remain") { _, account ->
            if (account == null || account.remainNum <= 0) status(0)
            else status(1).put("data", JSONObject().put("remain_num", --account.remainNum))
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun status(status: Int) = JSONObject().put("status", status)

    private fun route(path: String, answer: (JSONObject, Account?) -> JSONObject) {
        server.createContext("/$path") { exchange ->
            val req = JSONObject(exchange.requestBody.readBytes().decodeToString())
            val body = synchronized(this) {
                answer(req, accounts.find { it.token == req.optString("token", "") })
            }.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }
}
