/*
 * Runs in the background to save one image, given as an http(s) URL or a base64 data URI, into the
 * device's media store. It then scans the stored file and returns a status text. onPostExecute, on
 * the UI thread, shows that text as a toast. Usage is new ImageSaver(context).execute(src).
 */
package com.selrefen.baw.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Base64;

import com.selrefen.baw.common.UIHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("DefaultLocale")
public class ImageSaver extends AsyncTask<String, Void, String> {

	 private Context mContext;
     
	 
	 public ImageSaver(Context context)
	 {
		 this.mContext = context;
	 }
	 
	 @Override  
     protected String doInBackground(String... params) {  
         try {    
        	   
			  String img = params[0];
			  // This length check also makes the substring(0, 5) prefix checks below safe.
			  if(img.length()<=6){
				  return "图片保存失败";
			  }
           
			  Bitmap bitmap = null;
			  if(img.substring(0, 5).toLowerCase().startsWith("http")){//如果是在线图片
				    URL url = new URL(img);
				    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				    conn.setRequestMethod("GET");
				    conn.setConnectTimeout(20 * 1000);
				    InputStream inStream = null;
				    // The stream is opened only for a 200 response.
				    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				    	inStream = conn.getInputStream();
				    }
				    
				    byte[] buffer = new byte[4096];  
				    ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
				    int len = 0;    
				    while( (len=inStream.read(buffer)) != -1){  
				       outStream.write(buffer, 0, len);  
				    }   
				    buffer = outStream.toByteArray(); 
				    bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
				    outStream.close();  
			  }else if(img.substring(0, 5).toLowerCase().startsWith("data")){//base64的图片
			     // Skips the 7 characters of "base64," and decodes the rest. A data URI without
			     // that marker leaves bitmap null.
			     int index = img.indexOf("base64,");
			     if(index > 0){
			    	 byte[] baseImg = Base64.decode(img.substring(index + 7), Base64.DEFAULT);
					bitmap = BitmapFactory.decodeByteArray(baseImg, 0, baseImg.length);
			     }
			  }  
			  
			  if(bitmap!=null){
				  ContentResolver cr = mContext .getContentResolver();  
	              String imageUri = MediaStore.Images.Media.insertImage(cr, bitmap, "", "");
	              // Looks up the file path of the new media store entry, so it can be handed to
	              // the media scanner.
	              Cursor cursor = MediaStore.Images.Media.query(cr, Uri.parse(imageUri), new String[] { MediaStore.Images.Media.DATA }); 
	              if (cursor.moveToFirst()) 
	                  MediaScannerConnection.scanFile(mContext, new String[] {cursor .getString(0)}, null, null); 
	              cursor.close();
	              
	              return "图片已保存至相册";
			  }else{
				  return "图片图片失败";
			  }
           
         }catch (Exception e){  
             return "保存失败！"+e.getLocalizedMessage();  
         }     
     }    
   
	 @Override     
	 protected void onPostExecute(String result) {  
	     // Shows the status text with a duration argument of 5000.
	     UIHelper.ToastMessage(this.mContext, result,5000); 
	}
	
}
