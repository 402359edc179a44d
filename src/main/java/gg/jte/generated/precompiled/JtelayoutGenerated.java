/*
 * Writes the full HTML page shared by the other pages: head with title, icon and stylesheets, a
 * header with a brand link and logo, then the caller's body inside the main container. The header
 * shows a nested user block when a user map is given, and otherwise the application name. Each
 * piece of caller data is written as user content after setContext names the enclosing tag and
 * attribute, so it is escaped for that spot. The body content is written last, so the pages'
 * closures run only after the header is complete.
 */
package gg.jte.generated.precompiled;

import com.nimbusds.login.web.Messages;
import com.nimbusds.login.web.Utils;

import gg.jte.Content;
import gg.jte.html.HtmlInterceptor;
import gg.jte.html.HtmlTemplateOutput;
import gg.jte.runtime.TemplateUtils;

import java.util.Map;

public final class JtelayoutGenerated {
	public static final String JTE_NAME = "layout.jte";
	public static final int[] JTE_LINE_INFO = {0,0,1,2,3,5,5,5,5,5,24,24,24,24,25,25,25,25,26,26,26,26,27,27,27,27,32,32,32,32,32,32,32,32,32,32,32,32,32,33,33,33,33,33,33,33,33,33,33,33,33,33,35,35,36,37,38,38,39,39,39,40,40,45,45,45,50,50,50,5,6,7,8,9,10,11,12,14,15,16,16,16,16};
	/**
	 * The csrfToken, authSessionId and logoutUrl parameters are only passed on to the user block;
	 * nothing else in the page reads them.
	 */
	public static void render(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, String title, Messages msg, Content content, String contextPath, String imagesPath, String stylesPath, String scriptsPath, String csrfToken, String authSessionId, Map<String, Object> authenticatedUser, String logoutUrl) {
		jteOutput.writeContent("\n<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n\t<meta charset=\"utf-8\">\n\t<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n\t<title>");
		// setContext must come before each writeUserContent and be reset afterwards, because the
		// output escapes by the current tag and attribute. Dropping a reset would escape later
		// text as if it were still inside an attribute.
		jteOutput.setContext("title", null);
		jteOutput.writeUserContent(title);
		jteOutput.writeContent("</title>\n\t<link rel=\"icon\" href=\"");
		jteOutput.setContext("link", "href");
		jteOutput.writeUserContent(contextPath);
		jteOutput.setContext("link", null);
		jteOutput.writeContent("/favicon.ico\" type=\"image/x-icon\">\n\t<link rel=\"stylesheet\" href=\"");
		jteOutput.setContext("link", "href");
		jteOutput.writeUserContent(contextPath);
		jteOutput.setContext("link", null);
		// The framework stylesheet is served under contextPath, while main.css comes from
		// stylesPath, so the two can live at different roots.
		jteOutput.writeContent("/webjars/bootstrap/5.3.8/css/bootstrap.min.css\">\n\t<link rel=\"stylesheet\" href=\"");
		jteOutput.setContext("link", "href");
		jteOutput.writeUserContent(stylesPath);
		jteOutput.setContext("link", null);
		jteOutput.writeContent("/main.css\">\n</head>\n<body>\n<header class=\"auth-header\">\n\t<div class=\"container auth-header-inner\">\n\t\t<a class=\"auth-brand\" href=\"");
		jteOutput.setContext("a", "href");
		jteOutput.writeUserContent(contextPath);
		jteOutput.setContext("a", null);
		jteOutput.writeContent("/\"");
		// The aria-label text comes from the message bundle, and when isAttributeRendered rejects
		// it the attribute is omitted entirely.
		var __jte_html_attribute_0 = msg.get("global.connect2idHome");
		if (TemplateUtils.isAttributeRendered(__jte_html_attribute_0)) {
			jteOutput.writeContent(" aria-label=\"");
			jteOutput.setContext("a", "aria-label");
			jteOutput.writeUserContent(__jte_html_attribute_0);
			jteOutput.setContext("a", null);
			jteOutput.writeContent("\"");
		}
		jteOutput.writeContent(">\n\t\t\t<img src=\"");
		jteOutput.setContext("img", "src");
		jteOutput.writeUserContent(imagesPath);
		jteOutput.setContext("img", null);
		jteOutput.writeContent("/connect2id-logo.svg\" width=\"158\" height=\"19\"");
		var __jte_html_attribute_1 = msg.get("global.connect2idLogo");
		if (TemplateUtils.isAttributeRendered(__jte_html_attribute_1)) {
			jteOutput.writeContent(" alt=\"");
			jteOutput.setContext("img", "alt");
			jteOutput.writeUserContent(__jte_html_attribute_1);
			jteOutput.setContext("img", null);
			jteOutput.writeContent("\"");
		}
		jteOutput.writeContent(">\n\t\t</a>\n\t\t");
		// With a user map, the nested block gets the session id, user, logout URL and token.
		// Callers passing null, as the error page does, get the plain application name label
		// instead.
		if (authenticatedUser != null) {
			jteOutput.writeContent("\n\t\t\t");
			JteuserGenerated.render(jteOutput, jteHtmlInterceptor, msg, authSessionId, authenticatedUser, contextPath, logoutUrl, csrfToken);
			jteOutput.writeContent("\n\t\t");
		} else {
			jteOutput.writeContent("\n\t\t\t<span class=\"auth-header-label\">");
			jteOutput.setContext("span", null);
			jteOutput.writeUserContent(Utils.getAppName());
			jteOutput.writeContent("</span>\n\t\t");
		}
		jteOutput.writeContent("\n\t</div>\n</header>\n<main class=\"auth-main\">\n<div class=\"container\">\n");
		jteOutput.setContext("div", null);
		// Writing the Content calls its writeTo with this same output, so the caller's body lands
		// inside the container div here and nowhere else.
		jteOutput.writeUserContent(content);
		jteOutput.writeContent("\n</div>\n</main>\n</body>\n</html>\n");
	}
	/**
	 * Unpacks a parameter map, with csrfToken defaulting to an empty string and the user-related
	 * keys to null; a missing content key leaves content null.
	 */
	public static void renderMap(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Map<String, Object> params) {
		render(jteOutput, jteHtmlInterceptor, (String)params.get("title"), (Messages)params.get("msg"), (Content)params.get("content"), (String)params.get("contextPath"), (String)params.get("imagesPath"), (String)params.get("stylesPath"), (String)params.get("scriptsPath"), (String)params.getOrDefault("csrfToken", ""), (String)params.getOrDefault("authSessionId", null), (Map<String, Object>)params.getOrDefault("authenticatedUser", null), (String)params.getOrDefault("logoutUrl", null));
	}
}
