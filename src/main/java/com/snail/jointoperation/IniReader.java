/*
 * Loads an INI-style text file, either from the app's assets or from a file path, into a map from
 * section name to Properties. Each line is trimmed and handled on its own. A line starting with a
 * bracketed name opens a new section, and later key=value lines go into that section until the
 * next header.
 */
package com.snail.jointoperation;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

public class IniReader {
	protected HashMap<String, Properties> sections = new HashMap<String, Properties>();
	private transient String currentSection;
	private transient Properties properties;

	protected void read(BufferedReader reader) throws IOException {  
		String line;  

		while((line=reader.readLine()) != null) {   
			parseLine(line);  
		}  
	}  

	public IniReader(Context context, String filename, boolean bIsPkgFile) throws IOException {  
		BufferedReader reader = null;
		if (bIsPkgFile)
		{
			InputStream iStream = context.getAssets().open(filename);
			InputStreamReader in = new InputStreamReader(iStream);
			reader = new BufferedReader(in);
		}
		else reader = new BufferedReader(new FileReader(filename));
		try {
			read(reader);
		} finally {
			reader.close();
		}
	}  

	private void parseLine(String line) {  
		line = line.trim();  
		if(line.matches("\\[.*\\].*")) {  
			// Keeps the text between the first '[' and the last ']' on the line; e.g. "[audio] x"
			// gives section "audio". A repeated section name replaces the earlier Properties.
			currentSection = line.replaceFirst("\\[(.*)\\].*", "$1");  
			properties = new Properties();  
			sections.put(currentSection, properties);  
		} else if(line.matches(".*=.*") && properties!=null ) {  
			int i = line.indexOf('=');  
			String name = line.substring(0, i);  
			String value = line.substring(i+1);  
			name = name.trim();  
			value = value.trim();  
			properties.setProperty(name, value);  
		}  
	}  

	public String getValue(String section, String name, String defaultValue) {  
		Properties p = sections.get(section);  
		if(p!=null) {  
			String value = p.getProperty(name); 
			// An empty value counts as missing here, so "k=" yields defaultValue, whereas the
			// two-argument overload returns "".
			if (value != null && !value.equals("")) return value;
		}  
		return defaultValue;  
	}  

	public String getValue(String section, String name) {  
		Properties p = sections.get(section);  

		if(p == null) {  
			return null;  
		}  

		return p.getProperty(name);  
	}  
}
