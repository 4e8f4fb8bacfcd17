/*
 * Stand-in for the SDK server (used by the tests and the example): a plain HTTP server on 127.0.0.1 at
 * a free port. It serves the plugin files of the folder it is given (404 for a file it lacks) and takes
 * role reports (POST role/report): it keeps each one and answers in ApiResponse's JSON, code 1305 when
 * the report says the game runs on an emulator (not supported), else 0.
 */
package com.valmelor.sdk.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class SdkServer(files: File) {

    val reports = CopyOnWriteArrayList<Map<String, String>>()
    val answers = CopyOnWriteArrayList<String>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val baseUrl get() = "http://127.0.0.1:${http.address.port}/"

    init {
        http.createContext("/role/report") { ex ->
            val report = ex.requestBody.reader().readText().split('&').associate {
                val (key, value) = it.split('=', limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") }
                key to value
            }
            reports += report
            val answer = if (report["emulator"] == "1") {
                """{"code":1305,"message":"running on an emulator is not supported"}"""
            } else {
                """{"code":0,"message":"ok"}"""
            }
            reply(ex, 200, answer.toByteArray())
            answers += answer
        }
        http.createContext("/") { ex ->
            val file = File(files, ex.requestURI.path.substringAfterLast('/'))
            if (file.isFile) reply(ex, 200, file.readBytes()) else reply(ex, 404, ByteArray(0))
        }
        http.start()
    }

    private fun reply(ex: HttpExchange, code: Int, body: ByteArray) {
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    fun stop() = http.stop(0)
}
