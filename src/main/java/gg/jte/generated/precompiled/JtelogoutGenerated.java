/*
 * Renders the logout confirmation page as HTML by passing the shared layout a body built from
 * localized messages. The body shows a title and a prompt, then the client name and a summary of
 * the signed-in user when each is present, and a warning when no ID token hint was supplied. It
 * ends with a POST form to contextPath followed by "/logout/confirm" that carries the CSRF token
 * and logout session id as hidden fields. The layout is also given csrfToken, authSessionId and
 * authenticatedUser. renderMap unpacks the same values from a map and calls render.
 */
package gg.jte.generated.precompiled;

import com.nimbusds.login.web.Messages;

import gg.jte.html.HtmlContent;
import gg.jte.html.HtmlInterceptor;
import gg.jte.html.HtmlTemplateOutput;
import gg.jte.runtime.TemplateUtils;

import java.util.Map;

public final class JtelogoutGenerated {
	public static final String JTE_NAME = "logout.jte";
	public static final int[] JTE_LINE_INFO = {0,0,1,3,3,3,3,3,16,16,18,18,21,21,21,24,24,24,25,25,27,27,27,29,29,30,30,32,33,35,35,36,36,38,38,38,40,40,41,41,41,41,42,42,42,42,42,42,42,42,42,43,43,43,43,43,43,43,43,43,46,46,46,49,49,49,55,55,55,56,56,56,3,4,5,6,7,8,9,10,11,12,13,13,13,13};
	public static void render(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Messages msg, String logoutSid, String authSessionId, Map<String, Object> authenticatedUser, String clientName, boolean idTokenHintPresent, String contextPath, String imagesPath, String stylesPath, String scriptsPath, String csrfToken) {
		jteOutput.writeContent("\n\n");
		JtelayoutGenerated.render(jteOutput, jteHtmlInterceptor, msg.get("logout.title"), msg, new HtmlContent() {
			public void writeTo(HtmlTemplateOutput jteOutput) {
				jteOutput.writeContent("\n\t<div class=\"login-page logout-page\">\n\t\t<div class=\"login-intro text-center\">\n\t\t\t<h1>");
				jteOutput.setContext("h1", null);
				jteOutput.writeUserContent(msg.get("logout.title"));
				jteOutput.writeContent("</h1>\n\t\t</div>\n\t\t<div class=\"login-panel\">\n\t\t\t<h2 class=\"h5\">");
				jteOutput.setContext("h2", null);
				jteOutput.writeUserContent(msg.get("logout.prompt"));
				jteOutput.writeContent("</h2>\n\t\t\t");
				// A null clientName skips the whole hint paragraph. An empty name still writes an
				// empty strong element.
				if (clientName!=null) {
					jteOutput.writeContent("\n\t\t\t\t<p class=\"form-text login-hint\">\n\t\t\t\t\t<strong>");
					jteOutput.setContext("strong", null);
					jteOutput.writeUserContent(clientName);
					jteOutput.writeContent("</strong>\n\t\t\t\t</p>\n\t\t\t");
				}
				jteOutput.writeContent("\n\t\t\t");
				if (authenticatedUser!=null) {
					jteOutput.writeContent("\n\t\t\t\t<p class=\"form-text login-hint\">\n\t\t\t\t\t");
					// The user summary is written by the user template, which receives the same
					// msg, session id, user map and contextPath as this page.
					JteuserGenerated.render(jteOutput, jteHtmlInterceptor, msg, authSessionId, authenticatedUser, contextPath, null, "");
					jteOutput.writeContent("\n\t\t\t\t</p>\n\t\t\t");
				}
				jteOutput.writeContent("\n\t\t\t");
				// The warning appears when the flag is false, so a request without an ID token
				// hint still gets the form but is flagged with the same message key as the error
				// page.
				if (!idTokenHintPresent) {
					jteOutput.writeContent("\n\t\t\t\t<div class=\"alert alert-warning login-alert\" role=\"alert\">\n\t\t\t\t\t");
					jteOutput.setContext("div", null);
					jteOutput.writeUserContent(msg.get("logout.invalid_logout_request"));
					jteOutput.writeContent("\n\t\t\t\t</div>\n\t\t\t");
				}
				jteOutput.writeContent("\n\t\t\t<form method=\"post\" action=\"");
				// The attribute context escapes contextPath as an action value. Resetting it to
				// null afterwards keeps the static text that follows from being treated as part of
				// the attribute.
				jteOutput.setContext("form", "action");
				jteOutput.writeUserContent(contextPath);
				jteOutput.setContext("form", null);
				jteOutput.writeContent("/logout/confirm\" class=\"login-form\">\n\t\t\t\t<input type=\"hidden\" name=\"_csrf\"");
				var __jte_html_attribute_0 = csrfToken;
				// When isAttributeRendered returns false, the input is written with no value
				// attribute at all, rather than with an empty one.
				if (TemplateUtils.isAttributeRendered(__jte_html_attribute_0)) {
					jteOutput.writeContent(" value=\"");
					jteOutput.setContext("input", "value");
					jteOutput.writeUserContent(__jte_html_attribute_0);
					jteOutput.setContext("input", null);
					jteOutput.writeContent("\"");
				}
				jteOutput.writeContent(">\n\t\t\t\t<input type=\"hidden\" name=\"logoutSid\"");
				var __jte_html_attribute_1 = logoutSid;
				// logoutSid is handled the same way as the CSRF token, so a value the check
				// rejects leaves the hidden field without a value.
				if (TemplateUtils.isAttributeRendered(__jte_html_attribute_1)) {
					jteOutput.writeContent(" value=\"");
					jteOutput.setContext("input", "value");
					jteOutput.writeUserContent(__jte_html_attribute_1);
					jteOutput.setContext("input", null);
					jteOutput.writeContent("\"");
				}
				// Both buttons share the name opLogout. Under standard form submission, only the
				// clicked button's value, true or false, is sent, which tells the server which
				// choice was made.
				jteOutput.writeContent(">\n\t\t\t\t<div class=\"login-actions mt-4\">\n\t\t\t\t\t<button type=\"submit\" name=\"opLogout\" value=\"true\" class=\"btn btn-primary login-submit\">\n\t\t\t\t\t\t");
				jteOutput.setContext("button", null);
				jteOutput.writeUserContent(msg.get("global.yes"));
				jteOutput.writeContent("\n\t\t\t\t\t</button>\n\t\t\t\t\t<button type=\"submit\" name=\"opLogout\" value=\"false\" class=\"btn btn-outline-primary login-cancel\">\n\t\t\t\t\t\t");
				jteOutput.setContext("button", null);
				jteOutput.writeUserContent(msg.get("global.no"));
				jteOutput.writeContent("\n\t\t\t\t\t</button>\n\t\t\t\t</div>\n\t\t\t</form>\n\t\t</div>\n\t</div>\n");
			}
		}, contextPath, imagesPath, stylesPath, scriptsPath, csrfToken, authSessionId, authenticatedUser, null);
		jteOutput.writeContent("\n");
	}
	public static void renderMap(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Map<String, Object> params) {
		// Defaults apply only when a key is absent: csrfToken becomes "", and idTokenHintPresent
		// becomes false, which shows the warning. logoutSid, msg and the paths use get, so any of
		// them that is missing becomes null.
		render(jteOutput, jteHtmlInterceptor, (Messages) params.get("msg"), (String) params.get("logoutSid"), (String) params.getOrDefault("authSessionId", null), (Map) params.getOrDefault("authenticatedUser", null), (String) params.getOrDefault("clientName", null), (Boolean) params.getOrDefault("idTokenHintPresent", false), (String) params.get("contextPath"), (String) params.get("imagesPath"), (String) params.get("stylesPath"), (String) params.get("scriptsPath"), (String) params.getOrDefault("csrfToken", ""));
	}
}
