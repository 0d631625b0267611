/*
 * Static helpers for device and environment queries. They cover storage space, cache directory
 * choice depending on API level, a memory-cache budget, time stamps that follow the user's 12- or
 * 24-hour setting, app version and language, and the e-mail-like account names on the device.
 * Several methods read the context through the application singleton, so that singleton must be
 * created before they are called.
 */
package com.fentanex.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.util.Log;

import com.fentanex.android.FentanexApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SystemUtil
{

    private static final String TAG = SystemUtil.class.getSimpleName();

    /**
     * On API levels below FROYO, HTTP keep-alive is turned off globally for the whole process.
     */
    public static void disableConnectionReuseIfNecessary()
    {
        if (hasHttpConnectionBug())
        {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * 返回可用空间大小（MB）
     * 
     * @param filePath 文件目录路径
     * @return
     */
    @SuppressWarnings("deprecation")
    public static long getFileDirectoryAvailaleSize(String filePath)
    {
        StatFs stat = new StatFs(filePath);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The product is taken in long before division, so large volumes do not overflow; the
        // result is in whole megabytes, rounded down.
        return (availableBlocks * blockSize) / (1024 * 1024);

    }

    @SuppressLint("NewApi")
    public static boolean isExternalStorageRemovable()
    {
        // Below GINGERBREAD the storage is assumed to be removable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    @SuppressLint("NewApi")
    public static File getExternalCacheDir(Context context)
    {
        File cache;

        // Before FROYO there is no platform call for this, so the conventional
        // Android/data/<package>/cache path on external storage is built by hand.
        if (hasExternalCacheDir())
        {
            cache = context.getExternalCacheDir();
        }
        else
        {
            final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            cache = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        return cache;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static long getUsableSpace(File path)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            return path.getUsableSpace();
        }
        final StatFs stats = new StatFs(path.getPath());
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

    /**
     * Returns a cache budget in bytes, not a memory class. Memory up to 32 MB gets one fifth, and
     * anything larger gets one quarter; for example, a 48 MB class gives 50,331,648 / 4 =
     * 12,582,912 bytes. Exactly 16 MB falls into the first branch.
     */
    public static int getMemoryClass(Context context)
    {
        int capSize = 0;

        int totalAvailableMemory = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;
        if (totalAvailableMemory <= 16777216)// 16M
        {
            capSize = totalAvailableMemory / 5;

        }
        else if (totalAvailableMemory >= 16777216 && totalAvailableMemory < 33554432) // 32M
        {
            capSize = totalAvailableMemory / 5;
        }
        else if (totalAvailableMemory >= 33554432 && totalAvailableMemory < 67108864) // 64M
        {
            capSize = totalAvailableMemory / 4;
        }
        else
            // 高于64M
            capSize = totalAvailableMemory / 4; // 高端机型一律为总内存的1/4

        Log.d(TAG, "totalAvailableMemory(bytes) = " + totalAvailableMemory);

        return capSize;
    }

    public static boolean hasHttpConnectionBug()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
    }

    public static boolean hasExternalCacheDir()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    @SuppressWarnings("deprecation")
    public static String getSystemTime()
    {
        SimpleDateFormat sDateFormat;
        // The hour pattern follows the user's clock setting: "HH" for 24-hour and "hh" for
        // 12-hour.
        boolean is24 = DateFormat.is24HourFormat(FentanexApplication.getInstance().getApplicationContext());
        if (is24)
        {
            sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
        }
        else
            sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");

        return sDateFormat.format(new java.util.Date());
    }

    /**
     * Compact form with no spaces or colons, so it can be used in the recording file names built
     * by RecordUtil.
     */
    public static String getRecordTime()
    {
        SimpleDateFormat sDateFormat;
        boolean is24 = DateFormat.is24HourFormat(FentanexApplication.getInstance().getApplicationContext());
        if (is24)
        {
            sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        }
        else
            sDateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");

        return sDateFormat.format(new java.util.Date());
    }

    public static int getSystemSDKVerson()
    {
        return Integer.parseInt(Build.VERSION.SDK);
    }

    /**
     * Returns null when the package manager cannot find this app's own package.
     */
    public static String getVersionName()
    {

        PackageManager packageManager = FentanexApplication.getInstance().getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;

        try
        {
            packageInfo = packageManager.getPackageInfo(FentanexApplication.getInstance().getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return versionName;
        }

        return versionName;
    }

    public static String getLanguage()
    {

        return FentanexApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isZhLanguage()
    {
        return (SystemUtil.getLanguage().equalsIgnoreCase("zh"));
    }

    /**
     * Account names are lowercased and trimmed before matching. Only names that look like e-mail
     * addresses are kept, each only once, in the order first seen.
     */
    public static ArrayList<String> getAccount(Context mContext)
    {
        ArrayList<String> temp = new ArrayList<String>();

        AccountManager accountManager = AccountManager.get(mContext);
        final Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts)
        {
            final String possibleEmail = account.name.toLowerCase();
            Pattern emailPattern = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+");

            Matcher matcher = emailPattern.matcher(possibleEmail.trim());
            if (matcher.matches())
            {
                boolean isRepeat = false;
                String name = possibleEmail;
                for (String string : temp)
                {
                    if (name.equals(string))
                    {
                        isRepeat = true;
                        break;
                    }
                }

                if (!isRepeat)
                {
                    temp.add(name);
                }
            }
        }
        return temp;
    }

}
