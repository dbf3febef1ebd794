/*
 * Reads files from the app's assets, either as a byte array or by copying to a file path, logging
 * failures under the Unity tag. Init must supply the Context first; both readers open the asset
 * through LoadFileStream and copy it through one shared buffer from GetBuffer.
 */
package com.ixriza.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.core.IxriZaPermission;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class FileHelper
{
    /**
     * Set by Init; while null, opening an asset throws, which LoadFileStream catches, so loads
     * return empty and copies return false.
     */
    private static Context ms_context = null;
    private static byte[] ms_buffer = null;

    public static void Init(Context context)
    {
        ms_context = context;
    }

    /**
     * Allocates 1024 * 1024 = 1,048,576 bytes on first use and zero-fills the same array on later
     * calls, so each read loop takes at most that many bytes per pass.
     */
    private static byte[] GetBuffer()
    {
        if (ms_buffer == null)
        {
            ms_buffer = new byte[1024 * 1024];
        }
        else
        {
            Arrays.fill(ms_buffer, (byte) 0);
        }
        return ms_buffer;
    }

    /**
     * Returns null on any failure to open the asset, after logging it and the external storage
     * state and asking for SD-card permission through UnityPlayer.currentActivity; the permission
     * result does not change the return value.
     */
    private static InputStream LoadFileStream(String inFileName)
    {
        InputStream in = null;
        try {
            in = ms_context.getAssets().open(inFileName);
        } catch (Exception e) {
            Log.v("Unity", "LoadFileStream Failed: " + e.getMessage() + ", \nstack:" + e.getStackTrace());
            Log.v("Unity", "Environment.getExternalStorageState():" + Environment.getExternalStorageState());
            IxriZaPermission.requestSDCardPermission(UnityPlayer.currentActivity, new OnPermissionResultListener() {
                @Override
                public void onGranted() {
                    // 请求成功
                }

                @Override
                public void onDenied(List<String> list) {
                    // 请求失败
                }
            });
        }
        return in;
    }

    public static byte[] LoadFile(String inFileName)
    {
        // create the temporary stream
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // create input stream
        InputStream in = LoadFileStream(inFileName);

        // A missing asset skips the copy, so callers get an empty array, never null.
        if (in != null) {
            try {
                // copy the bits from instream to outstream
                int count;
                byte buffer[] = GetBuffer();
                while ((count = in.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }

                output.close();
                in.close();
            } catch (IOException e) {
                Log.v("Unity", "LoadFile Failed: " + e.getMessage());
                // a file read in part is not loaded: give nothing, as for a missing file
                output.reset();
            } finally {
                close(in);
            }
        }

        return output.toByteArray();
    }

    public static boolean CopyFileTo(String inFileName, String outFileName){
    	boolean retVal = false;
    	InputStream in = null;
    	OutputStream output = null;
    	
    	try
    	{
    		in = LoadFileStream(inFileName);
    		if(in != null)
    		{
    			final File file = new File(outFileName);
    			// An existing file at outFileName is deleted and recreated, so the copy replaces
    			// it rather than appending; a missing parent directory makes createNewFile throw,
    			// giving false.
    			if (file.exists())
				file.delete();
    			file.createNewFile();
    			
    			output = new FileOutputStream(file);
    			byte buffer[] = GetBuffer();
    			int read   = 0;
    			
    			while((read = in.read(buffer)) != -1){
    				output.write(buffer, 0, read);
    			}
    			
    			output.flush();
    			output.close();
    			in.close();
    			
    			retVal = true;
    		}
    		else
    		{
    			retVal = false;
    		}
    	}
    	catch (IOException e) {
            retVal = false;
            Log.v("Unity", "CopyFileTo Failed:" + e.getMessage());
        } finally {
            close(output);
            close(in);
        }

        return retVal;
    }

    /**
     * Null-safe close for finally blocks; an IOException from close is logged and not rethrown, so
     * the method's result stands.
     */
    private static void close(java.io.Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            Log.v("Unity", "close Failed: " + e.getMessage());
        }
    }
}
