package com.cyrorel.net.http;

/**
 * One name/value pair of a request's form parameters or headers, or of a response's headers.
 */
public class HttpPair {
	private String name;
	private String value;

	/**
	 * Name and value are stored as given; null is not rejected.
	 */
	public HttpPair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
