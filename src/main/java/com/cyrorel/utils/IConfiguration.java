/*
 * Contract for a typed key-value store with put, get, remove and commit operations. Each put has a
 * two-argument form and a form taking commitNow, and each getter takes a default for missing
 * entries. In BaseConfiguration, the two-argument puts commit immediately, and the boolean results
 * report commit success, or true when the commit is deferred.
 */
package com.cyrorel.utils;

import java.util.Map;

public interface IConfiguration {
	 public boolean putString(String entry, String value);
	 public boolean putString(String entry, String value, boolean commitNow);

	 public boolean putInt(String entry, int value);
	 public boolean putInt(String entry, int value, boolean commitNow);

	 public boolean putFloat(String entry, float value);
	 public boolean putFloat(String entry, float value, boolean commitNow);

	 public boolean putLong(String entry, long value);
	 public boolean putLong(String entry, long value, boolean commitNow);

	 public boolean putBoolean(String entry, boolean value);
	 public boolean putBoolean(String entry, boolean value, boolean commitNow);

	 public Map<String, ?> getAll();

	 public String getString(String entry, String defaultValue);
	 public int getInt(String entry, int defaultValue);
	 public float getFloat(String entry, float defaultValue);
	 public long getLong(String entry, long defaultValue);
	 public boolean getBoolean(String entry, boolean defaultValue);

	 public boolean commit();
	 public boolean contains(String entry);
	 public boolean clear(String name);
	 public boolean clearAll();
}
