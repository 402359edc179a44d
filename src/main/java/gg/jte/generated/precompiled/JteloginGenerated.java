/*
 * Renders the login page as HTML into a jte HtmlTemplateOutput. render builds the page body as an
 * anonymous HtmlContent and passes it, with the page title and asset paths, to
 * JtelayoutGenerated.render; renderMap unpacks a parameter map into the same render call. The body
 * switches on selectAccount: when true it shows account choices and a new-account form, otherwise
 * a username/password form with optional federated sign-in links. Every dynamic value goes through
 * writeUserContent after setContext names the enclosing tag and attribute, and each attribute
 * context is reset to null once its value is written.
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
 * Holds only static members; the unchecked suppression covers the raw Map and List uses in the
 * account and provider loops and the casts in renderMap.
 */
@SuppressWarnings("unchecked")
public final class JteloginGenerated {
	/**
	 * Template name under which this renderer is identified.
	 */
	public static final String JTE_NAME = "login.jte";
	public static final int[] JTE_LINE_INFO = {0,0,1,2,4,4,4,4,4,23,23,24,24,27,27,27,30,30,31,31,31,32,32,33,33,34,34,34,35,35,36,36,37,37,37,38,38,39,39,40,40,42,42,43,43,43,43,44,44,44,44,44,44,44,44,44,45,45,45,45,45,45,45,45,45,46,46,46,46,46,46,46,46,46,48,48,51,51,53,53,54,54,54,54,55,55,55,55,55,55,55,55,55,56,56,56,56,56,56,56,56,56,58,58,58,61,61,62,62,63,63,63,65,65,65,67,67,68,68,69,69,69,69,69,69,69,69,69,70,70,70,70,70,70,70,70,70,72,72,72,73,73,73,73,73,73,73,73,73,74,74,74,74,74,75,75,75,75,75,75,75,75,75,78,78,78,80,80,80,80,80,80,80,80,80,82,82,83,83,83,84,84,86,86,86,87,87,87,87,87,87,87,87,87,87,87,87,90,90,92,92,93,93,93,93,93,93,93,93,93,93,93,93,95,95,95,97,97,98,98,99,99,102,102,111,111,112,112,112,113,113,113,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,21,21,21};
	/**
	 * Writes the full page in one pass, and the output order follows the statement order, so
	 * reordering blocks reorders the HTML. selectAccount, createAccount, accountSelectionError,
	 * authenticationError and isDemo each toggle a block independently, so several alerts can
	 * appear at once.
	 */
	public static void render(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Messages msg, String actionUrl, String cancelUrl, String authSessionId, boolean authenticationError, String username, String requiredSubject, boolean selectAccount, String csrfToken, List<Map<String, String>> federatedProviders, boolean createAccount, boolean isDemo, boolean accountSelectionError, List<Map<String, Object>> availableAccounts, String contextPath, String imagesPath, String stylesPath, String scriptsPath) {
		jteOutput.writeContent("\n");
		// The page title and the h1 below both use the "login.title" message; the trailing
		// arguments pass contextPath, the asset paths and csrfToken to the layout, with the last
		// three set to null.
		gg.jte.generated.precompiled.JtelayoutGenerated.render(jteOutput, jteHtmlInterceptor, msg.get("login.title"), msg, new HtmlContent() {
			public void writeTo(HtmlTemplateOutput jteOutput) {
				jteOutput.writeContent("\n\t<div class=\"login-page\">\n\t\t<div class=\"login-intro text-center\">\n\t\t\t<h1>");
				// jte escapes user content according to the context set here; a null attribute
				// means element text rather than an attribute value.
				jteOutput.setContext("h1", null);
				jteOutput.writeUserContent(msg.get("login.title"));
				jteOutput.writeContent("</h1>\n\t\t</div>\n\t\t<div class=\"login-panel\">\n\t\t\t");
				if (selectAccount) {
					jteOutput.writeContent("\n\t\t\t\t<div class=\"alert alert-info text-center\" role=\"status\">");
					jteOutput.setContext("div", null);
					jteOutput.writeUserContent(msg.get("login.selectAccount"));
					jteOutput.writeContent("</div>\n\t\t\t");
				}
				jteOutput.writeContent("\n\t\t\t");
				if (createAccount) {
					jteOutput.writeContent("\n\t\t\t\t<div class=\"alert alert-info text-center\" role=\"status\">");
					jteOutput.setContext("div", null);
					jteOutput.writeUserContent(msg.get("login.createAccount"));
					jteOutput.writeContent("</div>\n\t\t\t");
				}
				jteOutput.writeContent("\n\t\t\t");
				if (accountSelectionError) {
					jteOutput.writeContent("\n\t\t\t\t<div class=\"alert alert-danger login-alert text-center\" role=\"alert\">");
					jteOutput.setContext("div", null);
					jteOutput.writeUserContent(msg.get("login.accountSelectionError"));
					jteOutput.writeContent("</div>\n\t\t\t");
				}
				jteOutput.writeContent("\n\t\t\t");
				if (selectAccount) {
					jteOutput.writeContent("\n\t\t\t\t");
					// Inside this branch selectAccount is already true, so the list renders
					// whenever availableAccounts is non-null and non-empty. For example, a single
					// account passes through the first clause even though size() > 1 is false,
					// while a null list skips straight to the new-account form.
					if (availableAccounts != null && ((selectAccount && !availableAccounts.isEmpty()) || availableAccounts.size() > 1)) {
						jteOutput.writeContent("\n\t\t\t\t\t<div class=\"account-list mb-4\">\n\t\t\t\t\t\t");
						// Each account gets its own form posting to contextPath + "/login/select",
						// so the submitted slot identifies which account was clicked.
						for (Map account : availableAccounts) {
							jteOutput.writeContent("\n\t\t\t\t\t\t\t<form method=\"post\" action=\"");
							// The attribute context is set before the URL prefix and reset after
							// it, so the literal path that follows is written as plain content
							// rather than escaped.
							jteOutput.setContext("form", "action");
							jteOutput.writeUserContent(contextPath);
							jteOutput.setContext("form", null);
							jteOutput.writeContent("/login/select\" class=\"account-option-form\">\n\t\t\t\t\t\t\t\t<input type=\"hidden\" name=\"_csrf\"");
							// When isAttributeRendered rejects a value the whole value attribute
							// is omitted, leaving a bare hidden input.
							var csrfValue = csrfToken;
							if (TemplateUtils.isAttributeRendered(csrfValue)) {
								jteOutput.writeContent(" value=\"");
								jteOutput.setContext("input", "value");
								jteOutput.writeUserContent(csrfValue);
								jteOutput.setContext("input", null);
								jteOutput.writeContent("\"");
							}
							jteOutput.writeContent(">\n\t\t\t\t\t\t\t\t<input type=\"hidden\" name=\"authSessionId\"");
							var authSessionIdValue = authSessionId;
							if (TemplateUtils.isAttributeRendered(authSessionIdValue)) {
								jteOutput.writeContent(" value=\"");
								jteOutput.setContext("input", "value");
								jteOutput.writeUserContent(authSessionIdValue);
								jteOutput.setContext("input", null);
								jteOutput.writeContent("\"");
							}
							jteOutput.writeContent(">\n\t\t\t\t\t\t\t\t<input type=\"hidden\" name=\"slot\"");
							// String.valueOf turns the slot into text: an Integer 2 becomes "2",
							// and a missing "slot" key becomes the four-letter string "null"
							// rather than a null reference.
							var slotValue = String.valueOf(account.get("slot"));
							if (TemplateUtils.isAttributeRendered(slotValue)) {
								jteOutput.writeContent(" value=\"");
								jteOutput.setContext("input", "value");
								jteOutput.writeUserContent(slotValue);
								jteOutput.setContext("input", null);
								jteOutput.writeContent("\"");
							}
							jteOutput.writeContent(">\n\t\t\t\t\t\t\t\t<button type=\"submit\" class=\"account-option\">\n\t\t\t\t\t\t\t\t\t");
							// The button body is delegated to JteuserGenerated.render with this
							// account's map, the shared session id and contextPath; the last two
							// arguments are null and an empty string.
							gg.jte.generated.precompiled.JteuserGenerated.render(jteOutput, jteHtmlInterceptor, msg, authSessionId, account, contextPath, null, "");
							jteOutput.writeContent("\n\t\t\t\t\t\t\t\t</button>\n\t\t\t\t\t\t\t</form>\n\t\t\t\t\t\t");
						}
						jteOutput.writeContent("\n\t\t\t\t\t</div>\n\t\t\t\t");
					}
					// In select mode this form is written even when no account list was shown, so
					// the new-account option is present in that mode every time.
					jteOutput.writeContent("\n\t\t\t\t<form method=\"post\" action=\"");
					jteOutput.setContext("form", "action");
					jteOutput.writeUserContent(contextPath);
					jteOutput.setContext("form", null);
					jteOutput.writeContent("/login/new-account\" class=\"account-option-form\">\n\t\t\t\t\t<input type=\"hidden\" name=\"_csrf\"");
					var csrfValue = csrfToken;
					if (TemplateUtils.isAttributeRendered(csrfValue)) {
						jteOutput.writeContent(" value=\"");
						jteOutput.setContext("input", "value");
						jteOutput.writeUserContent(csrfValue);
						jteOutput.setContext("input", null);
						jteOutput.writeContent("\"");
					}
					jteOutput.writeContent(">\n\t\t\t\t\t<input type=\"hidden\" name=\"authSessionId\"");
					var authSessionIdValue = authSessionId;
					if (TemplateUtils.isAttributeRendered(authSessionIdValue)) {
						jteOutput.writeContent(" value=\"");
						jteOutput.setContext("input", "value");
						jteOutput.writeUserContent(authSessionIdValue);
						jteOutput.setContext("input", null);
						jteOutput.writeContent("\"");
					}
					jteOutput.writeContent(">\n\t\t\t\t\t<button type=\"submit\" class=\"btn btn-outline-primary login-cancel w-100 mt-4\">\n\t\t\t\t\t\t");
					jteOutput.setContext("button", null);
					jteOutput.writeUserContent(msg.get("login.newAccount"));
					jteOutput.writeContent("\n\t\t\t\t\t</button>\n\t\t\t\t</form>\n\t\t\t");
				}
				jteOutput.writeContent("\n\t\t\t");
				// Placed outside both mode branches, so the authentication error shows in
				// account-selection and login modes alike.
				if (authenticationError) {
					jteOutput.writeContent("\n\t\t\t");
					jteOutput.writeContent("\n\t\t\t\t<div class=\"alert alert-danger login-alert\" role=\"alert\">\n\t\t\t\t\t<p><strong>");
					jteOutput.setContext("strong", null);
					jteOutput.writeUserContent(msg.get("error.authentication"));
					jteOutput.writeContent("</strong></p>\n\t\t\t\t</div>\n\t\t\t");
				}
				jteOutput.writeContent("\n\t\t\t");
				// The login form is the exact complement of the select branch above, so exactly
				// one of the two is written per render.
				if (!selectAccount) {
					jteOutput.writeContent("\n\t\t\t<form class=\"login-form\" role=\"form\" method=\"post\"");
					var actionUrlValue = actionUrl;
					if (TemplateUtils.isAttributeRendered(actionUrlValue)) {
						jteOutput.writeContent(" action=\"");
						jteOutput.setContext("form", "action");
						jteOutput.writeUserContent(actionUrlValue);
						jteOutput.setContext("form", null);
						jteOutput.writeContent("\"");
					}
					jteOutput.writeContent(">\n\t\t\t\t<input type=\"hidden\" name=\"_csrf\"");
					var csrfValue = csrfToken;
					if (TemplateUtils.isAttributeRendered(csrfValue)) {
						jteOutput.writeContent(" value=\"");
						jteOutput.setContext("input", "value");
						jteOutput.writeUserContent(csrfValue);
						jteOutput.setContext("input", null);
						jteOutput.writeContent("\"");
					}
					jteOutput.writeContent(">\n\t\t\t\t<div class=\"form-field\">\n\t\t\t\t\t<label for=\"username\">");
					jteOutput.setContext("label", null);
					jteOutput.writeUserContent(msg.get("login.form.username"));
					jteOutput.writeContent("</label>\n\t\t\t\t\t<input type=\"text\" class=\"form-control\" id=\"username\" name=\"username\"");
					// The field is prefilled from username, not from requiredSubject;
					// requiredSubject only decides below whether the field is locked.
					var usernameValue = username;
					if (TemplateUtils.isAttributeRendered(usernameValue)) {
						jteOutput.writeContent(" value=\"");
						jteOutput.setContext("input", "value");
						jteOutput.writeUserContent(usernameValue);
						jteOutput.setContext("input", null);
						jteOutput.writeContent("\"");
					}
					jteOutput.writeContent("\n\t\t\t\t\t");
					// Any non-null requiredSubject, even an empty string, adds readonly.
					if ((requiredSubject != null)) {
						jteOutput.writeContent(" readonly");
					}
					jteOutput.writeContent("\n\t\t\t\t\t");
					// Placeholder text comes from the message bundle; if isAttributeRendered
					// rejects it, no placeholder attribute is written.
					var usernamePlaceholder = msg.get("login.form.username.placeholder");
					if (TemplateUtils.isAttributeRendered(usernamePlaceholder)) {
						jteOutput.writeContent(" placeholder=\"");
						jteOutput.setContext("input", "placeholder");
						jteOutput.writeUserContent(usernamePlaceholder);
						jteOutput.setContext("input", null);
						jteOutput.writeContent("\"");
					}
					jteOutput.writeContent(" required autofocus>\n\t\t\t\t</div>\n\t\t\t\t<div class=\"form-field\">\n\t\t\t\t\t<label for=\"password\">");
					jteOutput.setContext("label", null);
					jteOutput.writeUserContent(msg.get("login.form.password"));
					// The password input never receives a value attribute, so a re-rendered form
					// always starts with an empty password field.
					jteOutput.writeContent("</label>\n\t\t\t\t\t<input type=\"password\" class=\"form-control\" id=\"password\" name=\"password\"\n\t\t\t\t\t");
					var passwordPlaceholder = msg.get("login.form.password.placeholder");
					if (TemplateUtils.isAttributeRendered(passwordPlaceholder)) {
						jteOutput.writeContent(" placeholder=\"");
						jteOutput.setContext("input", "placeholder");
						jteOutput.writeUserContent(passwordPlaceholder);
						jteOutput.setContext("input", null);
						jteOutput.writeContent("\"");
					}
					jteOutput.writeContent(" required>\n\t\t\t\t</div>\n\t\t\t\t");
					if (isDemo) {
						jteOutput.writeContent("\n\t\t\t\t<p class=\"form-text login-hint\">");
						jteOutput.setContext("p", null);
						jteOutput.writeUserContent(msg.get("login.hint"));
						jteOutput.writeContent("</p>\n\t\t\t\t");
					}
					jteOutput.writeContent("\n\t\t\t\t<div class=\"login-actions\">\n\t\t\t\t\t<button type=\"submit\" class=\"btn btn-primary login-submit\">");
					jteOutput.setContext("button", null);
					jteOutput.writeUserContent(msg.get("global.login"));
					jteOutput.writeContent("</button>\n\t\t\t\t\t<a");
					var cancelUrlValue = cancelUrl;
					// If cancelUrl is rejected, the anchor is written without an href.
					if (TemplateUtils.isAttributeRendered(cancelUrlValue)) {
						jteOutput.writeContent(" href=\"");
						jteOutput.setContext("a", "href");
						jteOutput.writeUserContent(cancelUrlValue);
						jteOutput.setContext("a", null);
						jteOutput.writeContent("\"");
					}
					jteOutput.writeContent(" class=\"btn btn-outline-primary login-cancel\" role=\"button\">");
					jteOutput.setContext("a", null);
					jteOutput.writeUserContent(msg.get("global.cancel"));
					jteOutput.writeContent("</a>\n\t\t\t\t</div>\n\t\t\t</form>\n\t\t\t");
					// Links need all three conditions; a null authSessionId suppresses them
					// because it is embedded in every link's query string.
					if (federatedProviders != null && !federatedProviders.isEmpty() && authSessionId != null) {
						jteOutput.writeContent("\n\t\t\t\t<hr class=\"my-4\" />\n\t\t\t\t");
						// Each href is assembled from four pieces: with contextPath "/app",
						// registrationId "x" and authSessionId "s1" it reads
						// "/app/login/federated/x?authSessionId=s1", and each dynamic piece is
						// written in the href context. A registrationId that is not a String
						// throws ClassCastException at the cast.
						for (Map provider : federatedProviders) {
							jteOutput.writeContent("\n\t\t\t\t\t<a href=\"");
							jteOutput.setContext("a", "href");
							jteOutput.writeUserContent(contextPath);
							jteOutput.setContext("a", null);
							jteOutput.writeContent("/login/federated/");
							jteOutput.setContext("a", "href");
							jteOutput.writeUserContent(((String)provider.get("registrationId")));
							jteOutput.setContext("a", null);
							jteOutput.writeContent("?authSessionId=");
							jteOutput.setContext("a", "href");
							jteOutput.writeUserContent(authSessionId);
							jteOutput.setContext("a", null);
							jteOutput.writeContent("\"\n\t\t\t\t\t\tclass=\"btn btn-outline-primary login-cancel w-100\" role=\"button\">\n\t\t\t\t\t\t");
							jteOutput.setContext("a", null);
							// The provider's clientName is passed as an argument to the
							// "login.federated" message.
							jteOutput.writeUserContent(msg.get("login.federated", provider.get("clientName")));
							jteOutput.writeContent("\n\t\t\t\t\t</a>\n\t\t\t\t");
						}
						jteOutput.writeContent("\n\t\t\t");
					}
					jteOutput.writeContent("\n\t\t\t");
				}
				jteOutput.writeContent("\n\t\t</div>\n\t</div>\n\t");
				// Demo mode adds a fixed footer of literal text and links below the panel,
				// separate from the demo hint inside the form.
				if (isDemo) {
					jteOutput.writeContent("\n\t<div class=\"col-md-12 text-center mb-3\">\n\t\t<small class=\"login-hint\">\n\t\t\tThis sample <a target=\"_blank\" href=\"https://vendor.example/products/server\">Sample server</a> Login &amp;\n\t\t\tLogout Page can be <a target=\"_blank\" href=\"https://github.com/example-vendor/sample-login-logout#customization\">customized</a>\n\t\t\t<br>\n\t\t\tQuestions? Email <a href=\"mailto:support@vendor.example\">support@vendor.example</a>\n\t\t</small>\n\t</div>\n\t");
				}
				jteOutput.writeContent("\n");
			}
		}, contextPath, imagesPath, stylesPath, scriptsPath, csrfToken, null, null, null);
		jteOutput.writeContent("\n");
	}
	/**
	 * Looks up each parameter by name and casts it. Absent flags default to false, absent
	 * csrfToken to an empty string, and absent username, requiredSubject, federatedProviders and
	 * availableAccounts to null; msg, the URLs and the paths use get and become null when missing.
	 * A flag key present but mapped to null yields null, and unboxing it into the boolean
	 * parameter throws NullPointerException; a value of the wrong type throws ClassCastException.
	 */
	public static void renderMap(HtmlTemplateOutput jteOutput, HtmlInterceptor jteHtmlInterceptor, Map<String, Object> params) {
		render(jteOutput, jteHtmlInterceptor, (Messages)params.get("msg"), (String)params.get("actionUrl"), (String)params.get("cancelUrl"), (String)params.get("authSessionId"), (Boolean)params.getOrDefault("authenticationError", false), (String)params.getOrDefault("username", null), (String)params.getOrDefault("requiredSubject", null), (Boolean)params.getOrDefault("selectAccount", false), (String)params.getOrDefault("csrfToken", ""), (List)params.getOrDefault("federatedProviders", null), (Boolean)params.getOrDefault("createAccount", false), (Boolean)params.getOrDefault("isDemo", false), (Boolean)params.getOrDefault("accountSelectionError", false), (List)params.getOrDefault("availableAccounts", null), (String)params.get("contextPath"), (String)params.get("imagesPath"), (String)params.get("stylesPath"), (String)params.get("scriptsPath"));
	}
}
