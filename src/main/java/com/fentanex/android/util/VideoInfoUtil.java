/*
 * Runs three network calls off the UI thread: fetching a user record, adding a like to a video,
 * and removing that like. Each task brackets its request with onStart and onFinish on the same URL
 * template. It then reports back on the UI thread by sending a Message to the Handler given at
 * construction. The like and unlike tasks also update the passed Button's icon and text directly.
 * The caller sees the new count and like flag only through that message.
 */
package com.fentanex.android.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;

import java.util.HashMap;
import java.util.List;

/**
 * 封装视频相关信息的操作
 */
public abstract class VideoInfoUtil {
    /**
     * 获取用户的相关信息
     */
    public static class UserAsyncTask extends BaseAsyncTask {
        /**
         * Target for the result message; sendMessage is called on it with no null check, so it
         * must be non-null.
         */
        private Handler mHandler;
        private Object params;

        public UserAsyncTask(Handler mHandler, Object object) {
            this.mHandler = mHandler;
            this.params = object;
        }

        @SuppressWarnings({ "unchecked" })
        @Override
        protected HashMap<String, Object> doInBackground(Object... params) {
            super.onStart("http://www.video-app.example/api/v1/users/{id}/");
            // The varargs given to execute, not the constructor's object, are handed to
            // HttpRequest.getJson together with the URL template and UserModel.class.
            return HttpRequest.getJson("http://www.video-app.example/api/v1/users/{id}/", UserModel.class, params);
        }

        @SuppressWarnings({ "unchecked" })
        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onFinish("http://www.video-app.example/api/v1/users/{id}/");
            UserModel mUserModel = new UserModel();
            // A success result is read as a List of UserModel under "obj" and its first element is
            // sent. Any other msg sends a freshly constructed UserModel instead.
            if ("success".equals(result.get("msg"))) {
                List<UserModel> list = (List<UserModel>) result.get("obj");
                // An empty list on success returns here, so in that case the handler receives no
                // message at all.
                if (list.size() <= 0)
                    return;
                mUserModel = list.get(0);
            }
            Message msg = new Message();
            // The handler reads code 13 and the model under "usermodel"; putSerializable only
            // accepts UserModel because it is Serializable.
            msg.what = 13;
            msg.getData().putSerializable("usermodel", mUserModel);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 喜欢操作
     */
    public static class LikeAsyncTask extends BaseAsyncTask {
        private Button mLike;
        private Activity mContext;
        private UserModel mLoginUserModel;
        private VideoModel mVideoModel;
        private Handler mHandler;
        /**
         * Like count as the caller knew it. It goes up by one only on success and is echoed back
         * in the message either way.
         */
        private int count;
        /**
         * The constructor takes a Boolean and unboxes it into this field, so passing null throws.
         */
        private boolean isLike;

        public LikeAsyncTask(Activity mContext, Button mLike, Handler mHandler,
                UserModel mUserModel, VideoModel mVideoModel, int count, Boolean isLike) {
            this.mContext = mContext;
            this.mLike = mLike;
            this.mHandler = mHandler;
            this.mLoginUserModel = mUserModel;
            this.mVideoModel = mVideoModel;
            this.count = count;
            this.isLike = isLike;
        }

        @Override
        protected HashMap<String, Object> doInBackground(Object... params) {
            super.onStart("http://www.video-app.example/api/v1/videos/{id}/likes/");
            // The body names both the logged-in user and the video. The video id is also passed to
            // postJson as a separate argument after the URL template.
            HashMap<String, String> body = new HashMap<String, String>();
            body.put("user_id", mLoginUserModel.getId());
            body.put("video_id", mVideoModel.getId());
            return HttpRequest.postJson("http://www.video-app.example/api/v1/videos/{id}/likes/", body, mVideoModel.getId());
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onFinish("http://www.video-app.example/api/v1/videos/{id}/likes/");
            // On failure, count and isLike keep their constructor values and the server's
            // "fail_msg" is shown. The message below is sent in both cases.
            if ("success".equals(result.get("msg"))) {
                count++;
                isLike = true;
                // Swaps the button's top drawable to the liked icon, leaving the left, right and
                // bottom slots empty.
                mLike.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources()
                        .getDrawable(R.drawable.btn_bottom_liked), null, null);
                mLike.setText(String.valueOf(count));
            } else {
                Toast.makeText(mContext, result.get("fail_msg").toString(), Toast.LENGTH_LONG)
                        .show();
            }
            Message msg = new Message();
            // Code 11 is shared with UnLikeAsyncTask, so the handler tells the two results apart
            // only by the "like" flag and the count.
            msg.what = 11;
            msg.getData().putBoolean("like", isLike);
            msg.getData().putInt("count", count);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 取消喜欢的asyntask
     */
    public static class UnLikeAsyncTask extends BaseAsyncTask {
        private Button mLike;
        private Activity mContext;
        private UserModel mLoginUserModel;
        private VideoModel mVideoModel;
        private Handler mHandler;
        private int count;
        private boolean isLike;

        public UnLikeAsyncTask(Activity mContext, Button mLike, Handler mHandler,
                UserModel mUserModel, VideoModel mVideoModel, int count, boolean isLike) {
            this.mContext = mContext;
            this.mLike = mLike;
            this.mHandler = mHandler;
            this.mLoginUserModel = mUserModel;
            this.mVideoModel = mVideoModel;
            this.count = count;
            this.isLike = isLike;
        }

        @Override
        protected HashMap<String, Object> doInBackground(Object... params) {
            super.onStart("http://www.video-app.example/api/v1/videos/{id}/likes/");
            HashMap<String, String> body = new HashMap<String, String>();
            body.put("user_id", mLoginUserModel.getId());
            body.put("video_id", mVideoModel.getId());
            // Sends the same body as the like request through HttpRequest.delete. Here the video
            // id is wrapped in an explicit Object array.
            return HttpRequest.delete("http://www.video-app.example/api/v1/videos/{id}/likes/", body,
                    new Object[] { mVideoModel.getId() });
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onFinish("http://www.video-app.example/api/v1/videos/{id}/likes/");
            if ("success".equals(result.get("msg"))) {
                count--;
                // Clamps at zero. For example, a caller count of 0 becomes -1 and is reset to 0,
                // so the button never shows a negative number.
                if (count <= 0)
                    count = 0;
                isLike = false;
                mLike.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources()
                        .getDrawable(R.drawable.btn_bottom_like), null, null);
                mLike.setText(String.valueOf(count));
            } else {
                Toast.makeText(mContext, result.get("fail_msg").toString(), Toast.LENGTH_LONG)
                        .show();
            }
            Message msg = new Message();
            msg.what = 11;
            msg.getData().putBoolean("like", isLike);
            msg.getData().putInt("count", count);
            mHandler.sendMessage(msg);
        }
    }
}
