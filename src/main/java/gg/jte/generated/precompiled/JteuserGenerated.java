/*
 * Renders a span with the user's picture when one is set, the name, the email when one is set,
 * and, when logoutUrl is given, a POST logout form that carries csrfToken as the _csrf hidden
 * field and a button labelled by the global.logout message. Each user value is written through
 * writeUserContent with the context of its element or attribute, and the name and email first pass
 * through Utils.renderString.
 */
package gg.jte.generated.precompiled;

import com.nimbusds.login.web.Messages;
import com.nimbusds.login.web.Utils;

import gg.jte.html.HtmlInterceptor;
import gg.jte.html.HtmlTemplateOutput;
import gg.jte.runtime.TemplateUtils;

import java.util.Map;

public final class JteuserGenerated {
	public static final String JTE_NAME = "user.jte";
	public static final int[] JTE_LINE_INFO = {0,0,1,2,4,4,4,4,4,13,13,14,14,14,14,14,14,14,14,14,15,15,16,16,16,17,17,18,18,18,19,19,20,20,21,21,21,21,22,22,22,22,22,22,22,22,22,23,23,23,24,24,25,25,26,26,26,4,5,6,7,8,9,10,10,10,10};
	public static void render(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Messages msg, String authSessionId, Map<String, Object> user, String contextPath, String logoutUrl, String csrfToken) {
		jteOutput.writeContent("\n<span class=\"auth-user\">\n\t");
		// The picture is checked for null before String.valueOf, so the text "null" never lands in
		// src; a missing picture leaves out the whole img element.
		if (user.get("picture") != null) {
			jteOutput.writeContent("\n\t\t<img class=\"auth-user-picture\"");
			var __jte_html_attribute_0 = String.valueOf(user.get("picture"));
			if (TemplateUtils.isAttributeRendered(__jte_html_attribute_0)) {
				jteOutput.writeContent(" src=\"");
				jteOutput.setContext("img", "src");
				jteOutput.writeUserContent(__jte_html_attribute_0);
				jteOutput.setContext("img", null);
				jteOutput.writeContent("\"");
			}
			jteOutput.writeContent(" alt=\"\">\n\t");
		}
		jteOutput.writeContent("\n\t<span class=\"auth-user-name\">");
		jteOutput.setContext("span", null);
		jteOutput.writeUserContent(Utils.renderString(user.get("name")));
		jteOutput.writeContent("</span>\n\t");
		if (user.get("email") != null) {
			jteOutput.writeContent("\n\t\t<span class=\"auth-user-email\">");
			jteOutput.setContext("span", null);
			jteOutput.writeUserContent(Utils.renderString(user.get("email")));
			jteOutput.writeContent("</span>\n\t");
		}
		jteOutput.writeContent("\n\t");
		// Without a logoutUrl, both the logout form and its CSRF field are left out.
		if (logoutUrl != null) {
			jteOutput.writeContent("\n\t\t<form method=\"post\" action=\"");
			jteOutput.setContext("form", "action");
			jteOutput.writeUserContent(logoutUrl);
			jteOutput.setContext("form", null);
			jteOutput.writeContent("\" class=\"auth-user-logout\">\n\t\t\t<input type=\"hidden\" name=\"_csrf\"");
			var __jte_html_attribute_1 = csrfToken;
			if (TemplateUtils.isAttributeRendered(__jte_html_attribute_1)) {
				jteOutput.writeContent(" value=\"");
				jteOutput.setContext("input", "value");
				jteOutput.writeUserContent(__jte_html_attribute_1);
				jteOutput.setContext("input", null);
				jteOutput.writeContent("\"");
			}
			jteOutput.writeContent(">\n\t\t\t<button type=\"submit\" class=\"btn btn-sm btn-outline-secondary\">");
			jteOutput.setContext("button", null);
			jteOutput.writeUserContent(msg.get("global.logout"));
			jteOutput.writeContent("</button>\n\t\t</form>\n\t");
		}
		jteOutput.writeContent("\n</span>\n");
	}
	public static void renderMap(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Map<String, Object> params) {
		// Only a missing key takes a default here: an empty csrfToken, and null for authSessionId
		// and logoutUrl. A key mapped to null still passes null. msg, user and contextPath have no
		// default, and user must be present because render calls get on it.
		render(jteOutput, jteHtmlInterceptor, (Messages)params.get("msg"), (String)params.getOrDefault("authSessionId", null), (Map<String, Object>)params.get("user"), (String)params.get("contextPath"), (String)params.getOrDefault("logoutUrl", null), (String)params.getOrDefault("csrfToken", ""));
	}
}
