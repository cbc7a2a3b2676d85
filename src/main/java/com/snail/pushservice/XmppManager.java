package com.snail.pushservice;

import java.util.ArrayList;
import java.util.List;

/**
 * The push service's XMPP client: its connection steps wait in the task list.
 */
public class XmppManager {

	private final List<Runnable> taskList = new ArrayList<Runnable>();

	public List<Runnable> getTaskList() {
		return taskList;
	}
}
