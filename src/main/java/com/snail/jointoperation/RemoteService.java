/*
 * Exposes the screenshot Binder only to clients that bind with an action equal to IScreenShot's
 * class name, and joins each request's directory and file name into one path for
 * SnailJonitOperationJni.doScreenShot.
 */
package com.snail.jointoperation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;

public class RemoteService extends Service {
	@Override
	public IBinder onBind(Intent intent) 
	{
		if(IScreenShot.class.getName().equals(intent.getAction()))
			return mBinder;
		Logger.d(IScreenShot.class.getName() + "___" + intent.getAction());
		return null;
	}
	private final IScreenShot.Stub mBinder = new IScreenShot.Stub() 
	{
		@Override
		public void doScreenShot(String path, String name) throws RemoteException 
		{
			SnailJonitOperationJni.doScreenShot(new File(path, name).getPath());
		}
	};
}
