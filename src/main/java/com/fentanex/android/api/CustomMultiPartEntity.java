/*
 * Multipart request body that passes the running count of written bytes to a listener and can stop
 * writing midway. writeTo wraps the target in a new counting stream on each call. setmIscancel
 * forwards the flag only to the current stream, so cancelling before writeTo records it in the
 * entity alone.
 */
package com.fentanex.android.api;

import android.util.Log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;
	private static final String TAG=CustomMultiPartEntity.class.getName();
	private CountingOutputStream stream;
	public CustomMultiPartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public void setmIscancel(boolean mIscancel) {
		this.mIscancel = mIscancel;
		if (stream != null) {
			stream.isCancel=mIscancel;
		}
	}

	private boolean mIscancel;

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		 stream=new CountingOutputStream(outstream, this.listener);
		super.writeTo(stream);
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;
		private boolean isCancel;
		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		/**
		 * While cancelled, writes are dropped without error and the count stops. Otherwise the
		 * listener gets the cumulative total, e.g. 4096 after two 2048-byte writes.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
	          Log.d(TAG, "write data");
	          if(!isCancel){
			out.write(b, off, len);
			this.transferred += len;
			this.listener.transferred(this.transferred);
	          }
		}

		public void write(int b) throws IOException {
                    Log.d(TAG, "write data result");
                    if(!isCancel){
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
                    }
		}
		
	}
}
