/*
 * Renders the consent page, which lists the scopes and claims a client asks for and offers an
 * approve form and a cancel form. The method render writes a leading blank line and then calls
 * JtelayoutGenerated.render with the localized title, the Messages bundle, an anonymous
 * HtmlContent that holds the page body, and the paths, CSRF token, session id, user map and a
 * logout URL built from contextPath. The body shows a scopes card only when either scope list has
 * items, and a claims card only when any of the four claim lists has items. The method renderMap
 * unpacks a parameter map and forwards to render.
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
 * Holds no state: both methods are static and share data only through their arguments, so
 * concurrent calls do not interfere as long as each one has its own output.
 */
public final class JteconsentGenerated {
	public static final String JTE_NAME = "consent.jte";
	public static final int[] JTE_LINE_INFO = {0,0,1,2,4,4,4,4,4,22,22,25,25,29,29,31,31,31,31,31,31,32,32,32,34,34,38,38,40,40,40,43,43,45,45,45,47,47,48,48,49,49,49,49,49,49,49,49,49,49,49,49,50,50,51,51,51,51,51,51,51,51,51,51,51,51,52,52,53,53,56,56,57,57,59,59,59,61,61,62,62,63,63,63,63,63,63,63,63,63,63,63,63,64,64,65,65,65,65,65,65,65,65,65,65,65,65,66,66,67,67,70,70,74,74,76,77,77,79,79,79,83,83,83,84,84,86,86,86,88,88,89,89,89,89,89,89,89,89,89,89,89,89,90,90,93,93,94,94,96,96,96,98,98,99,99,99,99,99,99,99,99,99,99,99,99,100,100,103,103,106,106,107,107,107,108,108,109,109,111,111,111,113,113,114,114,114,114,114,114,114,114,114,114,114,114,115,115,118,118,119,119,121,121,121,123,123,124,124,124,124,124,124,124,124,124,124,124,124,125,125,128,128,133,133,137,137,137,137,138,138,138,138,138,138,138,138,138,139,139,139,139,139,139,139,139,139,141,141,141,145,145,145,145,146,146,146,146,146,146,146,146,146,147,147,147,147,147,147,147,147,147,148,148,148,152,152,152,153,153,153,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,19,19,19};
	/**
	 * msg and all six list parameters must be non-null, because the body calls msg.get and isEmpty
	 * on each list without a null check. clientName may be null, which drops the heading.
	 * csrfToken and authSessionId may be null, in which case their hidden inputs are written with
	 * no value attribute.
	 */
	public static void render(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Messages msg, String authSessionId, Map<String, Object> authenticatedUser, String clientName, String clientId, List<String> newScopes, List<String> consentedScopes, List<String> newEssentialClaims, List<String> newVoluntaryClaims, List<String> consentedEssentialClaims, List<String> consentedVoluntaryClaims, String contextPath, String imagesPath, String stylesPath, String scriptsPath, String csrfToken) {
		jteOutput.writeContent("\n\n");
		// The body is passed as an HtmlContent object rather than written here, so its writeTo
		// runs only when the layout renderer chooses to call it. The last argument joins
		// contextPath with the logout path: a contextPath of "/login" gives
		// "/login/consent/logout".
		JtelayoutGenerated.render(jteOutput, jteHtmlInterceptor, msg.get("consent.title"), msg, new HtmlContent() {
			public void writeTo(HtmlTemplateOutput jteOutput) {
				// The writeTo parameter shadows the outer jteOutput, so every write in this block
				// goes to whatever output the caller of writeTo supplies.
				jteOutput.writeContent("\n\t<div class=\"row mt-2\">\n\t\t<div class=\"col-md-12 text-center\">\n\n\t\t\t");
				// clientId is written only inside this branch, so a clientId given without a
				// clientName never appears on the page.
				if (clientName != null) {
					jteOutput.writeContent("\n\t\t\t\t<h4 class=\"mt-4\">\n\t\t\t\t\t<strong>");
					// Each setContext call tells the output which element or attribute the next
					// writeUserContent lands in, so the value is escaped for that spot. For
					// example, a clientName containing "<b>" should appear as text, not markup.
					jteOutput.setContext("strong", null);
					jteOutput.writeUserContent(clientName);
					jteOutput.writeContent("</strong> (#");
					jteOutput.setContext("h4", null);
					jteOutput.writeUserContent(clientId);
					jteOutput.writeContent(")\n\t\t\t\t\t");
					jteOutput.setContext("h4", null);
					jteOutput.writeUserContent(msg.get("consent.subtitle"));
					jteOutput.writeContent(":\n\t\t\t\t</h4>\n\t\t\t");
				}
				jteOutput.writeContent("\n\t\t</div>\n\t</div>\n\n\t");
				// With both scope lists empty, the whole scope card, including its header, is left
				// out.
				if (!newScopes.isEmpty() || !consentedScopes.isEmpty()) {
					jteOutput.writeContent("\n\t\t<div class=\"card text-white bg-dark mt-4\">\n\t\t\t<div class=\"card-header\">");
					jteOutput.setContext("div", null);
					jteOutput.writeUserContent(msg.get("consent.scope"));
					jteOutput.writeContent("</div>\n\t\t\t<div class=\"card-body\">\n\t\t\t\t<div class=\"row g-4\">\n\t\t\t\t");
					if (!newScopes.isEmpty()) {
						jteOutput.writeContent("\n\t\t\t\t\t<div class=\"col-md-6\">\n\t\t\t\t\t\t<strong>");
						jteOutput.setContext("strong", null);
						jteOutput.writeUserContent(msg.get("consent.new"));
						jteOutput.writeContent("</strong>\n\t\t\t\t\t\t<div class=\"consent-items mt-2\">\n\t\t\t\t\t\t\t");
						// The cast to List<String> is unchecked. If a list holds a non-String
						// element, a ClassCastException is raised when that element is taken in
						// the for header.
						for (String item : (List<String>)newScopes) {
							jteOutput.writeContent("\n\t\t\t\t\t\t\t\t");
							// "openid" is drawn checked and disabled in both scope lists. A
							// disabled checkbox is never submitted with its form, so the scope
							// reaches the server only through the hidden openid input written
							// further down.
							if ("openid".equals(item)) {
								// The form="consentForm" attribute ties each checkbox to the
								// approve form by id, even though the checkbox sits outside that
								// form element. The cancel form has no id, so it never receives
								// these boxes.
								jteOutput.writeContent("\n\t\t\t\t\t\t\t\t\t<label class=\"consent-item\"><input class=\"form-check-input\" type=\"checkbox\" form=\"consentForm\" name=\"scope\"");
								var __jte_html_attribute_0 = item;
								// The value attribute is written only when this check passes;
								// otherwise the checkbox has no value attribute at all.
								if (TemplateUtils.isAttributeRendered(__jte_html_attribute_0)) {
									jteOutput.writeContent(" value=\"");
									// The attribute context is set only for the value write and is
									// reset to the element right after it. Later text is then
									// escaped as element content, not as an attribute.
									jteOutput.setContext("input", "value");
									jteOutput.writeUserContent(__jte_html_attribute_0);
									jteOutput.setContext("input", null);
									jteOutput.writeContent("\"");
								}
								jteOutput.writeContent(" checked disabled> <tt>");
								jteOutput.setContext("tt", null);
								jteOutput.writeUserContent(item);
								jteOutput.writeContent("</tt></label>\n\t\t\t\t\t\t\t\t");
							} else {
								jteOutput.writeContent("\n\t\t\t\t\t\t\t\t\t<label class=\"consent-item\"><input class=\"form-check-input\" type=\"checkbox\" form=\"consentForm\" name=\"scope\"");
								var __jte_html_attribute_1 = item;
								if (TemplateUtils.isAttributeRendered(__jte_html_attribute_1)) {
									jteOutput.writeContent(" value=\"");
									jteOutput.setContext("input", "value");
									jteOutput.writeUserContent(__jte_html_attribute_1);
									jteOutput.setContext("input", null);
									jteOutput.writeContent("\"");
								}
								// New scopes other than openid start unchecked, so they are
								// granted only if the user ticks them. For example, with newScopes
								// ["openid","email"], email is posted only when ticked.
								jteOutput.writeContent("> <tt>");
								jteOutput.setContext("tt", null);
								jteOutput.writeUserContent(item);
								jteOutput.writeContent("</tt></label>\n\t\t\t\t\t\t\t\t");
							}
							jteOutput.writeContent("\n\t\t\t\t\t\t\t");
						}
						jteOutput.writeContent("\n\t\t\t\t\t\t</div>\n\t\t\t\t\t</div>\n\t\t\t\t");
					}
					jteOutput.writeContent("\n\t\t\t\t");
					// Previously consented scopes get their own column, independent of the
					// new-scope column. Either column can appear alone.
					if (!consentedScopes.isEmpty()) {
						jteOutput.writeContent("\n\t\t\t\t\t<div class=\"col-md-6\">\n\t\t\t\t\t\t<strong>");
						jteOutput.setContext("strong", null);
						jteOutput.writeUserContent(msg.get("consent.previous"));
						jteOutput.writeContent("</strong>\n\t\t\t\t\t\t<div class=\"consent-items mt-2\">\n\t\t\t\t\t\t\t");
						for (String item : (List<String>)consentedScopes) {
							jteOutput.writeContent("\n\t\t\t\t\t\t\t\t");
							if ("openid".equals(item)) {
								jteOutput.writeContent("\n\t\t\t\t\t\t\t\t\t<label class=\"consent-item\"><input class=\"form-check-input\" type=\"checkbox\" form=\"consentForm\" name=\"scope\"");
								var __jte_html_attribute_2 = item;
								if (TemplateUtils.isAttributeRendered(__jte_html_attribute_2)) {
									jteOutput.writeContent(" value=\"");
									jteOutput.setContext("input", "value");
									jteOutput.writeUserContent(__jte_html_attribute_2);
									jteOutput.setContext("input", null);
									jteOutput.writeContent("\"");
								}
								jteOutput.writeContent(" checked disabled> <tt>");
								jteOutput.setContext("tt", null);
								jteOutput.writeUserContent(item);
								jteOutput.writeContent("</tt></label>\n\t\t\t\t\t\t\t\t");
							} else {
								jteOutput.writeContent("\n\t\t\t\t\t\t\t\t\t<label class=\"consent-item\"><input class=\"form-check-input\" type=\"checkbox\" form=\"consentForm\" name=\"scope\"");
								var __jte_html_attribute_3 = item;
								if (TemplateUtils.isAttributeRendered(__jte_html_attribute_3)) {
									jteOutput.writeContent(" value=\"");
									jteOutput.setContext("input", "value");
									jteOutput.writeUserContent(__jte_html_attribute_3);
									jteOutput.setContext("input", null);
									jteOutput.writeContent("\"");
								}
								// Previously consented scopes other than openid start checked, so
								// they are posted again unless the user unticks them. For example,
								// with consentedScopes ["profile"], the approve form sends
								// scope=openid from the hidden input and scope=profile.
								jteOutput.writeContent(" checked> <tt>");
								jteOutput.setContext("tt", null);
								jteOutput.writeUserContent(item);
								jteOutput.writeContent("</tt></label>\n\t\t\t\t\t\t\t\t");
							}
							jteOutput.writeContent("\n\t\t\t\t\t\t\t");
						}
						jteOutput.writeContent("\n\t\t\t\t\t\t</div>\n\t\t\t\t\t</div>\n\t\t\t\t");
					}
					jteOutput.writeContent("\n\t\t\t\t</div>\n\t\t\t</div>\n\t\t</div>\n\t");
				}
				jteOutput.writeContent("\n\n\t");
				// The claims card appears if any one of the four claim lists has items. Its "new"
				// column header is written even when both new-claim lists are empty.
				if (!newEssentialClaims.isEmpty() || !newVoluntaryClaims.isEmpty() || !consentedEssentialClaims.isEmpty() || !consentedVoluntaryClaims.isEmpty()) {
					jteOutput.writeContent("\n\t\t<div class=\"card text-white bg-dark mt-4\">\n\t\t\t<div class=\"card-header\">");
					jteOutput.setContext("div", null);
					jteOutput.writeUserContent(msg.get("consent.claims"));
					jteOutput.writeContent("</div>\n\t\t\t<div class=\"card-body\">\n\t\t\t\t<div class=\"row g-4\">\n\t\t\t\t\t<div class=\"col-md-6\">\n\t\t\t\t\t\t<strong>");
					jteOutput.setContext("strong", null);
					jteOutput.writeUserContent(msg.get("consent.new"));
					jteOutput.writeContent("</strong>\n\t\t\t\t\t\t");
					// New essential claims start unchecked, the same as new voluntary claims. All
					// claim checkboxes share the name "claim", so the server receives one flat
					// list whatever section a box came from.
					if (!newEssentialClaims.isEmpty()) {
						jteOutput.writeContent("\n\t\t\t\t\t\t\t<div class=\"mt-2\">\n\t\t\t\t\t\t\t\t<strong>");
						jteOutput.setContext("strong", null);
						jteOutput.writeUserContent(msg.get("consent.essential"));
						jteOutput.writeContent("</strong>\n\t\t\t\t\t\t\t\t<div class=\"consent-items mt-2\">\n\t\t\t\t\t\t\t\t\t");
						// Each item is written twice: once escaped as the checkbox value and once
						// as visible text inside the tt element.
						for (String item : (List<String>)newEssentialClaims) {
							jteOutput.writeContent("\n\t\t\t\t\t\t\t\t\t\t<label class=\"consent-item\"><input class=\"form-check-input\" type=\"checkbox\" form=\"consentForm\" name=\"claim\"");
							var __jte_html_attribute_4 = item;
							if (TemplateUtils.isAttributeRendered(__jte_html_attribute_4)) {
								jteOutput.writeContent(" value=\"");
								jteOutput.setContext("input", "value");
								jteOutput.writeUserContent(__jte_html_attribute_4);
								jteOutput.setContext("input", null);
								jteOutput.writeContent("\"");
							}
							jteOutput.writeContent("> <tt>");
							jteOutput.setContext("tt", null);
							jteOutput.writeUserContent(item);
							jteOutput.writeContent("</tt></label>\n\t\t\t\t\t\t\t\t\t");
						}
						jteOutput.writeContent("\n\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t");
					}
					jteOutput.writeContent("\n\t\t\t\t\t\t");
					// Unlike the essential header above it, this header is followed by a literal
					// colon.
					if (!newVoluntaryClaims.isEmpty()) {
						jteOutput.writeContent("\n\t\t\t\t\t\t\t<div class=\"mt-2\">\n\t\t\t\t\t\t\t\t<strong>");
						jteOutput.setContext("strong", null);
						jteOutput.writeUserContent(msg.get("consent.voluntary"));
						jteOutput.writeContent(":</strong>\n\t\t\t\t\t\t\t\t<div class=\"consent-items mt-2\">\n\t\t\t\t\t\t\t\t\t");
						for (String item : (List<String>)newVoluntaryClaims) {
							jteOutput.writeContent("\n\t\t\t\t\t\t\t\t\t\t<label class=\"consent-item\"><input class=\"form-check-input\" type=\"checkbox\" form=\"consentForm\" name=\"claim\"");
							var __jte_html_attribute_5 = item;
							if (TemplateUtils.isAttributeRendered(__jte_html_attribute_5)) {
								jteOutput.writeContent(" value=\"");
								jteOutput.setContext("input", "value");
								jteOutput.writeUserContent(__jte_html_attribute_5);
								jteOutput.setContext("input", null);
								jteOutput.writeContent("\"");
							}
							jteOutput.writeContent("> <tt>");
							jteOutput.setContext("tt", null);
							jteOutput.writeUserContent(item);
							jteOutput.writeContent("</tt></label>\n\t\t\t\t\t\t\t\t\t");
						}
						jteOutput.writeContent("\n\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t");
					}
					// The second column's div is always opened and closed. Only its "previous"
					// header and sections depend on the consented-claim lists.
					jteOutput.writeContent("\n\t\t\t\t\t</div>\n\t\t\t\t\t<div class=\"col-md-6\">\n\t\t\t\t\t\t");
					// The "previous" header is written once if either consented-claim list has
					// items, and is followed by the essential and voluntary sections.
					if (!consentedEssentialClaims.isEmpty() || !consentedVoluntaryClaims.isEmpty()) {
						jteOutput.writeContent("\n\t\t\t\t\t\t<strong>");
						jteOutput.setContext("strong", null);
						jteOutput.writeUserContent(msg.get("consent.previous"));
						jteOutput.writeContent("</strong>\n\t\t\t\t\t\t");
					}
					jteOutput.writeContent("\n\t\t\t\t\t\t");
					if (!consentedEssentialClaims.isEmpty()) {
						jteOutput.writeContent("\n\t\t\t\t\t\t\t<div class=\"mt-2\">\n\t\t\t\t\t\t\t\t<strong>");
						jteOutput.setContext("strong", null);
						jteOutput.writeUserContent(msg.get("consent.essential"));
						jteOutput.writeContent(":</strong>\n\t\t\t\t\t\t\t\t<div class=\"consent-items mt-2\">\n\t\t\t\t\t\t\t\t\t");
						for (String item : (List<String>)consentedEssentialClaims) {
							jteOutput.writeContent("\n\t\t\t\t\t\t\t\t\t\t<label class=\"consent-item\"><input class=\"form-check-input\" type=\"checkbox\" form=\"consentForm\" name=\"claim\"");
							var __jte_html_attribute_6 = item;
							if (TemplateUtils.isAttributeRendered(__jte_html_attribute_6)) {
								jteOutput.writeContent(" value=\"");
								jteOutput.setContext("input", "value");
								jteOutput.writeUserContent(__jte_html_attribute_6);
								jteOutput.setContext("input", null);
								jteOutput.writeContent("\"");
							}
							// Consented essential claims start checked, so they are re-sent on
							// approve unless unticked.
							jteOutput.writeContent(" checked> <tt>");
							jteOutput.setContext("tt", null);
							jteOutput.writeUserContent(item);
							jteOutput.writeContent("</tt></label>\n\t\t\t\t\t\t\t\t\t");
						}
						jteOutput.writeContent("\n\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t");
					}
					jteOutput.writeContent("\n\t\t\t\t\t\t");
					if (!consentedVoluntaryClaims.isEmpty()) {
						jteOutput.writeContent("\n\t\t\t\t\t\t\t<div class=\"mt-2\">\n\t\t\t\t\t\t\t\t<strong>");
						jteOutput.setContext("strong", null);
						jteOutput.writeUserContent(msg.get("consent.voluntary"));
						jteOutput.writeContent(":</strong>\n\t\t\t\t\t\t\t\t<div class=\"consent-items mt-2\">\n\t\t\t\t\t\t\t\t\t");
						for (String item : (List<String>)consentedVoluntaryClaims) {
							jteOutput.writeContent("\n\t\t\t\t\t\t\t\t\t\t<label class=\"consent-item\"><input class=\"form-check-input\" type=\"checkbox\" form=\"consentForm\" name=\"claim\"");
							var __jte_html_attribute_7 = item;
							if (TemplateUtils.isAttributeRendered(__jte_html_attribute_7)) {
								jteOutput.writeContent(" value=\"");
								jteOutput.setContext("input", "value");
								jteOutput.writeUserContent(__jte_html_attribute_7);
								jteOutput.setContext("input", null);
								jteOutput.writeContent("\"");
							}
							// Consented voluntary claims also start checked. Together with the
							// essential section, this means every box in the "previous" column
							// starts ticked.
							jteOutput.writeContent(" checked> <tt>");
							jteOutput.setContext("tt", null);
							jteOutput.writeUserContent(item);
							jteOutput.writeContent("</tt></label>\n\t\t\t\t\t\t\t\t\t");
						}
						jteOutput.writeContent("\n\t\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t\t</div>\n\t\t\t\t\t\t");
					}
					jteOutput.writeContent("\n\t\t\t\t\t</div>\n\t\t\t\t</div>\n\t\t\t</div>\n\t\t</div>\n\t");
				}
				// The approve form posts to contextPath followed by "/consent". contextPath is
				// escaped in the action-attribute context and then reset to the form element
				// before the literal path is appended.
				jteOutput.writeContent("\n\n\t<div class=\"login-actions mt-4 mb-5\">\n\t\t<div>\n\t\t\t<form id=\"consentForm\" method=\"post\" action=\"");
				jteOutput.setContext("form", "action");
				jteOutput.writeUserContent(contextPath);
				jteOutput.setContext("form", null);
				jteOutput.writeContent("/consent\">\n\t\t\t\t<input type=\"hidden\" name=\"_csrf\"");
				// The CSRF token is added as a hidden "_csrf" field to both forms, so approve and
				// cancel requests carry the same token.
				var __jte_html_attribute_8 = csrfToken;
				if (TemplateUtils.isAttributeRendered(__jte_html_attribute_8)) {
					jteOutput.writeContent(" value=\"");
					jteOutput.setContext("input", "value");
					jteOutput.writeUserContent(__jte_html_attribute_8);
					jteOutput.setContext("input", null);
					jteOutput.writeContent("\"");
				}
				jteOutput.writeContent(">\n\t\t\t\t<input type=\"hidden\" name=\"authSessionId\"");
				// authSessionId also goes into both forms, so each POST names the same session
				// being decided.
				var __jte_html_attribute_9 = authSessionId;
				if (TemplateUtils.isAttributeRendered(__jte_html_attribute_9)) {
					jteOutput.writeContent(" value=\"");
					jteOutput.setContext("input", "value");
					jteOutput.writeUserContent(__jte_html_attribute_9);
					jteOutput.setContext("input", null);
					jteOutput.writeContent("\"");
				}
				// This hidden input always sends scope=openid with the approve form. It makes up
				// for the disabled openid checkbox, whose value is never submitted.
				jteOutput.writeContent(">\n\t\t\t\t<input type=\"hidden\" name=\"scope\" value=\"openid\">\n\t\t\t\t<button type=\"submit\" class=\"btn btn-primary login-submit w-100\">");
				jteOutput.setContext("button", null);
				jteOutput.writeUserContent(msg.get("consent.form.button"));
				// The cancel form posts to contextPath followed by "/consent/deny". It carries
				// only the CSRF token and the session id, with no scope or claim fields.
				jteOutput.writeContent("</button>\n\t\t\t</form>\n\t\t</div>\n\t\t<div>\n\t\t\t<form method=\"post\" action=\"");
				jteOutput.setContext("form", "action");
				jteOutput.writeUserContent(contextPath);
				jteOutput.setContext("form", null);
				jteOutput.writeContent("/consent/deny\">\n\t\t\t\t<input type=\"hidden\" name=\"_csrf\"");
				var __jte_html_attribute_10 = csrfToken;
				if (TemplateUtils.isAttributeRendered(__jte_html_attribute_10)) {
					jteOutput.writeContent(" value=\"");
					jteOutput.setContext("input", "value");
					jteOutput.writeUserContent(__jte_html_attribute_10);
					jteOutput.setContext("input", null);
					jteOutput.writeContent("\"");
				}
				jteOutput.writeContent(">\n\t\t\t\t<input type=\"hidden\" name=\"authSessionId\"");
				// The check on authSessionId is repeated for the cancel form, because each
				// attribute is written separately per form.
				var __jte_html_attribute_11 = authSessionId;
				if (TemplateUtils.isAttributeRendered(__jte_html_attribute_11)) {
					jteOutput.writeContent(" value=\"");
					jteOutput.setContext("input", "value");
					jteOutput.writeUserContent(__jte_html_attribute_11);
					jteOutput.setContext("input", null);
					jteOutput.writeContent("\"");
				}
				jteOutput.writeContent(">\n\t\t\t\t<button type=\"submit\" class=\"btn btn-outline-primary login-cancel w-100\">");
				jteOutput.setContext("button", null);
				// The cancel button label comes from a shared "global" message key, not from a
				// consent-specific key.
				jteOutput.writeUserContent(msg.get("global.cancel"));
				jteOutput.writeContent("</button>\n\t\t\t</form>\n\t\t</div>\n\t</div>\n");
			}
		}, contextPath, imagesPath, stylesPath, scriptsPath, csrfToken, authSessionId, authenticatedUser, contextPath + "/consent/logout".toString());
		// This trailing newline is written after the layout call returns, whether or not the
		// layout rendered the body.
		jteOutput.writeContent("\n");
	}
	/**
	 * Adapts a name-to-value map to render's typed parameters. Each cast is unchecked for generic
	 * types, so a wrong element type surfaces later, during rendering.
	 */
	public static void renderMap(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Map<String, Object> params) {
		// msg, authSessionId, the six lists and the four paths are read with get, so a missing key
		// gives null. A null msg or a null list then fails inside render. authenticatedUser,
		// clientName and clientId default to null when absent. csrfToken defaults to an empty
		// string when the key is absent, but stays null if the key is present and mapped to null.
		render(jteOutput, jteHtmlInterceptor, (Messages)params.get("msg"), (String)params.get("authSessionId"), (Map<String, Object>)params.getOrDefault("authenticatedUser", null), (String)params.getOrDefault("clientName", null), (String)params.getOrDefault("clientId", null), (List<String>)params.get("newScopes"), (List<String>)params.get("consentedScopes"), (List<String>)params.get("newEssentialClaims"), (List<String>)params.get("newVoluntaryClaims"), (List<String>)params.get("consentedEssentialClaims"), (List<String>)params.get("consentedVoluntaryClaims"), (String)params.get("contextPath"), (String)params.get("imagesPath"), (String)params.get("stylesPath"), (String)params.get("scriptsPath"), (String)params.getOrDefault("csrfToken", ""));
	}
}
