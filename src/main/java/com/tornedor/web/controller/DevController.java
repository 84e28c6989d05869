/*
 * Development endpoints under "/dev" whose bodies all do the same thing: read r1 and r2 through
 * getString, print them to standard output and render Result.success() as JSON. They differ in
 * their annotations, which ActionDispatcher uses to check the HTTP method, required headers and
 * required request parameters before a body runs, and which also declare response properties,
 * sheets and error codes. The bodies themselves never fill the declared properties p1 to p3 or the
 * sheet.
 */
package com.tornedor.web.controller;

import com.tornedor.web.appserver.AbstractController;
import com.tornedor.web.appserver.Result;
import com.tornedor.web.appserver.annotation.Controller;
import com.tornedor.web.appserver.annotation.ParamType;
import com.tornedor.web.appserver.annotation.Parameter;
import com.tornedor.web.appserver.annotation.PropType;
import com.tornedor.web.appserver.annotation.Property;
import com.tornedor.web.appserver.annotation.RequestMapping;
import com.tornedor.web.appserver.annotation.RequestMethod;
import com.tornedor.web.appserver.annotation.Sheet;

/**
 * The "/dev" value is joined with each mapping value to form the statistics key, so echo1 is
 * counted under "/dev/echo1".
 */
@Controller(value = "/dev", desc = "开发")
public class DevController extends AbstractController {

	/**
	 * Accepts any HTTP method and is the only endpoint here that requires a header: a request
	 * carrying r1 and r2 but no token header gets a 400 naming token, since headers are checked
	 * before request parameters.
	 */
	@RequestMapping(value = "/echo1", desc = "开发接口1", method = RequestMethod.ALL, header = { @Parameter(name = "token", desc = "令牌", type = ParamType.STRING, required = true) }, request = {
			@Parameter(name = "r1", desc = "参数1", type = ParamType.STRING, required = true), @Parameter(name = "r2", desc = "参数2", type = ParamType.STRING, required = true) }, response = {
			@Property(name = "p1", desc = "结果1", type = PropType.STRING),
			@Property(name = "p2", desc = "结果2", type = PropType.STRING),
			@Property(name = "p3", desc = "结果3", type = PropType.STRING), @Property(name = "sheet", desc = "结果4", type = PropType.OBJECT, sheet = "sheet") }, sheets = {
			@Sheet(name = "sheet", props = { @Property(name = "p1", desc = "结果1", type = PropType.STRING), @Property(name = "p2", desc = "结果2", type = PropType.STRING),
					@Property(name = "p3", desc = "结果3", type = PropType.STRING) }) }, errors = { @com.tornedor.web.appserver.annotation.Error(code = "404", cause = "资源未找到") })
	public void echo1() {
		// r1 and r2 are required, so a non-preflight request without them is rejected before this
		// line; an OPTIONS preflight skips that check, so reaching this line does not guarantee
		// them then.
		String r1 = this.getString("r1");
		String r2 = this.getString("r2");
		// Values go to standard output, not to the logger.
		System.out.println(r1);
		System.out.println(r2);
		// The response does not depend on r1 or r2.
		this.renderJson(Result.success());
	}

	/**
	 * GET only: a POST gets a 400 whose message names GET; unlike echo1, no header is needed.
	 */
	@RequestMapping(value = "/echo2", desc = "开发接口2", method = RequestMethod.GET, request = {
			@Parameter(name = "r1", desc = "参数1", type = ParamType.STRING, required = true), @Parameter(name = "r2", desc = "参数2", type = ParamType.STRING, required = true) }, response = {
			@Property(name = "p1", desc = "结果1", type = PropType.STRING),
			@Property(name = "p2", desc = "结果2", type = PropType.STRING),
			@Property(name = "p3", desc = "结果3", type = PropType.STRING), @Property(name = "sheet", desc = "结果4", type = PropType.OBJECT, sheet = "sheet") }, sheets = {
			@Sheet(name = "sheet", props = { @Property(name = "p1", desc = "结果1", type = PropType.STRING), @Property(name = "p2", desc = "结果2", type = PropType.STRING),
					@Property(name = "p3", desc = "结果3", type = PropType.STRING) }) }, errors = { @com.tornedor.web.appserver.annotation.Error(code = "404", cause = "资源未找到") })
	public void echo2() {
		String r1 = this.getString("r1");
		String r2 = this.getString("r2");
		System.out.println(r1);
		System.out.println(r2);
		this.renderJson(Result.success());
	}

	/**
	 * POST only, so a GET receives the 400 naming POST; its parameter, property and sheet
	 * declarations match echo2's.
	 */
	@RequestMapping(value = "/echo3", desc = "开发接口3", method = RequestMethod.POST, request = {
			@Parameter(name = "r1", desc = "参数1", type = ParamType.STRING, required = true), @Parameter(name = "r2", desc = "参数2", type = ParamType.STRING, required = true) }, response = {
			@Property(name = "p1", desc = "结果1", type = PropType.STRING),
			@Property(name = "p2", desc = "结果2", type = PropType.STRING),
			@Property(name = "p3", desc = "结果3", type = PropType.STRING), @Property(name = "sheet", desc = "结果4", type = PropType.OBJECT, sheet = "sheet") }, sheets = {
			@Sheet(name = "sheet", props = { @Property(name = "p1", desc = "结果1", type = PropType.STRING), @Property(name = "p2", desc = "结果2", type = PropType.STRING),
					@Property(name = "p3", desc = "结果3", type = PropType.STRING) }) }, errors = { @com.tornedor.web.appserver.annotation.Error(code = "404", cause = "资源未找到") })
	public void echo3() {
		String r1 = this.getString("r1");
		String r2 = this.getString("r2");
		System.out.println(r1);
		System.out.println(r2);
		// A POST that omits r1 or r2 never gets here; it receives a 400 naming the first missing
		// one in declaration order, r1 before r2.
		this.renderJson(Result.success());
	}

	/**
	 * Like echo1 in accepting any method, but with no header declared, so token is not required.
	 */
	@RequestMapping(value = "/echo4", desc = "开发接口4", method = RequestMethod.ALL, request = {
			@Parameter(name = "r1", desc = "参数1", type = ParamType.STRING, required = true), @Parameter(name = "r2", desc = "参数2", type = ParamType.STRING, required = true) }, response = {
			@Property(name = "p1", desc = "结果1", type = PropType.STRING),
			@Property(name = "p2", desc = "结果2", type = PropType.STRING),
			@Property(name = "p3", desc = "结果3", type = PropType.STRING), @Property(name = "sheet", desc = "结果4", type = PropType.OBJECT, sheet = "sheet") }, sheets = {
			@Sheet(name = "sheet", props = { @Property(name = "p1", desc = "结果1", type = PropType.STRING), @Property(name = "p2", desc = "结果2", type = PropType.STRING),
					@Property(name = "p3", desc = "结果3", type = PropType.STRING) }) }, errors = { @com.tornedor.web.appserver.annotation.Error(code = "404", cause = "资源未找到") })
	public void echo4() {
		// With no token check, only the r1 and r2 checks stand between a request and this body.
		String r1 = this.getString("r1");
		String r2 = this.getString("r2");
		System.out.println(r1);
		System.out.println(r2);
		this.renderJson(Result.success());
	}

	/**
	 * Its annotation matches echo2's apart from the path and description.
	 */
	@RequestMapping(value = "/echo5", desc = "开发接口5", method = RequestMethod.GET, request = {
			@Parameter(name = "r1", desc = "参数1", type = ParamType.STRING, required = true), @Parameter(name = "r2", desc = "参数2", type = ParamType.STRING, required = true) }, response = {
			@Property(name = "p1", desc = "结果1", type = PropType.STRING),
			@Property(name = "p2", desc = "结果2", type = PropType.STRING),
			@Property(name = "p3", desc = "结果3", type = PropType.STRING), @Property(name = "sheet", desc = "结果4", type = PropType.OBJECT, sheet = "sheet") }, sheets = {
			@Sheet(name = "sheet", props = { @Property(name = "p1", desc = "结果1", type = PropType.STRING), @Property(name = "p2", desc = "结果2", type = PropType.STRING),
					@Property(name = "p3", desc = "结果3", type = PropType.STRING) }) }, errors = { @com.tornedor.web.appserver.annotation.Error(code = "404", cause = "资源未找到") })
	public void echo5() {
		String r1 = this.getString("r1");
		String r2 = this.getString("r2");
		System.out.println(r1);
		System.out.println(r2);
		this.renderJson(Result.success());
	}

	/**
	 * The response property named "data" refers to the sheet "data", whose properties show the
	 * INTEGER, DECIMAL, DATE and STRING types.
	 */
	@RequestMapping(value = "/echo6", desc = "开发接口6", method = RequestMethod.GET, request = {
			@Parameter(name = "r1", desc = "参数1", type = ParamType.STRING, required = true), @Parameter(name = "r2", desc = "参数2", type = ParamType.STRING, required = true) }, response = {
			@Property(name = "p1", desc = "结果1", type = PropType.STRING),
			@Property(name = "p2", desc = "结果2", type = PropType.STRING),
			@Property(name = "p3", desc = "结果3", type = PropType.STRING), @Property(name = "data", desc = "结果4", type = PropType.OBJECT, sheet = "data") }, sheets = {
			@Sheet(name = "data", props = { @Property(name = "p1", desc = "结果1", type = PropType.INTEGER), @Property(name = "p2", desc = "结果2", type = PropType.DECIMAL),
					@Property(name = "p3", desc = "结果3", type = PropType.DATE), @Property(name = "p4", desc = "结果4", type = PropType.STRING) }) }, errors = { @com.tornedor.web.appserver.annotation.Error(code = "404", cause = "资源未找到") })
	public void echo6() {
		// The typed sheet properties are declarations only here: this body renders the same
		// Result.success() as the other endpoints.
		String r1 = this.getString("r1");
		String r2 = this.getString("r2");
		System.out.println(r1);
		System.out.println(r2);
		this.renderJson(Result.success());
	}

}
