package com.tornedor.web.appserver.render;

import com.tornedor.web.appserver.Result;

import javax.servlet.ServletContext;

/**
 * Factory of all renders used by the dispatcher and controllers; init receives the servlet context
 * before any render is requested.
 */
public interface RenderFactory {
	
	public void init(ServletContext servletContext);
	
	/**
	 * 异常展示
	 * @param errorCode 异常状态码
	 * @return
	 */
	Render getErrorRender(int errorCode);
	
	/**
	 * 普通文本展示
	 * @param text
	 * @return
	 */
	Render getTextRender(String text);
	
	/**
	 * 有字符集的普通文本展示
	 * @param text
	 * @param charset
	 * @return
	 */
	Render getTextRender(String text, String charset);
	
	/**
	 * json展示
	 * @return
	 */
	Render getJsonRender();
	
	/**
	 * json展示
	 * @param result
	 * @return
	 */
	Render getJsonRender(Result result);
	
	/**
	 * 字符串展示
	 * @param str
	 * @return
	 */
	Render getStringRender(String str);
	
	/**
	 * 验证码图片展示
	 * @return
	 */
	Render getCaptchaRender();
	
	/**
	 * 验证码图片展示
	 * @param code
	 * @return
	 */
	Render getCaptchaRender(String code);
	
	/**
	 * 重定向
	 * @param url
	 * @return
	 */
	Render getRedirectRender(String url);
	
	/**
	 * 空渲染
	 * @return
	 */
	Render getNullRender();
}
