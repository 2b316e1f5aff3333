/*
 * Stand-in for the application server's framework: a session on the server. The server's data is
 * one JSON file, stubs/data.json or the file that the system property stubs.data names; connect()
 * reads it and save() writes all of it back.
 */
package psdi.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;

public class MXSession
{
	private static final MXSession session = new MXSession();

	private String userName;
	private String password;
	private String host;
	private final UserInfo userInfo = new UserInfo();
	private JsonObject data;
	private Translate translate;

	public static MXSession getSession()
	{
		return session;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getHost()
	{
		return host;
	}

	/** The server here is its data file. */
	public String getServer()
	{
		return dataFile().toString();
	}

	private Path dataFile()
	{
		return Paths.get(System.getProperty("stubs.data", "stubs/data.json"));
	}

	/**
	 * Reads the data file, and refuses a user and password that its MAXUSER does not list.
	 */
	public void connect() throws MXException
	{
		try {
			data = JsonParser.parseString(Files.readString(dataFile(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new MXException("system", "nodata", "Cannot read " + dataFile() + ": " + e.getMessage());
		}
		JsonElement known = data.getAsJsonObject("MAXUSER").get(userName);
		if (known == null || !known.getAsString().equals(password))
			throw new MXAccessException("access", "invaliduser", "Invalid user name or password for " + userName);
		translate = new Translate(data.getAsJsonObject("SYNONYMDOMAIN"));
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public Translate getTranslate()
	{
		return translate;
	}

	/**
	 * The records of the top-level array named by the object, only those of the user's site when
	 * one is set, in a set of the class that MAXOBJECT names for the object.
	 */
	public MboSetRemote getMboSet(String object) throws MXException
	{
		List<MboRemote> mbos = new ArrayList<MboRemote>();
		for (JsonElement record : data.getAsJsonArray(object)) {
			Mbo mbo = new Mbo(record.getAsJsonObject(), object, null);
			if (userInfo.getSite() == null || userInfo.getSite().equals(mbo.getString("SITEID")))
				mbos.add(mbo);
		}
		JsonElement setClass = data.getAsJsonObject("MAXOBJECT").get(object);
		if (setClass == null)
			return new MboSet(mbos);
		try {
			return (MboSetRemote) Class.forName(setClass.getAsString()).getConstructor(List.class).newInstance(mbos);
		} catch (ReflectiveOperationException e) {
			throw new MXException("system", "nomboset", "Cannot create " + setClass + ": " + e);
		}
	}

	/** Writes all the data back to the data file. */
	public void save() throws MXException
	{
		try {
			Files.writeString(dataFile(), new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(data),
					StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new MXException("system", "nosave", "Cannot write " + dataFile() + ": " + e.getMessage());
		}
	}
}
