/*
 * Stand-in for the application server's framework: a record, one JSON object of the data file.
 * Attribute names are upper case in the file; a nested array is a relationship named by its child
 * object. Numbers are JSON numbers, read and written with the default locale's separator.
 */
package psdi.mbo;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class Mbo implements MboRemote
{
	private final JsonObject data;
	private final String name;
	private final MboRemote owner;

	public Mbo(JsonObject data, String name, MboRemote owner)
	{
		this.data = data;
		this.name = name;
		this.owner = owner;
	}

	private JsonElement get(String attribute)
	{
		JsonElement value = data.get(attribute.toUpperCase(Locale.ROOT));
		return value == null || value.isJsonNull() ? null : value;
	}

	private static char separator()
	{
		return DecimalFormatSymbols.getInstance().getDecimalSeparator();
	}

	/** A number keeps its scale, with the default locale's separator; a missing value is "". */
	public String getString(String attribute)
	{
		JsonElement value = get(attribute);
		if (value == null)
			return "";
		JsonPrimitive primitive = value.getAsJsonPrimitive();
		if (primitive.isNumber())
			return primitive.getAsBigDecimal().toPlainString().replace('.', separator());
		return primitive.getAsString();
	}

	/** "" is stored as null, a number in the default locale as a JSON number. */
	public void setValue(String attribute, String value, long flags)
	{
		// The flags are ignored in this stub, whereas the framework's setValue applies them as
		// access and validation modifiers.
		JsonElement stored;
		if (value.equals(""))
			stored = JsonNull.INSTANCE;
		else if (value.matches("-?\\d+(" + Pattern.quote(String.valueOf(separator())) + "\\d+)?"))
			stored = new JsonPrimitive(new BigDecimal(value.replace(separator(), '.')));
		else
			stored = new JsonPrimitive(value);
		data.add(attribute.toUpperCase(Locale.ROOT), stored);
	}

	public boolean isNull(String attribute)
	{
		return getString(attribute).equals("");
	}

	public int getInt(String attribute)
	{
		JsonElement value = get(attribute);
		return value == null ? 0 : value.getAsInt();
	}

	public boolean getBoolean(String attribute)
	{
		JsonElement value = get(attribute);
		return value != null && value.getAsBoolean();
	}

	/** The name of the array that holds the record. */
	public String getName()
	{
		return name;
	}

	/** The record that holds this record's array. */
	public MboRemote getOwner()
	{
		return owner;
	}

	/** The records of the nested array named by the relationship. */
	public MboSetRemote getMboSet(String relationship)
	{
		String child = relationship.toUpperCase(Locale.ROOT);
		List<MboRemote> mbos = new ArrayList<MboRemote>();
		JsonArray records = data.has(child) ? data.getAsJsonArray(child) : new JsonArray();
		for (JsonElement record : records)
			mbos.add(new Mbo(record.getAsJsonObject(), child, this));
		return new MboSet(mbos);
	}
}
