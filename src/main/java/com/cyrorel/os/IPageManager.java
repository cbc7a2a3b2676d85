/*
 * Page navigation: forward opens a page, optionally saving the current one on a back stack;
 * backward returns to the latest saved page; the clear methods drop entries.
 */
package com.cyrorel.os;

import android.os.Bundle;

public interface IPageManager {
	public void forward(Class<?> pageClass);

	public void forward(Class<?> pageClass, Bundle args);

	public void forward(Class<?> pageClass, boolean isSave);

	public void forward(Class<?> pageClass, Bundle args, boolean isSave);

	public void backward();

	public void clearPageStack(int count);

	public void clearAllPageStack();
}
