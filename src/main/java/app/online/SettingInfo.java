package app.online;

/** A personal setting; the value is "1" (allowed) or "0" (refused). */
public final class SettingInfo {
	public String configId;
	public String configName;
	/**
	 * Held as the string "1" or "0", not as a boolean.
	 */
	public String configValue;
}
