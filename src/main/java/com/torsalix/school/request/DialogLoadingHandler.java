/*
 * Wraps a request task's lifecycle with a loading dialog and error toasts. preDoing shows or
 * reuses a LoadingDialog when the task is valid and the inherited content is non-empty.
 * afterTaskDoing dismisses that dialog, and postError turns exceptions into toasts, letting
 * subclasses step in through customPostError.
 */
package com.torsalix.school.request;

import android.content.Context;

import cn.quanelia.base.exception.NetworkAvailableException;
import cn.quanelia.base.util.rest.DialogTaskHandler;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.school.custom.LoadingDialog;
import com.torsalix.school.util.CommonUtil;

import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;

public  class DialogLoadingHandler<T> extends DialogTaskHandler<T> {
	
	boolean isBackgroundMode=false;
	/**
	 * 不显示加载对话框
	 */
	public DialogLoadingHandler() {
		super("请求数据", null);
		isBackgroundMode=true;
	}
	/**
	 * 默认处理请求:请求数据，显示加载对话框
	 * @param text 加载对话框的显示文字
	 */
	public DialogLoadingHandler(String text) {
		super("请求数据", text);
	}

	LoadingDialog dialog;
	
	private Context getContext(){
		if(this.getTask().judgeTaskValid()){
			Context act = null;
			act = this.getTask().ctx.get();
			return act;
		}
		return null;
	};
	
	
	@Override
	public final void afterTaskDoing() {
		// 去除对话框
		if(this.getTask().judgeTaskValid()){
			Context act = this.getTask().ctx.get();
		}
		if(dialog!=null && dialog.isShowing())
			dialog.dismiss();
	}


	@Override
	public void postResult(ZWResult<T> result) {
		if(result.bodyObj==null){
			return;
		}
	}

	@Override
	public void preDoing() {
		// The dialog is created once and then reused, with only its message replaced on later
		// runs; when content is empty, nothing is shown.
		if (this.getTask().judgeTaskValid()) {

			Context act = null;

			act = this.getTask().ctx.get();

			if (StringUtils.isNotEmpty(content)) {
				if (dialog != null) {
					dialog.setMessage(content);
				} else {
					dialog = new LoadingDialog(act, content);
				}
				dialog.show();
			}
		}
	}

	/**
	 * A 503 shows one toast and returns without calling customPostError. Other HTTP statuses go to
	 * customPostError with the status; if it returns false, they end in the generic toast. Network
	 * failures and non-HTTP exceptions call customPostError with a null status and ignore its
	 * answer. After that, a ResourceAccessException gets the timeout toast.
	 */
	@Override
	public void postError(ZWResult<T> result, Exception e) {

		if (dialog != null) {
			dialog.dismiss();
		}

		if (e instanceof NetworkAvailableException) {
			CommonUtil.showToast(getContext(), "请确认网络是否连接?");
			customPostError(result, e,null);
			return;
		}
		HttpStatus status = null;
		if(e instanceof HttpStatusCodeException){
			status = ((HttpStatusCodeException)e).getStatusCode();
			String text = handleServerError(status);
			if (text != null) {
				CommonUtil.showToast(getContext(), "请求出错啦");
				return;
			}
			else{
				if(customPostError(result,e,status))
					return;
			}
		}
		else{
			customPostError(result, e,null);
		}
		if (e instanceof ResourceAccessException) {
			CommonUtil.showToast(getContext(), "请求超时，请稍候再试!");
			return;
		}
		CommonUtil.showToast(getContext(), "请求出错啦，请稍后再试!");
		e.printStackTrace();
	}
	
	/**
	 * 请重写此方法来实现自定义错误处理
	 */
	public boolean customPostError(ZWResult<T> result, Exception e,HttpStatus status){
		return false;
	}

	/**
	 * Only SERVICE_UNAVAILABLE yields text; any other status returns null, so a 404, for example,
	 * falls through to customPostError.
	 */
	private String handleServerError(HttpStatus status) {
		String retText = null;
		if (status == HttpStatus.SERVICE_UNAVAILABLE)
			retText = "无效的服务器地址!";
		return retText;
	}
}
