/*
 * Base for the classes that send requests to the server. Each instance lazily creates one
 * HttpManager, prefixes every path with Constants.SERVER_URL and attaches the user's token read
 * from DbConfig. GET requests put the token in the URL, POST requests add it as a form field, and
 * uploads add it as a multipart part. The request methods return void; an OnHttpListener given to
 * setHttpListener is attached to the shared HttpManager.
 */
package com.zallelix.user.biz;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zallelix.user.constant.Constants;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.http.HttpManager;
import com.zallelix.user.library.http.OnHttpListener;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

abstract class BizBase {

    public static final String TAG = BizBase.class.getSimpleName();
    protected Context mContext;
    private HttpManager mHttpManager;
    protected DbConfig mDbConfig;
    /**
     * Static, so one token is shared by every BizBase instance; getToken refreshes it from
     * DbConfig.
     */
    private static String mToken;
    private OnHttpListener listener;
    
    public BizBase(Context context) {
        mContext = context;
        // Each instance keeps its own DbConfig for getToken and doPost, while clearToken and
        // setToken create fresh ones.
        mDbConfig = new DbConfig(context);
    }

    /**
     * Refreshes the cached token from the database, so uploads carry the token of whoever signed in
     * last.
     */
    private String getToken() {
        mToken = mDbConfig.getToken();
        return mToken;
    }

    /**
     * Clears the stored user info and token; getToken reads the stored token again before each
     * use, so the static copy never outlives it.
     */
    protected void clearToken(){
        new DbConfig(mContext).updateUserInfo(null);
    }

    protected void setToken(String token){
        new DbConfig(mContext).setToken(token);
    }

    /**
     * Only overwrites the static cache: the next getToken call replaces it with the value stored
     * in DbConfig, and doPost never reads it.
     */
    public void resetToken(String token){
        mToken=token;
    }
    
    protected void doGet(String rawPath,Class<?> T,Object ...args){
        // The suffix starts with '&', so rawPath needs its own '?' query part for the URL to be
        // well formed. The path with the {token} placeholder and the token value both go to
        // HttpManager.doGet.
        String path = Constants.SERVER_URL + rawPath+"&token={token}";
        HttpManager httpManager=getHttpManager();
        httpManager.doGet(path,T,getToken());
    }

    protected void doPost(String rawPath,Class<?> T,List<NameValuePair> params){
        String path = Constants.SERVER_URL + rawPath;
        if(params==null){
            params=new ArrayList<NameValuePair>();
        }
        // Read straight from DbConfig rather than through getToken, so the static cache is not
        // updated here.
        String token = mDbConfig.getToken();
        Log.i("shopapp", "do post");
        // Adds to the caller's list, so a list reused for a second call would carry two token
        // entries.
        params.add(new BasicNameValuePair("token",token));
        HttpManager httpManager=getHttpManager();
        httpManager.doPost(path, T, params);
    }
    
    protected void upload(String rawPath, MultipartEntity entity, Class<?> T){
        String path = Constants.SERVER_URL + rawPath;
        // A null entity becomes an empty one, so the request still carries the token part added
        // below.
        if(null == entity) entity = new MultipartEntity();
        String token = getToken();
        Log.i("shopapp", "do post");
        try {
            entity.addPart("token", new StringBody(token, Charset.forName("UTF-8")));
            // Only upload sends tp=user; uploadAudio sends just the token.
            entity.addPart("tp", new StringBody("user", Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            // The exception is only logged, and the upload still goes ahead with whatever parts
            // were added before it.
            e.printStackTrace();
        }
        HttpManager httpManager = getHttpManager();
        httpManager.executeUpload(path, entity, T);
    }

    protected void uploadAudio(String rawPath, MultipartEntity entity, Class<?> T){
        String path = Constants.SERVER_URL + rawPath;
        if(null == entity) entity = new MultipartEntity();
        String token = getToken();
        Log.i("shopapp", "do uploadAudio");
        try {
            entity.addPart("token", new StringBody(token, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpManager httpManager = getHttpManager();
        httpManager.executeUpload(path, entity, T);
    }

    protected HttpManager getHttpManager() {
        // Created once per BizBase instance, so a listener set on it covers every request made
        // through this object.
        if(mHttpManager==null){
            mHttpManager=new HttpManager(mContext);
        }
        return mHttpManager;
    }

    public void setHttpListener(OnHttpListener li){
        listener = li;
        getHttpManager().setListener(listener);
    }

    public void addRequestCode(int requestCode) {
        mHttpManager.addRequestCode(requestCode);
    }
    
    public void unReceiverBroadcast(Boolean isReceiver) {
        mHttpManager.unReceiverBroadcast(isReceiver);
    }
}
