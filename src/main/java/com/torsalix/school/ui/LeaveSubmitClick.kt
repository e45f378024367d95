/*
 * Handles the leave form's submit click. It disables the button, checks the start and end times
 * and the leave type on LeaveRegActivity, and then either calls addLeaveSubmit at once or first
 * posts the chosen pictures as a multipart upload. In the upload path, PicUploadHandler receives
 * this object and reads its activity and textView. It writes the returned URLs into reqInfo.pic
 * and then calls addLeaveSubmit, so the submission happens only after the upload answers.
 */
package com.torsalix.school.ui

import android.view.View
import android.widget.TextView
import com.torsalix.school.request.ApiEndpoints
import com.torsalix.school.custom.LoadingDialog
import com.torsalix.school.util.CommonUtil
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.RequestParams
import org.jetbrains.anko.enabled
import org.jetbrains.anko.toast
import java.io.File

/**
 * Click handler for the leave form. It checks the times and the type, then either uploads pictures
 * or submits.
 */
class LeaveSubmitClick internal constructor(internal val textView: TextView, internal val activity: LeaveRegActivity, private val labelColor: Int)
    : (View?) -> Unit {
    override fun invoke(view: View?) {
        // Disabling the button first keeps a second tap from starting another upload or submission
        // while this one runs; PicUploadHandler.onFailure enables it again.
        textView.enabled = false
        // Only a start strictly after the end is rejected, so equal times pass. The !! throws if
        // startTime is null.
        if (activity.startTime!!.after(activity.endTime)){
            activity.toast("开始时间必须早于结束时间")
            return
        }
        // A null type gives false and is not rejected here; only an empty type stops submission.
        if(activity.reqInfo.illname?.isEmpty() ?:false){
            activity.toast("请选择请假类型")
            return
        }
        // Pictures are uploaded first; without pictures the request is submitted directly
        if(activity.pics.isNotEmpty()){
            // Each entry of the decoded list is used as a file path below.
            val list= CommonUtil.decodeBigImage(activity.pics)
            val params= RequestParams()
            // Files are sent as pic0, pic1, … in the order of the decoded list.
            for ((index, obj) in list.withIndex()) {
                // Example: two pictures are sent as the parts pic0 and pic1.
                params.put("pic$index", File(obj))
            }
            val client= com.loopj.android.http.AsyncHttpClient()
            val loading= LoadingDialog(activity,"正在上传图片")
            loading.show()
            // Submission is left to the handler; this branch does not call addLeaveSubmit() itself.
            client.post(ApiEndpoints.getUrl(ApiEndpoints.uploadImage),params,PicUploadHandler(this,loading))
        }else{
            activity.addLeaveSubmit()
        }
    }
}
