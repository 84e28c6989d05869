package com.tornedor.web.appserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON answer of an action: errcode 0 is success, errmsg tells why otherwise, data holds the
 * values put with putData.
 */
public class Result {
	private int errcode;
	private String errmsg;
	/**
	 * LinkedHashMap keeps the data in the order of the putData calls.
	 */
	private Map<String, Object> data = new LinkedHashMap<>();

	private Result(int errcode, String errmsg) {
		this.errcode = errcode;
		this.errmsg = errmsg;
	}

	public static Result success() {
		return new Result(0, "成功");
	}

	public static Result error(int errcode, String errmsg) {
		return new Result(errcode, errmsg);
	}

	/**
	 * Returns this so calls can chain. A repeated key replaces the earlier value.
	 */
	public Result putData(String key, Object value) {
		data.put(key, value);
		return this;
	}

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public Map<String, Object> getData() {
		return data;
	}
}
