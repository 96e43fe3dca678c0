/*
 * Serializable holder for a reply's success flag, data string, message and status code, with plain
 * getters and setters.
 */
package com.garnofen.ecj.framework.http;

import java.io.Serializable;

public class HttpResponse implements Serializable
{
	/**
	 * A fixed version ID lets previously serialized instances keep deserializing after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = -1334485101032541334L;
	private boolean isOk;
	private String Data;
	// 消息
	private String Msg;
	// 状态码
	private int Code;

	public boolean isOk()
	{
		return isOk;
	}

	public void setOk(boolean isOk)
	{
		this.isOk = isOk;
	}

	public String getData()
	{
		return Data;
	}

	public void setData(String data)
	{
		Data = data;
	}

	public String getMsg()
	{
		return Msg;
	}

	public void setMsg(String msg)
	{
		Msg = msg;
	}

	public int getCode()
	{
		return Code;
	}

	public void setCode(int code)
	{
		Code = code;
	}

	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}
}
