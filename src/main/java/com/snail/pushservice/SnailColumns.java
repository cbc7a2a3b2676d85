/*
 * Holds the column names of a notification record and two read-state values, 0 and 1.
 */
package com.snail.pushservice;

public interface SnailColumns {

	int NOT_READ=0;
	int HAS_READ=1;
	
	public interface Notification{
		String ID = "id";
		
		String TITLE = "title";
		
		String CONTENT = "content";
		
		String EXPAND_MESSAGE = "expand_message";
		
		String CREATE_DATE = "create_date";
		
		String  IS_READ = "is_read";
	}
}
