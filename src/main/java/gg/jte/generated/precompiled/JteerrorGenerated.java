/*
 * Renders the error page by handing the shared layout a body closure that prints the translated
 * error title and, when a message is given, a danger alert holding that message. The layout
 * receives an empty token and null session, user and logout URL, so its header shows the
 * application name and no user block.
 */
package gg.jte.generated.precompiled;

import com.nimbusds.login.web.Messages;

import gg.jte.html.HtmlContent;
import gg.jte.html.HtmlInterceptor;
import gg.jte.html.HtmlTemplateOutput;

import java.util.Map;

public final class JteerrorGenerated {
	public static final String JTE_NAME = "error.jte";
	public static final int[] JTE_LINE_INFO = {0,0,2,2,2,2,2,9,9,10,10,13,13,13,14,14,16,16,16,18,18,21,21,21,22,22,22,2,3,4,5,6,7,7,7,7};
	/**
	 * A null errorMessage skips the alert, so only the heading is written; msg must be non-null
	 * because the page title is looked up before anything else.
	 */
	public static void render(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Messages msg, String errorMessage, String contextPath, String imagesPath, String stylesPath, String scriptsPath) {
		jteOutput.writeContent("\n");
		// The anonymous body runs only when the layout reaches its main container, after the head
		// and header. It writes through the output handed to writeTo, which shadows the outer
		// jteOutput parameter.
		JtelayoutGenerated.render(jteOutput, jteHtmlInterceptor, msg.get("error.title"), msg, new HtmlContent() {
			@Override
			public void writeTo(HtmlTemplateOutput jteOutput) {
				jteOutput.writeContent("\n\t<div class=\"row mt-5\">\n\t\t<div class=\"col-md-12 text-center\">\n\t\t\t<h1>");
				jteOutput.setContext("h1", null);
				jteOutput.writeUserContent(msg.get("error.title"));
				jteOutput.writeContent("</h1>\n\t\t\t");
				if (errorMessage != null) {
					jteOutput.writeContent("\n\t\t\t\t<div class=\"mt-4\">\n\t\t\t\t\t<div class=\"alert alert-danger\"><h4>");
					jteOutput.setContext("h4", null);
					jteOutput.writeUserContent(errorMessage);
					jteOutput.writeContent("</h4></div>\n\t\t\t\t</div>\n\t\t\t");
				}
				jteOutput.writeContent("\n\t\t</div>\n\t</div>\n");
			}
		}, contextPath, imagesPath, stylesPath, scriptsPath, "", null, null, null);
		jteOutput.writeContent("\n");
	}
	/**
	 * Unpacks a parameter map by key, and only errorMessage has an explicit default. A value of
	 * the wrong type throws ClassCastException at its cast.
	 */
	public static void renderMap(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Map<String, Object> params) {
		render(jteOutput, jteHtmlInterceptor, (Messages)params.get("msg"), (String)params.getOrDefault("errorMessage", null), (String)params.get("contextPath"), (String)params.get("imagesPath"), (String)params.get("stylesPath"), (String)params.get("scriptsPath"));
	}
}
