/*
 * Creates empty cache files with time-based hashed names and reads files into byte arrays.
 * getCacheDir picks a base folder: first external storage, then the app cache folder found at
 * construction, then FallbackProvider's path. It then makes a umeng_cache subfolder under that
 * base. createCacheFile names a file in that folder with generateFileName and creates it fresh.
 * One instance is built when the class loads and shared through getInstance.
 */
package com.umeng.socialize.cache;

import android.os.Environment;
import android.text.TextUtils;

import com.umeng.socialize.utils.ContextUtil;
import com.umeng.socialize.utils.FallbackProvider;
import com.umeng.socialize.utils.HashUtil;
import com.umeng.socialize.utils.LogMessages;
import com.umeng.socialize.utils.SocialLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CacheFileHelper {
	/** 缓存文件夹路径 */
	private String cacheDirPath = "";
	/**
	 * Built when the class is first loaded, so the context from ContextUtil is read at that point.
	 */
	private static CacheFileHelper instance = new CacheFileHelper();
	
	private CacheFileHelper(){
		try{
		    // If the canonical path cannot be resolved, cacheDirPath stays empty and getCacheDir
		    // moves on to the fallback path.
		    cacheDirPath = ContextUtil.getContext().getCacheDir().getCanonicalPath();
		}catch(IOException e){
			SocialLog.logException(e);
		}
	}
	public static CacheFileHelper getInstance(){
		if(instance == null){
			// Reached only when instance is null; the new object is not stored, so each such call
			// builds another one.
			return new CacheFileHelper();
		}else{
			return instance;
		}
	}
	
	
	/**
	 * 创建产生缓存文件
	 * @throws IOException 
	 */
	 public File createCacheFile() throws IOException{
		 File cacheFile = null;
		 File cacheFileDir = null;
		 cacheFileDir = this.getCacheDir();
		 cacheFile = new File(cacheFileDir,generateFileName());
		 // Names come from the current millisecond, so two calls in the same millisecond collide;
		 // deleting first makes the second call leave an empty file.
		 if(cacheFile.exists()){
			 cacheFile.delete();
		 }
		 cacheFile.createNewFile();
		 return cacheFile;
	 }
    
    
    /**
	 * 创建缓存父目录
	 * @throws IOException 
	 */
	public File getCacheDir() throws IOException {
        //优先保存在sdcard
		String cacheDir=null;
        if(Environment.getExternalStorageDirectory()!=null &&
        		!TextUtils.isEmpty(Environment.getExternalStorageDirectory().getCanonicalPath())){
        	cacheDir=Environment.getExternalStorageDirectory().getCanonicalPath();
        }else if(!TextUtils.isEmpty(this.cacheDirPath)){
        	cacheDir=this.cacheDirPath;
        	//	 无法获取sd卡存储状态
        	SocialLog.logMessage(LogMessages.Storage.NO_EXTERNAL_STORAGE);
        }else{
        	cacheDir=FallbackProvider.getFallbackCachePath();
        	SocialLog.logMessage(LogMessages.Storage.NO_EXTERNAL_STORAGE);
        }
        // All three bases share the same umeng_cache subfolder, and mkdirs also creates any
        // missing parent folders.
        File cacheParentDir=new File(cacheDir+"/umeng_cache/");
        if(cacheParentDir!=null && !cacheParentDir.exists()){
        	cacheParentDir.mkdirs();
        }
		return cacheParentDir;
	}
    
    
	/**
	 * 从指定文件中获取二进制数据
	 * @param file
	 * @return
	 */
	public byte[] readFileBytes(File file){
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		byte[] buff = null;
		try {
			fis = new FileInputStream(file);
			bos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// Copies in 4096-byte chunks until read returns -1 at end of file; an empty file
			// yields a zero-length array.
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			buff = bos.toByteArray();
		} catch (Throwable e) {
			SocialLog.logError(LogMessages.Stream.READ_FILE_FAILED,e);
			// Any failure, including a null or missing file, returns the fallback bytes instead of
			// null or partial data.
			buff=FallbackProvider.getFallbackBytes();
		}finally{
			// Closing a ByteArrayOutputStream has no effect, so the real work here is closing fis.
			try {
				if(fis!=null){
				   fis.close();
				}
				if(bos!=null){
					bos.close();
				}
			} catch (IOException e) {
				SocialLog.logError(LogMessages.Stream.CLOSE_FAILED,e);
			}

		}
		return buff;
	}
		
		
	/**
	 * 通过时间产生文件名字
	 * @return
	 */
	public String generateFileName(){
		// The current time in milliseconds, as text, is hashed by HashUtil.hash.
		String fileName =String.valueOf(System.currentTimeMillis());
		fileName=HashUtil.hash(fileName);
		return fileName;
	}
}
