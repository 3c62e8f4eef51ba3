/*
 * Abstract base for network helpers: it keeps the context, builds the request parameter list, and
 * reads the status and msg fields of a JSON reply into a ProtocolHead.
 */
package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Logger;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 基础网络通信类
 */
public abstract class BaseNet {
	private static final String PARAM_STATUS = "status";
	private static final String PARAM_MSG    = "msg";

	protected Context mContext = null;

	public BaseNet(Context context) {
		mContext = context;
	}

	/** 请求基础参数(返回空列表) */
	protected ArrayList<BasicNameValuePair> getBasicParams() {
		return getBasicParams(null);
	}

	/** 请求基础参数 */
	protected ArrayList<BasicNameValuePair> getBasicParams(String params) {
		// The argument is not read; each call returns a new empty list for callers to append to.
		ArrayList<BasicNameValuePair> param_list = new ArrayList<BasicNameValuePair>();

		return param_list;
	}

	/** 解析网络协议头 */
	protected ProtocolHead parseProtocolHead(JSONObject jso) {
		// Missing keys leave the ProtocolHead defaults. A null object or a non-integer status
		// throws inside the try, is logged, and makes the method return null, so callers must
		// check for null.
		try {
			ProtocolHead head = new ProtocolHead();
			if (jso.has(PARAM_STATUS)) {
				head.status = jso.getInt(PARAM_STATUS);
			}
			if (jso.has(PARAM_MSG)) {
				head.msg = jso.getString(PARAM_MSG);
			}
			return head;
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return null;
	}
}
