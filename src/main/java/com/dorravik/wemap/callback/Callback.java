/*
 * Parses each successful response body as a JSON object, keeps it in root and derives isSuccess
 * and message from it. Request failures are only logged under tag.
 */
package com.dorravik.wemap.callback;

import com.dorravik.wemap.tools.LogUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 接口回调：解析返回的JSON。root为整个返回对象，errcode为0时成功，errmsg为失败提示。
 */
public class Callback extends AjaxCallBack<String> {

	public String tag;
	public boolean isSuccess = false;
	public JsonObject root;
	public String message;

	public Callback(String tag) {
		this.tag = tag;
	}

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);
		try {
			root = JsonParser.parseString(t).getAsJsonObject();
			JsonElement code = root.get("errcode");
			// A missing errcode gives false, and a non-numeric one throws into the catch below.
			// For example, {"errcode":0} gives true.
			isSuccess = code != null && code.getAsInt() == 0;
			JsonElement msg = root.get("errmsg");
			message = msg == null || msg.isJsonNull() ? null : msg.getAsString();
		} catch (RuntimeException e) {
			LogUtil.e(tag, "bad json : " + t);
			isSuccess = false;
			message = null;
		}
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		LogUtil.e(tag, "request failed " + errorNo + " : " + strMsg);
	}
}
