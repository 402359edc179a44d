/*
 * Renders the logout confirmation page by handing an anonymous HtmlContent body to
 * JtelayoutGenerated.render, which writes the surrounding layout and calls the body's writeTo. The
 * body writes one iframe per front-channel logout URL, then a heading, then either a delayed
 * redirect with a link or a close-window hint. renderMap unpacks a parameter map and forwards it
 * to render.
 */
package gg.jte.generated.precompiled;

import com.nimbusds.login.web.Messages;

import gg.jte.html.HtmlContent;
import gg.jte.html.HtmlInterceptor;
import gg.jte.html.HtmlTemplateOutput;
import gg.jte.runtime.TemplateUtils;

import java.util.List;
import java.util.Map;

/**
 * Needed for the raw List cast in renderMap.
 */
@SuppressWarnings("unchecked")
public final class JtelogoutEndGenerated {
	public static final String JTE_NAME = "logoutEnd.jte";
	public static final int[] JTE_LINE_INFO = {0,0,1,3,3,3,3,3,12,12,13,13,14,14,15,15,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,16,17,17,18,18,22,22,23,23,23,24,24,25,25,25,26,26,28,28,29,29,29,29,31,31,31,31,31,31,31,31,31,31,31,31,33,33,34,34,34,35,35,38,38,38,39,39,39,3,4,5,6,7,8,9,10,10,10,10};
	public static void render(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Messages msg, boolean sessionClosed, String redirectUrl, List<String> frontChannelLogoutUrls, String contextPath, String imagesPath, String stylesPath, String scriptsPath) {
		jteOutput.writeContent("\n");
		// The page title comes from the "logout.title" message, and the path arguments are passed
		// through unchanged to the layout.
		gg.jte.generated.precompiled.JtelayoutGenerated.render(jteOutput, jteHtmlInterceptor, msg.get("logout.title"), msg, new HtmlContent() {
			public void writeTo(HtmlTemplateOutput jteOutput) {
				jteOutput.writeContent("\n\t");
				// A null list skips the iframe block entirely, while an empty list writes only
				// whitespace.
				if (frontChannelLogoutUrls != null) {
					jteOutput.writeContent("\n\t\t");
					for (String frontChannelLogoutUrl : frontChannelLogoutUrls) {
						jteOutput.writeContent("\n\t\t\t<iframe");
						var src = frontChannelLogoutUrl;
						// The src attribute is written only when isAttributeRendered accepts the
						// value; otherwise the iframe is written without a src.
						if (TemplateUtils.isAttributeRendered(src)) {
							jteOutput.writeContent(" src=\"");
							// Setting the element and attribute context before writeUserContent
							// lets the output escape the value for that position. Clearing the
							// attribute afterwards returns to element context.
							jteOutput.setContext("iframe", "src");
							jteOutput.writeUserContent(src);
							jteOutput.setContext("iframe", null);
							jteOutput.writeContent("\"");
						}
						// The same notification message is fetched again on each pass through the
						// loop.
						var notificationTitle = msg.get("logout.notification");
						if (TemplateUtils.isAttributeRendered(notificationTitle)) {
							jteOutput.writeContent(" title=\"");
							jteOutput.setContext("iframe", "title");
							jteOutput.writeUserContent(notificationTitle);
							jteOutput.setContext("iframe", null);
							jteOutput.writeContent("\"");
						}
						jteOutput.writeContent(" class=\"logout-iframe\"></iframe>\n\t\t");
					}
					jteOutput.writeContent("\n\t");
				}
				jteOutput.writeContent("\n\t<div class=\"login-page logout-page\">\n\t\t<div class=\"login-panel text-center\">\n\t\t\t<h1 class=\"h3\">\n\t\t\t\t");
				// A closed session shows "logout.success"; otherwise the "logout.rpOnly" message
				// is shown.
				if (sessionClosed) {
					jteOutput.writeContent("\n\t\t\t\t\t");
					jteOutput.setContext("h1", null);
					jteOutput.writeUserContent(msg.get("logout.success"));
					jteOutput.writeContent("\n\t\t\t\t");
				} else {
					jteOutput.writeContent("\n\t\t\t\t\t");
					jteOutput.setContext("h1", null);
					jteOutput.writeUserContent(msg.get("logout.rpOnly"));
					jteOutput.writeContent("\n\t\t\t\t");
				}
				jteOutput.writeContent("\n\t\t\t</h1>\n\t\t\t");
				if (redirectUrl != null) {
					// The browser follows redirectUrl after 3 seconds, and the same URL is also
					// shown as a clickable link as a fallback.
					jteOutput.writeContent("\n\t\t\t\t<meta http-equiv=\"refresh\" content=\"3;url=");
					jteOutput.setContext("meta", "content");
					jteOutput.writeUserContent(redirectUrl);
					jteOutput.setContext("meta", null);
					jteOutput.writeContent("\">\n\t\t\t\t<span class=\"form-text login-hint\">\n\t\t\t\t\t<a");
					var redirectUrlValue = redirectUrl;
					// A null redirectUrl cannot reach this point, but a value that
					// isAttributeRendered rejects leaves the anchor without an href.
					if (TemplateUtils.isAttributeRendered(redirectUrlValue)) {
						jteOutput.writeContent(" href=\"");
						jteOutput.setContext("a", "href");
						jteOutput.writeUserContent(redirectUrlValue);
						jteOutput.setContext("a", null);
						jteOutput.writeContent("\"");
					}
					jteOutput.writeContent(">");
					jteOutput.setContext("a", null);
					jteOutput.writeUserContent(redirectUrl);
					jteOutput.writeContent("</a>\n\t\t\t\t</span>\n\t\t\t");
				} else {
					jteOutput.writeContent("\n\t\t\t\t<span class=\"form-text login-hint\">");
					jteOutput.setContext("span", null);
					jteOutput.writeUserContent(msg.get("logout.closeWindow"));
					jteOutput.writeContent("</span>\n\t\t\t");
				}
				jteOutput.writeContent("\n\t\t</div>\n\t</div>\n");
			}
		}, contextPath, imagesPath, stylesPath, scriptsPath, "", null, null, null);
		jteOutput.writeContent("\n");
	}
	public static void renderMap(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Map<String, Object> params) {
		// A missing sessionClosed defaults to false and a missing redirectUrl to null, while other
		// absent keys become null. A missing msg fails once render calls msg.get, and a value of
		// the wrong type fails at its cast.
		render(jteOutput, jteHtmlInterceptor, (Messages)params.get("msg"), (Boolean)params.getOrDefault("sessionClosed", false), (String)params.getOrDefault("redirectUrl", null), (List)params.get("frontChannelLogoutUrls"), (String)params.get("contextPath"), (String)params.get("imagesPath"), (String)params.get("stylesPath"), (String)params.get("scriptsPath"));
	}
}
