// Stand-in, not a product: part of the one small app that stands in for the Connect2id server, LdapAuth and an upstream OpenID provider.
package stubs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

/**
 * Stand-in data from {@code data.json}: the relying parties registered at
 * the Connect2id server stand-in and the LdapAuth stand-in's users.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record StubData(List<Map<String, Object>> clients, List<Map<String, Object>> users) {
}
