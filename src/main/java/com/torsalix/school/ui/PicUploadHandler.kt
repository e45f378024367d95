/*
 * Handles the answer to the picture upload started by LeaveSubmitClick. It always dismisses the
 * loading dialog first. On success it stores the returned URLs in reqInfo.pic and submits the
 * leave; on failure it enables the submit button again and shows a toast.
 */
package com.torsalix.school.ui

import com.alibaba.fastjson.JSON
import com.loopj.android.http.AsyncHttpResponseHandler
import com.torsalix.school.custom.LoadingDialog
import com.torsalix.school.entity.ResponseUpload
import org.apache.http.Header
import org.jetbrains.anko.enabled
import org.jetbrains.anko.toast

/**
 * Answer of the leave form's picture upload (LeaveSubmitClick): the pictures' URLs, in the order
 * pic0, pic1, …, go into the leave, which is then submitted; after a failed upload the button works again.
 */
class PicUploadHandler(private val click: LeaveSubmitClick, private val loading: LoadingDialog) : AsyncHttpResponseHandler() {

    override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
        loading.dismiss()
        // responseBody!! throws if the body is null; the bytes are decoded as UTF-8 and parsed
        // into ResponseUpload.
        val upload = JSON.parseObject(String(responseBody!!), ResponseUpload::class.java)
        // Reads the keys pic0 to pic(size-1) in order and drops any that are missing: {pic0: u0,
        // pic1: u1} gives "u0,u1".
        click.activity.reqInfo.pic = (0 until upload.data.size).mapNotNull { upload.data["pic$it"] }.joinToString(",")
        click.activity.addLeaveSubmit()
    }

    override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {
        loading.dismiss()
        // Without this the button would stay disabled after a failed upload.
        click.textView.enabled = true
        click.activity.toast("图片上传失败")
    }
}
