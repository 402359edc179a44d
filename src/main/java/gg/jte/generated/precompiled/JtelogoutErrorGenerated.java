/*
 * Renders the logout-error page as HTML by passing the shared layout a body with a localized
 * heading and, only when an error message is given, a danger alert showing that message. The page
 * title and heading text come from msg, and the four path arguments go to the layout unchanged.
 * render takes typed arguments, while renderMap unpacks the same values from a map.
 */
package gg.jte.generated.precompiled;

import com.nimbusds.login.web.Messages;

import gg.jte.html.HtmlContent;
import gg.jte.html.HtmlInterceptor;
import gg.jte.html.HtmlTemplateOutput;

import java.util.Map;

public final class JtelogoutErrorGenerated {
	public static final String JTE_NAME = "logoutError.jte";
	public static final int[] JTE_LINE_INFO = {0,0,2,2,2,2,2,9,9,10,10,13,13,13,14,14,15,15,15,16,16,19,19,19,20,20,20,2,3,4,5,6,7,7,7,7};
	public static void render(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Messages msg, String errorMessage, String contextPath, String imagesPath, String stylesPath, String scriptsPath) {
		jteOutput.writeContent("\n");
		JtelayoutGenerated.render(jteOutput, jteHtmlInterceptor, msg.get("logout.title"), msg, new HtmlContent() {
			public void writeTo(HtmlTemplateOutput jteOutput) {
				jteOutput.writeContent("\n\t<div class=\"login-page logout-page\">\n\t\t<div class=\"login-panel\">\n\t\t\t<h1 class=\"h3\">");
				// The context set before each writeUserContent tells the output where the value
				// lands, so the message is escaped as text inside the h1.
				jteOutput.setContext("h1", null);
				jteOutput.writeUserContent(msg.get("logout.invalid_logout_request"));
				jteOutput.writeContent("</h1>\n\t\t\t");
				// A null message drops the whole alert div, while an empty string still renders an
				// empty alert box.
				if (errorMessage != null) {
					jteOutput.writeContent("\n\t\t\t\t<div class=\"alert alert-danger login-alert\" role=\"alert\">");
					jteOutput.setContext("div", null);
					jteOutput.writeUserContent(errorMessage);
					jteOutput.writeContent("</div>\n\t\t\t");
				}
				jteOutput.writeContent("\n\t\t</div>\n\t</div>\n");
			}
		}, contextPath, imagesPath, stylesPath, scriptsPath, "", null, null, null);
		jteOutput.writeContent("\n");
	}
	public static void renderMap(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Map<String, Object> params) {
		// A missing errorMessage key becomes null, so no alert is shown. Other missing keys also
		// become null, and a null msg fails at the first msg.get call.
		render(jteOutput, jteHtmlInterceptor, (Messages) params.get("msg"), (String) params.getOrDefault("errorMessage", null), (String) params.get("contextPath"), (String) params.get("imagesPath"), (String) params.get("stylesPath"), (String) params.get("scriptsPath"));
	}
}
