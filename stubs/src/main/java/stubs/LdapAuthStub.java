// Stand-in, not a product: part of the one small app that stands in for the Connect2id server, LdapAuth and an upstream OpenID provider.
package stubs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the LdapAuth JSON-RPC 2.0 service: {@code user.authGet} and
 * {@code user.get} over the users of {@code data.json}.
 */
@RestController
public class LdapAuthStub {

	private final List<Map<String, Object>> users;

	private final String apiKey;

	public LdapAuthStub(final StubData stubData, @Value("${stubs.api-key}") final String apiKey) {
		this.users = stubData.users();
		this.apiKey = apiKey;
	}

	@PostMapping("/ldapauth")
	@SuppressWarnings("unchecked")
	public Map<String, Object> call(@RequestBody final Map<String, Object> request) {

		Map<String, Object> params = request.get("params") instanceof Map<?, ?> map ? (Map<String, Object>) map : Map.of();
		Map<String, Object> response = new HashMap<>();
		response.put("jsonrpc", "2.0");
		response.put("id", request.get("id"));

		if (! apiKey.equals(params.get("apiKey"))) {
			response.put("error", Map.of("code", -32001, "message", "Invalid API key"));
			return response;
		}
		Map<String, Object> user = users.stream()
			.filter(u -> u.get("uid").equals(params.get("username")))
			.findFirst().orElse(null);

		if ("user.authGet".equals(request.get("method"))) {
			boolean valid = user != null && user.get("password") != null && user.get("password").equals(params.get("password"));
			response.put("result", valid ? attributes(user) : null);
		} else if ("user.get".equals(request.get("method"))) {
			response.put("result", user != null ? attributes(user) : null);
		} else {
			response.put("error", Map.of("code", -32601, "message", "Method not found"));
		}
		return response;
	}

	private Map<String, Object> attributes(final Map<String, Object> user) {

		Map<String, Object> attributes = new HashMap<>(user);
		attributes.remove("password");
		return Map.of("attributes", attributes);
	}
}
