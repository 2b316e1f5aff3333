/* Stand-in for the application server's framework: the synonym domains of the data file. */
package psdi.mbo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Translate
{
	private final JsonObject domains;

	public Translate(JsonObject domains)
	{
		this.domains = domains;
	}

	/**
	 * The internal value that the domain lists for the value, or null where it lists none.
	 */
	public String toInternalString(String domain, String value)
	{
		JsonObject synonyms = domains.getAsJsonObject(domain);
		JsonElement internal = synonyms == null ? null : synonyms.get(value);
		return internal == null ? null : internal.getAsString();
	}
}
