/*
 * Extracts two native libraries from raw resources into the app's data directory and loads them
 * with System.load, the core library first. The core library is rebuilt by joining three resources
 * in order. A file already on disk is reused when its length matches and it is newer than the
 * installed APK. Failures are only logged.
 */
package org.zalvavo.arcade;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LibMgr 
{
	static final int    BUFFER_SIZE = 10000;
	static final String APP_ROOT    = "/data/data/org.zalvavo.arcade";
	static final String APK_PATH    = "/data/app/org.zalvavo.arcade.apk"; 
	static final String LIB_CORE    = "libcore.so";
	static final String LIB_SOUND   = "libsound.so";
		
	public static void initLib(Context context)
	{
		loadLib(context, LIB_CORE, R.raw.libcore1);
		loadLib(context, LIB_SOUND, R.raw.libsound);
	}
	
	private static void loadLib(Context context, String dstName, int resID)
	{
		try 
		{
            InputStream ins1 = context.getResources().openRawResource(resID);
            InputStream ins2 = null;
            InputStream ins3 = null;
            // available() is taken as each resource's full length; for the core library the three
            // are summed, so the check below compares against the joined size.
            int size = ins1.available();
            if (resID == R.raw.libcore1) 
            {
            	size += (ins2 = context.getResources().openRawResource(R.raw.libcore2)).available();
            	size += (ins3 = context.getResources().openRawResource(R.raw.libcore3)).available();
			}
            File apk = new File(APK_PATH);
            File out = new File(APP_ROOT, dstName);
            out.getParentFile().mkdir();
            // A reinstall gives the APK a newer timestamp, which forces a fresh copy even when the
            // size is unchanged.
            if(out.exists() && out.length() == size && out.lastModified() > apk.lastModified())
            {
            	Log.d("Message", "Check " + APP_ROOT + '/' + out.getName());
            	if (ins2 != null) 
            	{
            		// On the copy branch copyStreams closes these, so they are closed here only
            		// when the copy is skipped.
            		ins2.close();
            		ins3.close();
            	}
            } 
            else
            {
            	FileOutputStream fos = new FileOutputStream(out);
            	Log.d("Message", "Copy to " + APP_ROOT + '/' + out.getName());
            	copyStreams(ins1, ins2, ins3, fos);
            	fos.close();   
            }
            ins1.close();
            System.load(APP_ROOT + '/' + dstName);
		} 
		catch (Exception e) 
		{
			Log.d("Exception: ", e.getMessage());
		}
		catch (Error e) 
		{
			// A library that fails to link throws an Error rather than an Exception, which is why
			// it has its own handler.
			Log.d("LoadLib error: ", dstName);
		}
	}
	
	/**
	 * Writes input, then input2 and input3 when not null, to fos through one 10000-byte buffer. It
	 * closes the extra inputs and, finally, the buffered stream.
	 */
	public static void copyStreams(InputStream input, InputStream input2, InputStream input3, FileOutputStream fos)
	{
		BufferedOutputStream output = null;
		byte[] buffer = new byte[BUFFER_SIZE];
		try 
		{
			int length = 0;
			output = new BufferedOutputStream(fos, BUFFER_SIZE);
			while((length = input.read(buffer, 0, BUFFER_SIZE)) != -1)
			{
				output.write(buffer, 0, length);
			}
			if (input2 != null) 
			{
	            while((length = input2.read(buffer, 0, BUFFER_SIZE)) != -1)
	    		{
	    			output.write(buffer, 0, length);
	    		}
	            input2.close();
			}
			if (input3 != null) 
			{
	            while((length = input3.read(buffer, 0, BUFFER_SIZE)) != -1)
	    		{
	    			output.write(buffer, 0, length);
	    		}
	            input3.close();
			}
			output.flush();
		} 
		catch (Exception e) 
		{
			Log.d("Exception: ", e.getMessage());
		}
		finally
		{
			try 
			{
				if(output != null)
					output.close();
			} 
			catch (Exception e) 
			{
				Log.d("Exception: ", e.getMessage());
			}
		}
	}	
}
