/*
 * Static helpers for the login web layer: turning user attributes from an authentication result
 * into subject session claims, reading the authorization prompt kept in the HTTP session, and
 * filling login page model attributes. extractSubjectSessionClaims builds the claims map and
 * reduces avatar values to one "picture" entry holding an http(s) URL or an image data URI.
 * updateSubjectSessionClaims PUTs such a map to the session endpoint, and
 * addClaimsToResponseSession copies it into a response's sub_session map. The prompt helpers read
 * the "c2idAuthPrompt" session attribute and copy its fields into the model for the "login" view.
 */
package com.nimbusds.login.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.login.config.ApplicationProperties;
import com.nimbusds.login.domain.AuthenticationResult;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ByteArrayEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.ui.Model;

@Component
public class Utils {

    private static final Logger logger = LoggerFactory.getLogger(Utils.class);

    private static String appName;

    /**
     * Spring calls this setter on the component instance with the display-name property, which
     * fills the static field read by getAppName; before that the name is null.
     */
    @Value("${server.servlet.application-display-name}")
    public void setAppName(final String appName) {
        Utils.appName = appName;
    }

    public static String getAppName() {
        return appName;
    }

    public static void updateSubjectSessionClaims(final String sessionId,
        final Map<String, Object> claims,
        final ApplicationProperties config,
        final ObjectMapper jsonMapper) throws IOException {
        // Sends the claims as a JSON body in a PUT to the endpoint plus the session resource path
        // plus /sessions/claims, with the subject session ID in the SID header and the configured
        // access token as bearer credential. A serialization failure is thrown as an IOException
        // subtype before any request is sent.
        Request.Put(config.getEndpoint() + config.getSession().getResourcePath()
                + "/sessions/claims")
            .addHeader("Authorization", "Bearer " + config.getSession().getAccessToken())
            .addHeader("Content-Type", "application/json;charset=UTF-8")
            .addHeader("SID", sessionId)
            .body(new ByteArrayEntity(jsonMapper.writeValueAsBytes(claims)))
            .execute()
            .handleResponse(hr -> {
                // Any 2xx status counts as success and returns nothing; every other status becomes
                // an IOException carrying the status line.
                int status = hr.getStatusLine().getStatusCode();
                if (status >= 200 && status < 300) {
                    return null;
                }
                throw new IOException(
                    "Subject session claims update failed: " + hr.getStatusLine());
            });
    }

    /**
     * Reads details.result.attributes; any missing or non-map level gives an immutable empty map.
     */
    public static Map<String, Object> extractSubjectSessionClaims(final AuthenticationResult result) {
        if (result == null || result.getDetails() == null) {
            return Collections.emptyMap();
        }
        Object resultObject = result.getDetails().get("result");
        if (!(resultObject instanceof Map)) {
            return Collections.emptyMap();
        }
        Object attributesObject = ((Map<?, ?>) resultObject).get("attributes");
        if (!(attributesObject instanceof Map)) {
            return Collections.emptyMap();
        }

        Map<String, Object> claims = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) attributesObject).entrySet()) {
            String name = (String) entry.getKey();
            // userID is never copied into the claims.
            if ("userID".equals(name)) {
                continue;
            }
            // Attributes named jpegPhoto or picture, in any letter case, both feed the single
            // "picture" claim.
            if ("jpegPhoto".equalsIgnoreCase(name) || "picture".equalsIgnoreCase(name)) {
                String picture = normalizePicture(entry.getValue());
                // An unusable value is skipped. A jpegPhoto value is also skipped once "picture"
                // is set, while a picture-named attribute overwrites an earlier one. Example:
                // picture=URL then jpegPhoto=bytes keeps the URL, and jpegPhoto=bytes then
                // picture=URL also ends with the URL.
                if (StringUtils.isBlank(picture) || claims.containsKey("picture") && !"picture".equalsIgnoreCase(name)) {
                    continue;
                }
                claims.put("picture", picture);
            } else {
                claims.put(name, entry.getValue());
            }
        }
        return claims;
    }

    /**
     * Accepts raw bytes, an http(s) URL (returned trimmed and unchecked), a base64 image data URI
     * (kept only if its payload decodes to a recognised image), or bare base64 text; anything else
     * gives null.
     */
    private static String normalizePicture(final Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            return imageDataUri((byte[]) value);
        }

        String picture = String.valueOf(value).trim();
        if (picture.startsWith("http://") || picture.startsWith("https://")) {
            return picture;
        }
        if (picture.startsWith("data:image/") && picture.contains(";base64,")) {
            return validImageDataUri(picture) ? picture : null;
        }

        // Whitespace such as line breaks is stripped first because the basic Base64 decoder
        // rejects it; text that still fails to decode is logged and dropped.
        String compactBase64 = picture.replaceAll("\\s+", "");
        try {
            return imageDataUri(Base64.getDecoder().decode(compactBase64));
        } catch (IllegalArgumentException e) {
            logger.warn("Ignoring an invalid avatar value from the authentication provider");
            return null;
        }
    }

    private static String imageDataUri(final byte[] image) {
        // The MIME type is detected from the bytes themselves, so bytes of an unrecognised format
        // give null rather than a mislabelled URI.
        String mimeType = imageMimeType(image);
        return mimeType == null ? null : "data:" + mimeType + ";base64,"
            + Base64.getEncoder().encodeToString(image);
    }

    private static boolean validImageDataUri(final String value) {
        // Only the text after the first comma is decoded; the MIME type declared in the prefix is
        // not compared with the detected one.
        int separator = value.indexOf(",");
        if (separator < 0) {
            return false;
        }
        try {
            return imageMimeType(Base64.getDecoder().decode(value.substring(separator + 1))) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Compares leading bytes, and for WebP also bytes 8 to 11, against four fixed signatures. Each
     * length check keeps its indexes in range, so input shorter than three bytes, including an
     * empty array, gives null.
     */
    private static String imageMimeType(final byte[] image) {
        if (image.length >= 3
            && (image[0] & 0xFF) == 0xFF
            && (image[1] & 0xFF) == 0xD8
            && (image[2] & 0xFF) == 0xFF) {
            return "image/jpeg";
        }
        if (image.length >= 8
            && (image[0] & 0xFF) == 0x89
            && image[1] == 'P'
            && image[2] == 'N'
            && image[3] == 'G') {
            return "image/png";
        }
        if (image.length >= 6
            && image[0] == 'G'
            && image[1] == 'I'
            && image[2] == 'F'
            && image[3] == '8') {
            return "image/gif";
        }
        if (image.length >= 12
            && image[0] == 'R'
            && image[1] == 'I'
            && image[2] == 'F'
            && image[3] == 'F'
            && image[8] == 'W'
            && image[9] == 'E'
            && image[10] == 'B'
            && image[11] == 'P') {
            return "image/webp";
        }
        return null;
    }

    /**
     * Prefers sub_session.sid and falls back to a top-level sub_sid, returning null if neither is
     * present. Example: {sub_session:{}, sub_sid:"s1"} gives "s1".
     */
    public static String subjectSessionId(final Map<String, Object> response) {
        Object subSession = response.get("sub_session");
        if (subSession instanceof Map) {
            Object sid = ((Map<?, ?>) subSession).get("sid");
            if (sid != null) {
                return String.valueOf(sid);
            }
        }
        Object sid = response.get("sub_sid");
        return sid != null ? String.valueOf(sid) : null;
    }

    @SuppressWarnings("unchecked")
    public static void addClaimsToResponseSession(final Map<String, Object> response,
        final Map<String, Object> claims) {
        // Changes the response map in place: empty claims leave it untouched, and a missing or
        // non-map sub_session means the claims are not added. The claims map itself is stored, not
        // a copy of it.
        if (claims.isEmpty()) {
            return;
        }
        Object subSession = response.get("sub_session");
        if (subSession instanceof Map) {
            ((Map<String, Object>) subSession).put("claims", claims);
        }
    }

    /**
     * Returns the prompt only when the authSessionId parameter equals the prompt's sid as a
     * string; with no parameter or a mismatch it returns null. The no-argument getSession creates
     * an HTTP session if none exists.
     */
    public static Map<String, Object> authPrompt(final HttpServletRequest request) {
        Object value = request.getSession().getAttribute("c2idAuthPrompt");
        if (!(value instanceof Map)) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> prompt = (Map<String, Object>) value;
        String authSessionId = request.getParameter("authSessionId");
        return authSessionId != null && authSessionId.equals(String.valueOf(prompt.get("sid"))) ? prompt : null;
    }

    public static String requiredSubject(final HttpServletRequest request) {
        Map<String, Object> prompt = authPrompt(request);
        return prompt == null ? null : value(prompt.get("required_sub"));
    }

    /**
     * With no prompt only the two flags are set, both false. Otherwise username is the required
     * subject when non-blank, else the login hint, and selectAccount is forced false in
     * new-account mode.
     */
    public static void populatePrompt(final Model model, final Map<String, Object> prompt, final boolean newAccountMode) {
        if (prompt == null) {
            model.addAttribute("selectAccount", false);
            model.addAttribute("createAccount", false);
            return;
        }
        String requiredSubject = value(prompt.get("required_sub"));
        String loginHint = value(prompt.get("login_hint"));
        model.addAttribute("requiredSubject", requiredSubject);
        model.addAttribute("username", StringUtils.isNotBlank(requiredSubject) ? requiredSubject
            : loginHint);
        model.addAttribute("selectAccount", !newAccountMode && booleanValue(prompt.get("select_account")));
        model.addAttribute("createAccount", booleanValue(prompt.get("create_account")));
    }

    /**
     * Removes select_account from each prompt parameter and drops a prompt parameter left empty;
     * other parts are kept exactly as given, while a rewritten prompt is re-encoded with spaces as
     * "+". Example: "a=1&prompt=login%20select_account" becomes "a=1&prompt=login", and
     * "prompt=select_account&b=2" becomes "b=2". Blank input is returned unchanged.
     */
    public static String removeSelectAccountPrompt(final String query) {
        if (StringUtils.isBlank(query)) {
            return query;
        }

        List<String> retained = new ArrayList<>();
        for (String part : query.split("&")) {
            int separator = part.indexOf('=');
            String encodedName = separator >= 0 ? part.substring(0, separator) : part;
            String encodedValue = separator >= 0 ? part.substring(separator + 1) : "";
            String name = URLDecoder.decode(encodedName, StandardCharsets.UTF_8);
            String value = URLDecoder.decode(encodedValue, StandardCharsets.UTF_8);

            if (!"prompt".equals(name)) {
                retained.add(part);
                continue;
            }

            List<String> promptValues = new ArrayList<>();
            for (String promptValue : value.split("\\s+")) {
                if (!"select_account".equals(promptValue)) {
                    promptValues.add(promptValue);
                }
            }
            if (!promptValues.isEmpty()) {
                retained.add(URLEncoder.encode(name, StandardCharsets.UTF_8)
                    + "=" + URLEncoder.encode(String.join(" ", promptValues), StandardCharsets.UTF_8));
            }
        }
        return String.join("&", retained);
    }

    /**
     * Accepts a Boolean or a case-insensitive "true" string; null gives false because
     * String.valueOf turns it into "null".
     */
    public static boolean booleanValue(final Object value) {
        return value instanceof Boolean ? (boolean) value : "true".equalsIgnoreCase(String.valueOf(value));
    }

    /**
     * Renders the login view with the selection error flag, form and cancel URLs built from this
     * request, and the prompt fields; new-account mode needs the newAccountLogin session attribute
     * to be Boolean TRUE.
     */
    public static String selectionError(final HttpServletRequest request,
        final Model model,
        final String authSessionId) {
        model.addAttribute("accountSelectionError", true);
        model.addAttribute("authenticationError", false);
        model.addAttribute("actionUrl", currentUrl(request));
        model.addAttribute("cancelUrl", cancelUrl(request));
        model.addAttribute("authSessionId", authSessionId);
        populatePrompt(model, authPrompt(request), Boolean.TRUE.equals(request.getSession()
            .getAttribute("newAccountLogin")));
        return "login";
    }

    public static String currentUrl(final HttpServletRequest request) {
        return request.getContextPath() + "/login" + querySuffix(request);
    }

    /**
     * A missing authSessionId still yields the cancel URL, with an empty parameter value.
     */
    public static String cancelUrl(final HttpServletRequest request) {
        String authSessionId = request.getParameter("authSessionId");
        return request.getContextPath() + "/login/cancel?authSessionId="
            + (authSessionId == null ? "" : URLEncoder.encode(authSessionId, StandardCharsets.UTF_8));
    }

    public static String querySuffix(final HttpServletRequest request) {
        String queryString = request.getQueryString();
        return StringUtils.isBlank(queryString) ? "" : "?" + queryString;
    }

    /**
     * Removes every square bracket, so a list whose string form is "[a, b]" renders as "a, b";
     * null renders as an empty string.
     */
    public static String renderString(final Object val) {
        if (val == null) {
            return "";
        }
        return String.valueOf(val).replaceAll("[\\[\\]]", "");
    }

    /**
     * Unlike renderString, null stays null here.
     */
    private static String value(final Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
