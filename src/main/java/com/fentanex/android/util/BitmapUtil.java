package com.fentanex.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.fentanex.android.cache.ImageCache;
import com.fentanex.android.constant.ComMsg;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers for scaling sizes, decoding and writing bitmaps.
 */
public abstract class BitmapUtil
{

    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * Fits the original size to the container width: x is the container width, y the proportional
     * height. For example, 1280x720 in a 640 wide container gives 640x360.
     */
    public static Point getScaledSize(int containerWidth, int originalWidth, int originalHeight)
    {
        // Multiplies before dividing, so integer truncation loses at most one pixel; an
        // originalWidth of 0 throws ArithmeticException.
        return new Point(containerWidth, containerWidth * originalHeight / originalWidth);
    }

    /**
     * Fits the original size to the container height: y is the container height, x the
     * proportional width.
     */
    public static Point getScaledHeightSize(int containerHeight, int originalWidth, int originalHeight)
    {
        // For example, 1280x720 in a 360 high container gives 640x360; an originalHeight of 0
        // throws ArithmeticException.
        return new Point(containerHeight * originalWidth / originalHeight, containerHeight);
    }

    /**
     * Bytes held by the bitmap's pixels; 0 for null.
     */
    public static int getBitmapSize(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return 0;
        }
        // For example, a 100x100 ARGB_8888 bitmap has 400 row bytes, giving 40000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static Bitmap decodeByteArray(byte[] jpeg)
    {
        // Returns null for data that does not decode; a null array throws.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    public static Bitmap getBitmapFile(String path)
    {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap to path as JPEG at full quality.
     */
    public static void writeBitmap(Bitmap bitmap, String path)
    {
        writeJpeg(bitmap, path, 100);
    }

    /**
     * Writes the bitmap to path as a smaller JPEG (quality 70).
     */
    public static void writeSmialBitmap(Bitmap bitmap, String path)
    {
        writeJpeg(bitmap, path, 70);
    }

    private static void writeJpeg(Bitmap bitmap, String path, int quality)
    {
        try
        {
            // Errors are only logged; the caller gets no sign that the file was not written.
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
        }
        catch (IOException e)
        {
            Log.e(TAG, "writeJpeg - " + e);
        }
    }

    /**
     * Converts an NV21 camera preview frame to a bitmap, rotates it by the orientation degrees (0,
     * 90, 180 or 270) and stores it in the image cache under fileName, which writes that file in
     * the cache's disk directory. Its size is the recording's thumbnail size in ComMsg.
     */
    public static class DecodeYuvImageBitmap extends Thread
    {
        private final int mWidth;
        private final int mHeight;
        private final byte[] mData;
        private final ImageCache mImageCache;
        private final String mFileName;
        private final int mDegrees;

        public DecodeYuvImageBitmap(int width, int height, byte[] data, ImageCache imageCache, String fileName, int degrees)
        {
            mWidth = width;
            mHeight = height;
            mData = data;
            mImageCache = imageCache;
            mFileName = fileName;
            mDegrees = degrees;
        }

        @Override
        public void run()
        {
            // Null strides mean packed rows; the data must hold width*height*3/2 bytes, for
            // example 460800 for 640x480.
            YuvImage yuvImage = new YuvImage(mData, ImageFormat.NV21, mWidth, mHeight, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, mWidth, mHeight), 90, out);
            Bitmap bitmap = decodeByteArray(out.toByteArray());
            if (mDegrees != 0)
            {
                Matrix matrix = new Matrix();
                matrix.postRotate(mDegrees);
                // The crop is the full unrotated frame; 90 or 270 degrees swap the sides, so
                // 640x480 becomes 480x640.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight, matrix, true);
            }
            // Read back from the bitmap because rotation can swap width and height; these statics
            // are set from this background thread.
            ComMsg.CATCH_THUMBNAILS_WIDTH = bitmap.getWidth();
            ComMsg.CATCH_THUMBNAILS_HEIGHT = bitmap.getHeight();
            mImageCache.addBitmapToCache(mFileName, bitmap);
        }
    }

}
