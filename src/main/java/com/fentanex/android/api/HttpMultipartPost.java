/*
 * Uploads one record as a multipart POST and updates the local video table from the result.
 * doInBackground expands the URL template with the constructor's params and adds an Authorization
 * header built for the expanded URL and POST. The body is the object as JSON plus any readable
 * files, and the status code is stored under "obj"; an exception yields a null result.
 * onPostExecute shows notices, resets the shared upload flags and starts the upload service again.
 * setTaskId must be called before execute, since the id selects the rows updated and deleted.
 */
package com.fentanex.android.api;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.oauthv1.HttpOAuthV1Authentication;
import com.fentanex.android.oauthv1.OAuthUtils;
import com.fentanex.android.oauthv1.OAuthV1;
import com.fentanex.android.provider.VideoInfoProvider;
import com.fentanex.android.service.UploadService;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.FileUtil;
import com.fentanex.android.util.NetUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.widget.Notice;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpMethod;
import org.springframework.web.util.UriTemplate;

public class HttpMultipartPost extends AsyncTask<Object, Integer, HashMap<String, Object>> {
    private final String TAG = HttpMultipartPost.class.getName();
    private String mUrl;
    private Object mObj;
    private Map<String, Object> mFileMap;
    private Object[] mParams;
    /**
     * Total body bytes, set at the end of setting before writing begins; it is the divisor for
     * progress percentages.
     */
    long totalSize;
    Object[] objects = new Object[6];
    Class<?> type = String.class;
    String text = "";
    private CallbackListener mCallbackListener;
    private CustomMultiPartEntity multipartContent;
    int statusCode = 0;
    /**
     * Row id of the video record; stays -1 unless setTaskId is called.
     */
    private int id = -1;

    private boolean mIsCancel = false;

    public HttpMultipartPost(String mUrl, Object obj, Map<String, Object> fileMap, Object... params) {
        this.mUrl = mUrl;
        mObj = obj;
        mFileMap = fileMap;
        mParams = params;
    }

    /**
     * Sets the entity's cancel flag so its stream stops forwarding body bytes. It then clears all
     * notices and resets the service's upload flag.
     */
    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled");
        super.onCancelled();
        mIsCancel = true;
        if (multipartContent != null) {
            multipartContent.setmIscancel(true);
        }

        Notice mNotice = new Notice(FentanexApplication.getInstance().getApplicationContext());
        mNotice.cancelNoticeAll();
        UploadService.IS_UPLOAD_STATUS = false;
    }

    @Override
    protected void onCancelled(HashMap<String, Object> result) {
        Log.d(TAG, "onCancelled result");

        super.onCancelled(result);

    }

    /**
     * Runs on the main thread for each published percentage and only reports failure when the
     * network is down.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.d("onProgressUpdate", "onProgressUpdate" + values[0]);
        if (!NetUtil.isInternetAvailable(FentanexApplication.getInstance().getApplicationContext())) {
            mCallbackListener.show(ErrorConstant.UPLOAD_FAIL);
        }

    }

    public void setTaskId(int id) {
        this.id = id;
    }

    /**
     * Set before execute: doInBackground skips a null listener, but onProgressUpdate calls it
     * without a check.
     */
    public void setListener(CallbackListener listener) {
        this.mCallbackListener = listener;
    }

    /**
     * Builds the body: a "json" text part from the object, then one file part per map entry whose
     * value is a readable path. A map object is converted directly, while any other object goes
     * through bean conversion. Entries that are empty, unreadable or throwing are skipped with a
     * log. Any other failure still returns an entity, possibly with fewer parts.
     */
    private CustomMultiPartEntity setting(Object object, Map<String, Object> fileMap) {
        // Fallback returned if the listener-backed entity below is never assigned.
        CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(null);
        try {
            // Reports upload progress as a percentage of the total size
            multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {

                @Override
                public void transferred(long num) {
                    // Example: 512000 of 2048000 bytes gives 0.25 * 100 = 25; dividing by a float
                    // keeps the fraction that long division would drop.
                    publishProgress((int) ((num / (float) totalSize) * 100));
                }
            });

            JSONObject jsonObject = new JSONObject();
            objects[1] = object;
            if (object instanceof HashMap) {
                Map<String, Object> map = (Map<String, Object>) object;
                jsonObject = BeanUtil.mapToJsonObject(map);
            } else {
                BeanUtil.javabeanToMapSingle(object);
                jsonObject = BeanUtil.javabeanToJSON(object);
            }
            Log.d(TAG, "json:" + jsonObject.toString());
            multipartContent.addPart("json", new StringBody(jsonObject.toString()));
            if (fileMap != null) {
                for (Map.Entry<String, Object> entry : fileMap.entrySet()) {
                    try {
                        File file;
                        // A null value throws at toString and is caught per entry, so one bad
                        // entry does not stop the others.
                        if (StringUtil.hasLength(entry.getValue().toString())) {
                            file = new File(entry.getValue().toString());
                            if (FileUtil.checkFileReadable(entry.getValue().toString())) {
                                Log.d(TAG, file.getAbsolutePath());
                                FileSystemResource fileSystemResource = new FileSystemResource(file);
                                if (fileSystemResource.exists() && fileSystemResource.isReadable()) {
                                    Log.d(TAG, "file path" + file.getPath());
                                    Log.d(TAG, "file length" + file.length() / 1024);
                                    multipartContent.addPart(entry.getKey(), new FileBody(file));
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "try to get  file path exception:" + e.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, " CustomMultiPartEntity exception:" + e.toString());

        }
        // Measured after every part is added, so the progress divisor covers the whole body.
        totalSize = multipartContent.getContentLength();
        Log.d(TAG, "totalSize" + totalSize / 1024);
        Log.d(TimeWatch.TAG, "totalSize" + totalSize / 1024);
        return multipartContent;
    }

    @Override
    protected HashMap<String, Object> doInBackground(Object... params) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        DefaultHttpClient httpClient;

        httpClient = new DefaultHttpClient();

        // This handler requests no redirect for any status, so a 3xx response comes back as is and
        // is treated as failure.
        httpClient.setRedirectHandler(new RedirectHandler() {

            @Override
            public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                if (response.getStatusLine().getStatusCode() / 100 == 3) {

                }
                if (response.getStatusLine().getStatusCode() == 301) {

                }

                if (response.getStatusLine().getStatusCode() == 302) {

                }

                return false;

            }

            @Override
            public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                return null;
            }

        });
        HttpParams httpParameters = new BasicHttpParams();
        // 60000 ms each for connecting and for waiting on data.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
        HttpConnectionParams.setSoTimeout(httpParameters, 60000);

        httpClient.setParams(httpParameters);
        HttpClient client = httpClient;
        HttpResponse response = null;
        try {

            // Template variables are filled in order from the constructor's varargs, e.g.
            // /videos/{id} with 42 gives /videos/42.
            UriTemplate template = new UriTemplate(mUrl);
            URI expanded = template.expand(mParams);

            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(expanded.toString());

            // The header is built from the expanded URL and POST, so it must follow expansion.
            OAuthV1 oAuth = OAuthUtils.accessToken(expanded.toString(),
                    HttpMethod.POST.toString());
            httpPost.addHeader("Authorization",
                    (new HttpOAuthV1Authentication(oAuth).getHeaderValue()));
            // The body is built only now, so totalSize is known before the entity starts writing
            // and reporting progress.
            multipartContent = setting(mObj, mFileMap);
            httpPost.setEntity(multipartContent);
            response = client.execute(httpPost, localContext);
            Log.d(TAG, TAG + response.getStatusLine().getStatusCode());
            Log.d(TAG, TAG + EntityUtils.toString(response.getEntity(), "UTF-8"));

            int status = response.getStatusLine().getStatusCode();
            // Only a 2xx status counts as success; redirects are not followed.
            if (status > 199 && status < 300) {

                // The row is marked uploaded here on the worker thread, and again in
                // onPostExecute.
                ContentValues values = UploadService.update(true);
                FentanexApplication.getInstance().getContentResolver().update(VideoInfoProvider.CONTENT_URI_VIDEOINFO, values, "_id=?", new String[]{
                    String.valueOf(id)
                });
            }
            // Stored for every response that completes, including non-2xx ones; onPostExecute
            // decides success from this code.
            result.put("obj", response.getStatusLine().getStatusCode());

            client.getConnectionManager().shutdown();

            // The listener gets the status as text, e.g. "201"; on exception it gets an empty
            // string instead.
            if (mCallbackListener != null) {
                mCallbackListener.show(status + "");
            }

        } catch (Exception e) {
            Log.e(TAG, " doInBackground exception:" + e.toString());
            if (response != null) {
                Log.e(TAG, " doInBackground exception:" + response.getStatusLine().getStatusCode());
                Log.e(TAG, " doInBackground exception:" + response.toString());
                try {
                    Log.e(TAG, " doInBackground exception:" + EntityUtils.toString(response.getEntity(), "UTF-8"));
                } catch (Exception e2) {
                    Log.d(TAG, e2.toString());
                }

            }
            if (mCallbackListener != null) {
                mCallbackListener.show("");
            }
            client.getConnectionManager().shutdown();
            // A null result tells onPostExecute that the request threw.
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> result) {
        Notice mNotice = new Notice(FentanexApplication.getInstance().getApplicationContext());
        // Both shared flags are reset first, whatever the outcome.
        FentanexApplication.IS_UPLOAD_STATUS = 0;
        UploadService.IS_UPLOAD_STATUS = false;
        if (result != null && result.containsKey("obj")) {

            // The code was stored as a boxed Integer, so parsing its text recovers the number.
            int code = Integer.parseInt(result.get("obj").toString());

            // On 2xx the id's video files are deleted, its row is removed, and a completion notice
            // is set and cleared. The service is started again, and the early return skips the
            // failure steps below.
            if (code < 300 && code > 199) {

                ContentValues values = UploadService.update(true);
                FentanexApplication.getInstance().getContentResolver().update(VideoInfoProvider.CONTENT_URI_VIDEOINFO, values, "_id=?", new String[]{
                    String.valueOf(id)
                });

                FileUtil.deleteVideoFile(new String[]{
                    String.valueOf(id), "1"
                });

                FentanexApplication.getInstance().getContentResolver().delete(VideoInfoProvider.CONTENT_URI_VIDEOINFO, "_id=?", new String[]{
                    String.valueOf(id)
                });
                if (mNotice != null) {

                    mNotice.setNotice(FentanexApplication.getInstance().getString(R.string.upload_progress),
                            ErrorConstant.UPLOAD_COMPLETE);
                }
                Log.d(TAG, code + "");

                if (mNotice != null) {

                    mNotice.cancelNoticeAll();
                }

                FentanexApplication.getInstance().startService(new Intent(FentanexApplication.getInstance(), UploadService.class));

                return;

            } else {

                // A non-2xx code sets and clears a failure notice and starts the service, then
                // falls through to the shared steps below, which start it a second time.
                if (mNotice != null) {

                    mNotice.setNotice(FentanexApplication.getInstance().getString(R.string.upload_progress),
                            ErrorConstant.UPLOAD_FAIL);
                }

                if (mNotice != null) {
                    mNotice.cancelNoticeAll();
                }

                FentanexApplication.getInstance().startService(new Intent(FentanexApplication.getInstance(), UploadService.class));

            }
        }

        // A null result means doInBackground threw; notices are cleared before the failure notice
        // is set.
        if (result == null) {

            mNotice.cancelNoticeAll();

        }

        // Reached on exception or a non-2xx code: a failure notice is set and cleared at once, and
        // the upload service is started again.
        if (mNotice != null) {
            mNotice.setNotice(FentanexApplication.getInstance().getString(R.string.upload_progress),
                    ErrorConstant.UPLOAD_FAIL);
        }

        if (mNotice != null) {
            mNotice.cancelNoticeAll();
        }

        FentanexApplication.getInstance().startService(new Intent(FentanexApplication.getInstance(), UploadService.class));
    }
}
