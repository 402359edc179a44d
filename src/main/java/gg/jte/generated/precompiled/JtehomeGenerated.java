/*
 * Renders the home page inside the shared layout, with the body chosen by whether a signed-in user
 * map is present. A signed-in user gets a welcome heading, an optional logout error alert, and a
 * form that posts to the local logout path with a hidden _csrf field. Anyone else sees the page
 * title, followed by a success alert when logoutEnd is set or a bad-request alert otherwise. The
 * same user, token and logout URL go to the layout so its header can show the user block.
 */
package gg.jte.generated.precompiled;

import com.nimbusds.login.web.Messages;

import gg.jte.html.HtmlContent;
import gg.jte.html.HtmlInterceptor;
import gg.jte.html.HtmlTemplateOutput;
import gg.jte.runtime.TemplateUtils;

import java.util.Map;

public final class JtehomeGenerated {
	public static final String JTE_NAME = "home.jte";
	public static final int[] JTE_LINE_INFO = {0,0,1,3,3,3,3,3,16,16,18,18,21,21,22,22,22,24,24,26,26,26,28,28,29,29,29,29,30,30,30,30,30,30,30,30,30,31,31,31,33,33,34,34,34,35,35,37,37,37,39,39,41,41,41,43,43,44,44,47,47,47,48,48,48,3,4,5,6,7,8,9,10,11,12,13,13,13,13};
	public static void render(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Messages msg, String authSessionId, Map<String, Object> authenticatedUser, boolean logoutPrompt, boolean logoutEnd, String logoutError, String contextPath, String imagesPath, String stylesPath, String scriptsPath, String csrfToken) {
		jteOutput.writeContent("\n\n");
		// The logout URL is built from contextPath, so "/app" gives "/app/logout/local", matching
		// the form action written in the body.
		JtelayoutGenerated.render(jteOutput, jteHtmlInterceptor, msg.get("global.title"), msg, new HtmlContent() {
			@Override
			public void writeTo(HtmlTemplateOutput jteOutput) {
				jteOutput.writeContent("\n\t<div class=\"row mt-5\">\n\t\t<div class=\"col-md-12 text-center\">\n\t\t\t");
				if (authenticatedUser != null) {
					jteOutput.writeContent("\n\t\t\t\t<h1>");
					jteOutput.setContext("h1", null);
					// The user's name is passed as an extra argument to the welcome message; a map
					// without a "name" entry yields the text "null", since String.valueOf turns a
					// null into that word.
					jteOutput.writeUserContent(msg.get("global.welcome", String.valueOf(authenticatedUser.get("name"))));
					jteOutput.writeContent("</h1>\n\n\t\t\t\t");
					if (logoutError != null) {
						jteOutput.writeContent("\n\t\t\t\t\t<div class=\"alert alert-danger mt-2\">\n\t\t\t\t\t\t<p>");
						jteOutput.setContext("p", null);
						// The message key is built from the error code, so a logoutError value v
						// reads key "logout.v".
						jteOutput.writeUserContent(msg.get("logout." + logoutError));
						jteOutput.writeContent("</p>\n\t\t\t\t\t</div>\n\t\t\t\t");
					}
					jteOutput.writeContent("\n\t\t\t\t<form method=\"post\" action=\"");
					// The action is split around contextPath so that only the user-supplied prefix
					// goes through escaping for the form's action attribute, while the fixed path
					// stays literal.
					jteOutput.setContext("form", "action");
					jteOutput.writeUserContent(contextPath);
					jteOutput.setContext("form", null);
					jteOutput.writeContent("/logout/local\" class=\"mt-2\">\n\t\t\t\t\t\t<input type=\"hidden\" name=\"_csrf\"");
					// When isAttributeRendered rejects the token, the whole value attribute is
					// left out and the hidden field carries no value at all, rather than an empty
					// one.
					var __jte_html_attribute_2 = csrfToken;
					if (TemplateUtils.isAttributeRendered(__jte_html_attribute_2)) {
						jteOutput.writeContent(" value=\"");
						jteOutput.setContext("input", "value");
						jteOutput.writeUserContent(__jte_html_attribute_2);
						jteOutput.setContext("input", null);
						jteOutput.writeContent("\"");
					}
					jteOutput.writeContent(">\n\t\t\t\t\t\t<button type=\"submit\" class=\"btn btn-info\">");
					jteOutput.setContext("button", null);
					jteOutput.writeUserContent(msg.get("global.logout"));
					jteOutput.writeContent("</button>\n\t\t\t\t\t</form>\n\t\t\t");
				} else {
					jteOutput.writeContent("\n\t\t\t\t<h1>");
					jteOutput.setContext("h1", null);
					jteOutput.writeUserContent(msg.get("global.title"));
					jteOutput.writeContent("</h1>\n\t\t\t\t");
					// Without a signed-in user, a false logoutEnd always leads to the bad-request
					// alert, so this branch never shows a blank body.
					if (logoutEnd) {
						jteOutput.writeContent("\n\t\t\t\t\t<div class=\"alert alert-success mt-5\">\n\t\t\t\t\t\t<h4>");
						jteOutput.setContext("h4", null);
						jteOutput.writeUserContent(msg.get("logout.success"));
						jteOutput.writeContent("</h4>\n\t\t\t\t\t</div>\n\t\t\t\t");
					} else {
						jteOutput.writeContent("\n\t\t\t\t\t<div class=\"alert alert-danger mt-5\">\n\t\t\t\t\t\t<h4>");
						jteOutput.setContext("h4", null);
						jteOutput.writeUserContent(msg.get("global.messages.badrequest"));
						jteOutput.writeContent("</h4>\n\t\t\t\t\t</div>\n\t\t\t\t");
					}
					jteOutput.writeContent("\n\t\t\t");
				}
				jteOutput.writeContent("\n\t\t</div>\n\t</div>\n");
			}
		}, contextPath, imagesPath, stylesPath, scriptsPath, csrfToken, authSessionId, authenticatedUser, contextPath + "/logout/local");
		jteOutput.writeContent("\n");
	}
	/**
	 * Unpacks a parameter map, defaulting the two booleans to false and csrfToken to an empty
	 * string. The required path keys and msg come back null when absent, and a wrong type throws
	 * ClassCastException at its cast.
	 */
	public static void renderMap(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Map<String, Object> params) {
		render(jteOutput, jteHtmlInterceptor, (Messages)params.get("msg"), (String)params.getOrDefault("authSessionId", null), (Map<String, Object>)params.getOrDefault("authenticatedUser", null), (Boolean)params.getOrDefault("logoutPrompt", false), (Boolean)params.getOrDefault("logoutEnd", false), (String)params.getOrDefault("logoutError", null), (String)params.get("contextPath"), (String)params.get("imagesPath"), (String)params.get("stylesPath"), (String)params.get("scriptsPath"), (String)params.getOrDefault("csrfToken", ""));
	}
}
