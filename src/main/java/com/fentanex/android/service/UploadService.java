/*
 * Runs queued uploads one at a time as a started service. On each start, it checks three things:
 * the network is up, no upload is marked as running, and a user is logged in. It then reads the
 * first pending row from the video info provider and loads it into the task fields, either as a
 * video upload (type 1) or as a comment video (type 2). Those fields go to an HttpMultipartPost.
 * If a row's required file cannot be read, the row is flagged, deleted, and the service is started
 * again so the next row is tried. The static IS_UPLOAD_STATUS flag, mirrored as an int in
 * FentanexApplication, stops later starts from loading another task while one is posted; onDestroy
 * cancels the post and clears both flags.
 */
package com.fentanex.android.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.CallbackListener;
import com.fentanex.android.api.ConnectionChangeReceiver;
import com.fentanex.android.api.HttpMultipartPost;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.provider.VideoInfoProvider;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.FileUtil;
import com.fentanex.android.util.NetUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.widget.Notice;

import java.util.HashMap;
import java.util.Map;

public class UploadService extends Service {
    private static final String TAG = UploadService.class.getName();
    private String mUrl;

    /**
     * Files of the current task, keyed by provider column name. For type 1 it holds the cover,
     * four extend thumbnails and the video path; for type 2 it holds only video_path. init() sets
     * it to null.
     */
    private HashMap<String, Object> file = new HashMap<String, Object>();
    /**
     * Request body of the current task: a VideoModel for type 1, or a HashMap of string comment
     * fields for type 2.
     */
    private Object mObj;
    /**
     * Kind of the loaded task: -1 for none, 1 for a video upload, 2 for a comment video. Only
     * set() and its helpers change it.
     */
    private int mTaskType = -1;
    /**
     * Keeps the startId of the latest onStartCommand call; no other use of it appears in this
     * class.
     */
    private int startId = -1;
    /**
     * Null for video uploads. For comments it holds the row's video_id and is passed with the
     * comment URL, which carries an {id} placeholder.
     */
    private String parm;
    /**
     * Static, so it outlives a service instance. It becomes true once Post has started a task, and
     * false again in onDestroy or on a start that finds no post object.
     */
    public static boolean IS_UPLOAD_STATUS = false;
    private Notice mNotice;//notice status
    private HttpMultipartPost post;
    private ConnectionChangeReceiver mNetworkStateReceiver;
    
    /**
     * Provider _id of the loaded row. It is used to update and delete that row and is handed to
     * the post.
     */
    public int mTaskId = -1;
    /**
     * Reset to true on each start. setUploadType or setCommentType clear it when a required path
     * is not readable.
     */
    private boolean isFileExist = true;
    
    /**
     * Returned from onBind. It logs each transaction and otherwise keeps the default Binder
     * handling.
     */
    private UploadBinder mBinder = new UploadBinder() {
    
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Log.d(TAG, "onTransact");
            return super.onTransact(code, data, reply, flags);
        }
    };
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand" + flags + " " + startId);
        Log.d(FentanexApplication.TAG,"IS_UPLOAD_STATUS:"+FentanexApplication.IS_UPLOAD_STATUS);
        this.startId = startId;
        Log.d(TAG, "UPLOAD_STATUS" + IS_UPLOAD_STATUS);
        isFileExist = true;
        // With no post object in this instance, a true flag left over from earlier is dropped so a
        // new task can be loaded.
        if (post == null) {
            IS_UPLOAD_STATUS = false;
        }
        // A post that exists while the flag is false is cancelled and released before a new task
        // is loaded.
        if (post != null && !IS_UPLOAD_STATUS) {
            post.cancel(true);
            Log.d(TAG, "post status null");
            post = null;
            
        }
        
        // Without network access nothing is loaded and both flags keep their values.
        if (NetUtil.isInternetAvailable(this)) {
            // While an upload runs, a start only shows the "upload started" notice again; no
            // second task is loaded.
            if (IS_UPLOAD_STATUS) {
                mNotice = new Notice(this);
                mNotice.setNotice(getString(R.string.notice_title_upload_user), ErrorConstant.UPLOAD_STARTED);
            }
            if (!IS_UPLOAD_STATUS) {

                // Not logged in: only logged, and no task is loaded.
                if (!HttpRequest.isLogin()) {
                    Log.d(TAG, "unlogin");
                } else {

                    // load the next pending upload task
                    set(null);

                    // The type stays -1 when no pending row was found or the row has type 0, and
                    // then nothing is uploaded on this start.
                    if (mTaskType == 1 || mTaskType == 2) {

                        // Missing file: the row is first set to is_upload=1 and then deleted.
                        // startService then runs onStartCommand again with IS_UPLOAD_STATUS still
                        // false, so the next pending row is loaded. For example, three pending
                        // rows without files in a row cause three such restarts before a readable
                        // row is posted.
                        if (!isFileExist) {
                                                        
                            
                            FentanexApplication.getInstance().getContentResolver().update(VideoInfoProvider.CONTENT_URI_VIDEOINFO, update(true), "_id=?", 
                                    new String[] {String.valueOf(mTaskId)});
                            FentanexApplication.getInstance().getContentResolver().delete(VideoInfoProvider.CONTENT_URI_VIDEOINFO, "_id=?", new String[] {String.valueOf(mTaskId)});
                            
                            startService(new Intent(this, UploadService.class));
                            
                        } else {
                            // All notices are cleared first, so only this start notice shows.
                            Notice notice = new Notice(this);                          
                            
                            notice.cancelNoticeAll();
                            notice.setNotice(getString(R.string.notice_title_upload_user), ErrorConstant.UPLOAD_STARTED);
                            
                            Post(intent);
                            
                            // Set after Post starts, so later starts skip loading until onDestroy
                            // clears the flags.
                            IS_UPLOAD_STATUS = true;
                            FentanexApplication.IS_UPLOAD_STATUS = 1;
                        }
                    }

                }
            }

        }
        // The system will not recreate the service after killing it. The network receiver starts
        // it again when a network comes up.
        return START_NOT_STICKY;
    }

    /**
     * Builds values with the single column is_upload: 1 when true, 0 when false. It is static, so
     * it can be used without an instance.
     */
    public static ContentValues update(boolean is_upload) {
         ContentValues values = new ContentValues();
         if (is_upload) {
             values.put("is_upload", 1);
         } else {
             values.put("is_upload", 0);
         }
         
         
         return values;
    }
    /**
     * Reads every entry of the preference file with this name. An entry whose value equals its key
     * is taken as the name of another preference file; that file is read the same way,
     * recursively, and its map replaces the string. Example: the entry "abc" -> "abc" becomes the
     * map of the preference file "abc".
     */
    public Map<String, Object> sharedPreferencesToMap(String name, int mode) {
        SharedPreferences getData = this.getSharedPreferences(name, mode);

        Map<String, Object> map = (Map<String, Object>) getData.getAll();

        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getKey().equals(entry.getValue())) {
                Map<String, Object> map1 = sharedPreferencesToMap(entry.getValue().toString(), Context.MODE_PRIVATE);
                map.put(entry.getKey(), map1);
            }
        }

        return map;
    }

    /**
     * Clears the task with init(), then queries the provider with no selection and the selection
     * args (user id, "0"). Only the first returned row is turned into a task. The only caller
     * passes null.
     */
    private void set(String userId) {
        init();
        String query = userId;
        if (!StringUtil.hasLength(query)) {
            query = BeanUtil.getUserInfoByMap().get("id").toString();
        }

        // The user id is the "id" entry of the preference file named by current_user_id in
        // "configuration". If that key is absent, the default string "current_user_id" is used as
        // the file name.
        Map<String, Object> userData = sharedPreferencesToMap(this.getSharedPreferences("configuration", Context.MODE_MULTI_PROCESS)
                .getString("current_user_id", "current_user_id"), Context.MODE_MULTI_PROCESS);
        Cursor cursor = this.getContentResolver().query(VideoInfoProvider.CONTENT_URI_VIDEOINFO, null, null,
                new String[] {
                        userData.get("id").toString(), "0"
                }, null);
        // Only one row is taken per start; further pending rows wait for a later start.
        if (cursor != null && cursor.getCount() > 0) {
            // A new cursor sits before the first row, so one moveToNext moves it onto the first
            // row.
            cursor.moveToNext();

            // Type 0 rows are only closed and keep type -1. Type 1 is a video upload and type 2
            // is a comment video.
            if (cursor.getInt(cursor.getColumnIndex
             ("type")) == 0) {//user
                
                cursor.close();
            } else if (cursor.getInt (cursor.getColumnIndex("type")) == 1) {//上传视频
                setUploadType(cursor);
                
                cursor.close();
            } else if (cursor.getInt (cursor.getColumnIndex("type")) == 2) {//评论视频
                setCommentType(cursor);
                
                cursor.close();
            }

        } else {
            Log.d(TAG, "query null or size 0:");
        }
    }

    /**
     * Resets the task. A task type of -1 means that no task is loaded.
     */
    private void init() {
        file = null;
        mObj = null;
        mTaskType = -1;
        parm = null;
        mUrl = null;
    }

    /**
     * Copies the row's columns into a VideoModel, checks that the files exist, builds the file
     * map, and sets type 1 with the video upload URL. The cursor is closed here as well.
     */
    private void setUploadType(Cursor cursor) {

        mTaskId = cursor.getInt(cursor.getColumnIndex
                ("_id"));
        VideoModel videoModel = new VideoModel();
        videoModel.setId(cursor.getString(cursor.getColumnIndex
                        ("video_id")));
        videoModel.setTitle(cursor.getString(cursor.getColumnIndex
                        ("title")));
        videoModel.setDescription(cursor.getString(cursor.getColumnIndex
                        ("description")));
        videoModel.setPeriod(cursor.getString(cursor.getColumnIndex
                        ("period")));
        videoModel.setImgPath(cursor.getString(cursor.getColumnIndex
                        ("cover_path")));
        videoModel.setExtendThumbnailPath1(cursor.getString
                        (cursor.getColumnIndex("extend1_path")));
        videoModel.setExtendThumbnailPath2(cursor.getString
                        (cursor.getColumnIndex("extend2_path")));
        videoModel.setExtendThumbnailPath3(cursor.getString
                        (cursor.getColumnIndex("extend3_path")));
        videoModel.setExtendThumbnailPath4(cursor.getString
                        (cursor.getColumnIndex("extend4_path")));
        videoModel.setVideoPath(cursor.getString(cursor.getColumnIndex
                        ("video_path")));
        videoModel.setLockStatus(cursor.getString(cursor.getColumnIndex
                        ("lock_status")));
        videoModel.setInstruments(cursor.getString(cursor.getColumnIndex
                        ("instrument_ids")));
        videoModel.setComposerId(cursor.getString(cursor.getColumnIndex
                        ("composer_id")));
        videoModel.setUserId(cursor.getString(cursor.getColumnIndex
                        ("user_id")));
        videoModel.setImgHeight(cursor.getInt(cursor.getColumnIndex
                        ("height")));
        videoModel.setImgWidth(cursor.getInt(cursor.getColumnIndex
                        ("width")));
        videoModel.setConvertype(cursor.getInt(cursor.getColumnIndex
                ("convert_type")));
        
        // Only the video and the cover are checked. The four extend thumbnail paths go into the
        // file map without a check.
        if (!FileUtil.checkFileReadable(videoModel.getVideoPath())) {
            isFileExist = false;
        }
        if (!FileUtil.checkFileReadable(videoModel.getImgPath())) {
            isFileExist = false;
        }
        
        HashMap<String, Object> file = new HashMap<String, Object>();
        file.put("cover_path", videoModel.getImgPath());
        file.put("extend1_path", videoModel.getExtendThumbnailPath1());
        file.put("extend2_path", videoModel.getExtendThumbnailPath2());
        file.put("extend3_path", videoModel.getExtendThumbnailPath3());
        file.put("extend4_path", videoModel.getExtendThumbnailPath4());
        file.put("video_path", videoModel.getVideoPath());
        this.file = file;
        mObj = videoModel;
        mTaskType = 1;
        parm = null;
        mUrl = "http://www.videoshare.example/api/v1/videos/";
        cursor.close();
    }

    /**
     * Copies the comment row into string fields; convert_type is read as an int and stored as its
     * decimal string. Only video_path is checked for readability. The task becomes type 2, and the
     * video id fills parm.
     */
    private void setCommentType(Cursor cursor) {
        mTaskId = cursor.getInt(cursor.getColumnIndex
                ("_id"));
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("content", cursor.getString(cursor.getColumnIndex
                ("content")));
        hashmap.put("user_id", cursor.getString(cursor.getColumnIndex
                ("user_id")));
        hashmap.put("video_id", cursor.getString(cursor.getColumnIndex
                ("video_id")));
        hashmap.put("video_path", cursor.getString(cursor.getColumnIndex
                ("video_path")));
        if (!FileUtil.checkFileReadable(cursor.getString
                (cursor.getColumnIndex("video_path")))) {
            isFileExist = false;
        }
        hashmap.put("period", cursor.getString(cursor.getColumnIndex
                ("period")));
        hashmap.put("width", cursor.getString(cursor.getColumnIndex
                ("width")));
        hashmap.put("height", cursor.getString(cursor.getColumnIndex
                ("height")));
        hashmap.put("convert_type", String.valueOf
        (cursor.getInt(cursor.getColumnIndex
                ("convert_type"))));
        
        HashMap<String, Object> file = new HashMap<String, Object>();
        file.put("video_path", cursor.getString
                (cursor.getColumnIndex("video_path")));
        this.file = file;
        mObj = hashmap;
        mTaskType = 2;
        parm = hashmap.get("video_id");
        mUrl = "https://www.videoshare.example/api/v1/videos/{id}/comments/";
        cursor.close();
    }

    /**
     * Starts the multipart upload of the current task.
     */
    private void Post(Intent intent) {
        Log.d(TAG, "post intent params:" + mTaskType + mUrl + parm);
        CallbackListener callbackListener;

        // Each branch tells the open comment or video list that the upload has ended, by the
        // broadcast their receivers wait for.
        if (mTaskType == 2) {
            callbackListener = new CallbackListener() {
                @Override
                public void show(String msg) {
                    sendBroadcast(new Intent("com.fentanex.android.receiver").putExtra("comment_video", msg));
                }

            };

        } else {
            callbackListener = new CallbackListener() {
                @Override
                public void show(String msg) {
                    sendBroadcast(new Intent("com.fentanex.android.receiver").putExtra("upload_video", msg));
                }
            };
        }
        // Uses the fields filled by set(), so set() must have set task type 1 or 2 before this call.
        // The row id is passed so the upload can be tied to its database row.
        post = new HttpMultipartPost(mUrl, mObj, file, parm);
        post.setTaskId(mTaskId);
        post.setListener(callbackListener);
        post.execute();
    }


    /**
     * Listens for connectivity changes through mNetworkStateReceiver and clears all notices left
     * from an earlier run.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        if (post != null) {
            post.cancel(true);
        }
        post = null;
        mNotice = new Notice(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);
        mNotice.cancelNoticeAll();
        super.onCreate();
    }

    /**
     * Clears notices, unregisters the receiver and cancels any running post. It then resets both
     * upload flags so that the next start can load a task.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        if (mNotice == null) {
            mNotice = new Notice(this);
        }
        mNotice.cancelNoticeAll();

        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
        }
        if (post != null) {
            post.cancel(true);
        }
        post = null;
        IS_UPLOAD_STATUS = false;
        FentanexApplication.IS_UPLOAD_STATUS = 0;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind");
        super.onRebind(intent);
    }

    /**
     * Only logs. onStartCommand above does not call super, so starts are handled there and not
     * here.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "onStart");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return mBinder;
    }

    /**
     * Makes sure a Notice exists even if onCreate did not run in this instance.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        if (mNotice == null) {
            mNotice = new Notice(this);
        }
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Class used for the client Binder.
     */
    public class UploadBinder extends Binder {
    }

}
