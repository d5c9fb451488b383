/*
 * Downloads one URL to a file on external storage using a shared background pool, and reports
 * progress through a Handler to an HttpDwonloadListener. A caller gets an instance with
 * getInstance, sets a listener, then calls sendDownloadRequest, which stores the URL and target in
 * instance fields and submits a worker. The worker checks the network, the card and its free
 * space, then creates the folder. It streams the body in 1024-byte chunks and posts status codes
 * along the way. The Handler turns each code into the matching listener callback on its own
 * thread.
 */
package com.zallelix.user.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zallelix.user.library.utils.NetworkUtils;
import com.zallelix.user.library.utils.SDCardUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDownloadUtils {
    private static final String TAG = HttpDownloadUtils.class.getSimpleName();
    private  String url;
    private  String saveFilePath;  //relative to the sdcard path
    private  String fileName;      //fileName
    /**
     * Bytes written so far. The worker only ever adds each chunk's size to it.
     */
    private  long compeleteSize;   //completed download size
    /**
     * Holds the server's Content-Length, which is -1 when the length is unknown.
     */
    private  long fileSize;        //file total size
    private Context mContext;
    /**
     * One pool of five threads, shared by every instance, so the threads do not pile up.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(5);
    private static HttpDownloadUtils mFileDownloadUtils;
    private HttpDwonloadListener listener;

    /**
     * Negative codes mark checks that failed before any connection was made. Positive codes are
     * progress states plus the download error.
     */
    public static final int FAILD_HTTP_NETWORK_NOT_EXISTS = -1;
    public static final int FAILD_SDCARD_NOT_EXISTS = -2;
    public static final int FAILD_SDCARD_NOT_VOLUME = -3;
    public static final int DOWNLOAD_COMPELETE = 1;
    public static final int FAILD_DOWNLOAD_ERROR  = 2;
    public static final int DOWNLOAD_INIT_OK      = 3;
    public static final int DOWNLOAD_UNDERWAY     = 4;

    private HttpDownloadUtils(Context mContext){
       this.mContext = mContext;
    }

    public static HttpDownloadUtils getInstance(Context mContext) {
        // A new instance is built on every call and stored in the static field, so each caller
        // gets its own url, sizes, listener and Handler.
        mFileDownloadUtils = new HttpDownloadUtils(mContext);
        return mFileDownloadUtils;
    }

    /** http request */
    public void sendDownloadRequest(String downloadUrl,String filePath,String fileName){
        this.url = downloadUrl;
        this.saveFilePath = filePath;
        this.fileName = fileName;
        // The worker reads url, saveFilePath and fileName when it starts running, not when it is
        // submitted.
        executorService.submit(new DownloadRequst());
    }

    /** send msg */
    private void sendMessage(int key,Object obj) {
        if(mHandler == null)
            return ;
        Message msg = Message.obtain();
        msg.what = key;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }
    /** Listen download status */
    public void setListener(HttpDwonloadListener listener) {
        this.listener = listener;
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that called
     * getInstance. That thread must have one, and every listener callback runs on it.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int key = msg.what;
            switch(key){
            case FAILD_HTTP_NETWORK_NOT_EXISTS:
            case FAILD_SDCARD_NOT_EXISTS:
            case FAILD_SDCARD_NOT_VOLUME:
                // listener is read when the message is handled, so a listener set after the
                // request still gets later messages. With none set, the message is dropped.
                if(listener!=null){
                    listener.onError(key) ;
                }
                break;
            case DOWNLOAD_COMPELETE:
                if(listener!=null){
                    listener.onComplete();
                }
                break;
            case FAILD_DOWNLOAD_ERROR:
                if(listener!=null){
                    listener.onError(FAILD_DOWNLOAD_ERROR);
                }
                break;
            case DOWNLOAD_INIT_OK:
                // Sizes travel as strings and are parsed back here, e.g. a content length of 2048
                // arrives as "2048" and becomes onInit(2048).
                int fileSize = parseInt(msg.obj.toString(), -1);
                if(listener!=null){
                    listener.onInit(fileSize);
                }
                break;
            case DOWNLOAD_UNDERWAY:
                // A count past Integer.MAX_VALUE, such as 3000000000, fails to parse and is
                // reported as -1.
                int compeleteSize = parseInt(msg.obj.toString(), -1);
                if(listener!=null){
                    listener.onDownload(compeleteSize);
                }
                break;
            }
        }
    };

    /**
     * Although it extends Thread, it is only submitted to the pool, so run() executes on a pool
     * thread.
     */
    private class DownloadRequst extends Thread {
        @Override
        public void run() {
            BufferedOutputStream output = null;
            InputStream input = null;
            // success is only reported once the streams were closed without error
            boolean downloaded = false;
            //start Download
            try{
                //step 1: check Http network
                if(NetworkUtils.checkNet(mContext)==-1){
                    // Each early return happens before any stream is opened, so the finally block
                    // closes nothing and no completion is sent.
                    sendMessage(FAILD_HTTP_NETWORK_NOT_EXISTS, null);
                    return ;
                }
                //step 2: check sdcard status
                if(!SDCardUtil.isSDCardAvaiable(mContext)){
                    sendMessage(FAILD_SDCARD_NOT_EXISTS, null);
                    return ;
                }
                //step 3: check sdcard free volume
                if(SDCardUtil.getSDFreeSize()<10){
                    sendMessage(FAILD_SDCARD_NOT_VOLUME, null);
                    return ;
                }

                //step 4: check and retry create filePath
                String fileSaveFullPath = SDCardUtil.getSDCardPath(mContext)+saveFilePath;
                File saveFile = new File(fileSaveFullPath);
                if (!saveFile.exists()){
                    saveFile.mkdirs();
                }
                // This path is joined by plain string concatenation, while destFile uses the
                // parent-child constructor. They name the same file only when fileSaveFullPath
                // ends with a separator.
                File file = new File(fileSaveFullPath + fileName);
                if (file.exists()){
                    file.delete();
                }

                File destFile = new File(fileSaveFullPath, fileName);
                //step 5: log download info
                Log.d(TAG, " download request url :"+url);
                Log.d(TAG, " file download save path:"+fileSaveFullPath);
                Log.d(TAG, " Download Save fileName = "+fileName);

                //step 6: start download
                URL mURL = new URL(url);   //url connection
                HttpURLConnection conn = (HttpURLConnection)mURL.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(false);
                // Sets a 60000 ms connect timeout. getContentLength below opens the connection if
                // it is not yet open.
                conn.setConnectTimeout(60000);
                conn.setDefaultUseCaches(false);//disable cache
                fileSize = conn.getContentLength();
                sendMessage(DOWNLOAD_INIT_OK, String.valueOf(fileSize));
                //get InputStream and OutputStream
                input =  conn.getInputStream();
                output = new BufferedOutputStream(new FileOutputStream(destFile));
                //do write file
                byte buff[] = new byte[1024];
                int size = 0;
                Log.d(TAG, "Start download ");
                while ((size = input.read(buff)) != -1) {
                    //write to buffer
                    output.write(buff, 0, size);
                    //send Handler Msg with the progress
                    compeleteSize = compeleteSize + size;
                    // One message is sent per read, so successive progress reports are at most
                    // 1024 bytes apart.
                    sendMessage(DOWNLOAD_UNDERWAY, String.valueOf(compeleteSize));
                }
                downloaded = true;
            }catch(Exception e){
                e.printStackTrace();
                Log.e(TAG,"Method.downloadTast error:"+e.toString());
                sendMessage(FAILD_DOWNLOAD_ERROR, null);
            }finally{
                // A failure while flushing or closing still makes the download a failure, since
                // buffered bytes may not have reached the file.
                try {
                    if(input!=null) {
                        input.close();
                    }
                    if(output!=null) {
                        output.flush();
                        output.close();
                    }
                } catch (IOException e) {
                    downloaded = false;
                    e.printStackTrace();
                    Log.e(TAG,"Method.downloadTast error:"+e.toString());
                    sendMessage(FAILD_DOWNLOAD_ERROR, null);
                }
            }
            // Completion is sent only after both streams closed without error, and the Handler's
            // queue keeps order, so onComplete comes after every onDownload.
            if (downloaded) {
                //set download success
                Log.d(TAG, "Download Scuccess" );
                sendMessage(DOWNLOAD_COMPELETE, null);
            }
        }
    }
    /**
     * Returns defaultValue for any text Integer.parseInt rejects, such as "abc" or an out-of-range
     * number.
     */
    private static int parseInt(String length, int defaultValue) {
        try {
            return Integer.parseInt(length);
        } catch (Exception e) {
        }
        return defaultValue;
    }

}
