/*
 * Renders an HTML page whose onload script at once POSTs a form to uri, with one hidden input per
 * form entry, and a noscript button for submitting by hand. The uri and every key and value go
 * through writeUserContent after setContext names the element and attribute, so jte escapes each
 * for that attribute.
 */
package gg.jte.generated.precompiled;

import gg.jte.html.HtmlInterceptor;
import gg.jte.html.HtmlTemplateOutput;
import gg.jte.runtime.TemplateUtils;

import java.util.Map;

public final class JteformPostGenerated {
	public static final String JTE_NAME = "formPost.jte";
	public static final int[] JTE_LINE_INFO = {0,0,1,3,3,3,3,9,9,9,9,9,10,10,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,12,12,16,16,16,3,4,4,4,4};
	public static void render(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, String uri, Map<String, Object> form) {
		jteOutput.writeContent("\n<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n\t<meta charset=\"utf-8\">\n\t<title>Submit</title>\n</head>\n<body onload=\"document.forms[0].submit()\">\n<form method=\"post\" action=\"");
		jteOutput.setContext("form", "action");
		jteOutput.writeUserContent(uri);
		jteOutput.setContext("form", null);
		jteOutput.writeContent("\">\n\t");
		// A null form gives a form with no hidden inputs, which still posts to uri.
		if (form != null) {
			for (Map.Entry<String, Object> entry : form.entrySet()) {
				jteOutput.writeContent("\n\t\t<input type=\"hidden\"");
				var __jte_html_attribute_0 = entry.getKey();
				if (TemplateUtils.isAttributeRendered(__jte_html_attribute_0)) {
					jteOutput.writeContent(" name=\"");
					jteOutput.setContext("input", "name");
					jteOutput.writeUserContent(__jte_html_attribute_0);
					jteOutput.setContext("input", null);
					jteOutput.writeContent("\"");
				}
				// Values become text with String.valueOf, so a null value is written as the text
				// "null", and a number such as 5 as "5".
				var __jte_html_attribute_1 = String.valueOf(entry.getValue());
				if (TemplateUtils.isAttributeRendered(__jte_html_attribute_1)) {
					jteOutput.writeContent(" value=\"");
					jteOutput.setContext("input", "value");
					jteOutput.writeUserContent(__jte_html_attribute_1);
					jteOutput.setContext("input", null);
					jteOutput.writeContent("\"");
				}
				jteOutput.writeContent(">\n\t");
			}
		}
		jteOutput.writeContent("\n\t<noscript><button type=\"submit\">Continue</button></noscript>\n</form>\n</body>\n</html>\n");
	}
	public static void renderMap(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Map<String, Object> params) {
		// Reads uri and form from the map by those names; a missing key passes null.
		render(jteOutput, jteHtmlInterceptor, (String)params.get("uri"), (Map<String, Object>)params.get("form"));
	}
}
