/*
 * A Render whose render method writes nothing to the response.
 */
package com.tornedor.web.appserver.render;

public class NullRender extends Render {

	@Override
	public void render() {

	}

}
