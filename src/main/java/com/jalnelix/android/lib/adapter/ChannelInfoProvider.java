/*
 * Finds the app's channel and build number in three steps: a META-INF/channel.data entry inside
 * the installed APK, then the manifest meta-data, then fixed default strings. Both lookups call
 * readChannelDataFromApk, which caches the entry text in the static channelData field. The channel
 * is the decrypted text between an identifier marker and the last tail marker. The build number is
 * the plain text between that tail marker and a second marker.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.geili.fenvolin.util.SafeUtil;
import com.jalnelix.android.lib.adaptee.ChannelInfoAdaptee;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public final class ChannelInfoProvider implements ChannelInfoAdaptee {

    public ChannelInfoProvider() {
    	
    }

    @Override
    public String getChannel(Context context) {
        return resolveChannel(context);
    }

    
    private static String resolveChannel(Context context) {
        if(context == null) return "default_channel";
        try {
        	String sourceDir = context.getPackageCodePath();
            String content = readChannelDataFromApk(sourceDir);
            if(content == null) {
				return readChannelFromManifest(context);
			}
            
            //记录渠道号
            byte[] sIdentifier = new byte[]{0,0,0,0,0,0,0,0,2,1,67,75,0,1};
            byte[] sTailId = new byte[]{4,3,67,75};

            // ISO-8859-1 maps each byte to exactly one char, so these marker strings line up with
            // the entry bytes, which were decoded the same way.
            String identifierStr = new String(sIdentifier, "ISO-8859-1");
            String tailIdStr = new String(sTailId, "ISO-8859-1");
            int identifierIndex = content.indexOf(identifierStr);
            // lastIndexOf takes the final tail marker, so earlier copies of those bytes inside the
            // channel data do not cut it short; if the tail is absent, substring throws and the
            // catch below applies.
            int tailIdIndex = content.lastIndexOf(tailIdStr);
            
            String channelData = content.substring(identifierIndex + identifierStr.length(), tailIdIndex);
            // Re-encoding with ISO-8859-1 gives back the original entry bytes for decryption; the
            // decrypted bytes become a String in the platform default charset.
            return new String(SafeUtil.decryptRequestData(context, channelData.getBytes("ISO-8859-1"),"3.0.1"));
        }catch (Exception e) {
        	
            Log.i("Jalnelix.V1Channel", "obtain app channel error");
       }
        
        // Reached only when reading or decrypting failed; a missing data entry falls back to the
        // manifest earlier.
        return readChannelFromManifest(context);
    }
    
    /**
     * Reads KD_CHANNEL from the application's manifest meta-data; a null context, a missing
     * bundle, an empty value or a lookup exception each give default_channel.
     */
    private  static String readChannelFromManifest(Context context){
        String channel = "default_channel";
        if(context == null) {
			return channel;
		}
        
        PackageManager packageManager = context.getPackageManager();

        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 128);
            Bundle bundle = appInfo.metaData;
            if(bundle != null) {
                channel = bundle.getString("KD_CHANNEL");
                if(!TextUtils.isEmpty(channel)) {
					return channel;
				}
            }
        } catch (Exception e) {
        	
            Log.i("Jalnelix.V1Channel", "obtain app channel error");
        }
        return "default_channel";
    }
    

    @Override
    public String getBuildNum(Context context) {
    	return resolveBuildNum(context);
    }
    
    /**
     * Holds the whole channel.data text and is shared by both lookups; it is set only after a full
     * read, so a missing entry is looked up again on every call.
     */
    static String channelData;
    
    private static String resolveBuildNum(Context context)
    {
        if(context == null) 
		{
			return "default_buildNum";
		}
        try {
         	String sourceDir = context.getPackageCodePath();
            String content = readChannelDataFromApk(sourceDir);
            if(content == null) {
				return readBuildNumFromManifest(context);
			}
               
            //记录buildNum
            byte[] sTailId = new byte[]{4,3,67,75};
            byte[] sTailId2 = new byte[]{6,5,67,75};
            String tailIdStr = new String(sTailId, "ISO-8859-1");
       
            String tailIdStr2 = new String(sTailId2, "ISO-8859-1");
            int tailIdIndex = content.lastIndexOf(tailIdStr);
	     
            int tailIdIndex2 = content.lastIndexOf(tailIdStr2);
	     
            // Example: entry text [identifier]XYZ[tail]123[tail2] yields build number 123 here and
            // channel data XYZ in resolveChannel. If either marker is missing or out of order,
            // substring throws and the catch falls back to the manifest.
            String commentData = content.substring(tailIdIndex + tailIdStr.length(), tailIdIndex2);
	     
            return commentData;
        }catch (Throwable e) {
           return readBuildNumFromManifest(context);
        }
    }
    
	/**
	 * Opens the APK at path as a jar, reads META-INF/channel.data into memory in 1024-byte chunks
	 * and decodes it as ISO-8859-1; any Throwable is swallowed and yields null. The finally block
	 * closes the stream, the buffer and the jar, including on the early null return for a missing
	 * entry.
	 */
	public static String readChannelDataFromApk(String path) {
		if (channelData != null) {
			return channelData;
		}

		JarFile apkJar  = null;
		InputStream is  = null;
		java.io.ByteArrayOutputStream os = null;
		try {
			apkJar = new JarFile(path);
			ZipEntry channelDataJarEntry = apkJar.getEntry("META-INF/channel.data");
			if (null == channelDataJarEntry) {
				return null;
			}
			is = apkJar.getInputStream(channelDataJarEntry);
			
			if (is != null)
			{
				os = new ByteArrayOutputStream();
				//创建字节数组		
				byte[] buffer = new byte[1024]; 
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					//使用一个字节数组缓冲器		
					os.write(buffer, 0, len);
				}
				channelData = new String(os.toByteArray(), "ISO-8859-1");
				return channelData;
			}

		} catch (Throwable e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (apkJar != null) {
				try {
					apkJar.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}
	
	/**
	 * Works like the channel lookup but reads KD_BUILD_NUM, and also returns the default when the
	 * package manager is null.
	 */
	private static String readBuildNumFromManifest(Context context) {
	
		if(context == null) {
			return "default_buildNum";
		}
		
		try {
			PackageManager packageManager = context.getPackageManager();
			if(packageManager == null) {
				return "default_buildNum";
			}
			
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 128);
			Bundle bundle = appInfo.metaData;
			if(bundle != null) {
				String buildNum = bundle.getString("KD_BUILD_NUM");
				if(!TextUtils.isEmpty(buildNum)) {
					return buildNum;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return "default_buildNum";
		
		
	}

}
