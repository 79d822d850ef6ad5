package com.baidu.eduai.faststore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.eduai.faststore.app.FastStoreApplication;
import com.google.gson.Gson;

/**
 * Preference 工具类
 */

public class PreferencesImpl {
    /**
     * Changing this name points to a different file, so previously saved values would no longer be
     * read.
     */
    private final static String SP_FILE_NAME = "eduai_faststore_app_sp_file";

    private SharedPreferences mPreferences;

    /**
     * Created lazily. The class lock makes sure only one instance is built.
     */
    private static PreferencesImpl sInstance = null;

    /**
     * 实例化方法
     *
     * @return PreferencesImpl
     */
    public static PreferencesImpl getInstance() {
        if (sInstance == null) {
            synchronized (PreferencesImpl.class) {
                if (sInstance == null) {
                    sInstance = new PreferencesImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * 懒加载 SharedPreferences
     *
     * @param context 上下文
     */
    private void ensurePreferences(Context context) {
        if (null == mPreferences) {
            // The application context is used, so whichever context is passed in, the same private
            // file is opened. It is loaded once and then reused.
            mPreferences = context.getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * 存储int类型值
     *
     * @param key   键
     * @param value 值
     */
    public void putInt(String key, int value) {
        // Every accessor loads the preferences through FastStoreApplication.getApplication(), so
        // the application must already be set.
        ensurePreferences(FastStoreApplication.getApplication().getApplicationContext());
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(key, value);
        // commit writes synchronously on the calling thread before returning, as do all the put
        // methods here.
        edit.commit();

    }

    /**
     * 获取int类型
     *
     * @param key 键
     * @return value 值
     */
    public int getInt(String key, int defValue) {
        ensurePreferences(FastStoreApplication.getApplication().getApplicationContext());
        return mPreferences.getInt(key, defValue);
    }

    /**
     * 存储String类型值
     *
     * @param key   键
     * @param value 值
     */
    public void putString(String key, String value) {
        ensurePreferences(FastStoreApplication.getApplication().getApplicationContext());
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * 获取String类型值
     *
     * @param key 键
     * @return 值
     */
    public String getString(String key) {
        ensurePreferences(FastStoreApplication.getApplication().getApplicationContext());
        // A missing key reads as an empty string rather than null.
        return getString(key, "");
    }

    /**
     * 获取String类型值
     *
     * @param key 键
     * @return 值
     */
    public String getString(String key, String defValue) {
        ensurePreferences(FastStoreApplication.getApplication().getApplicationContext());
        return mPreferences.getString(key, defValue);
    }

    /**
     * 存储Boolean类型值
     *
     * @param key   键
     * @param value 值
     */
    public void putBoolean(String key, boolean value) {
        ensurePreferences(FastStoreApplication.getApplication().getApplicationContext());
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * 获取Boolean类型值
     *
     * @param key 键
     * @return 值
     */
    public boolean getBoolean(String key, boolean value) {
        // value is the default returned when the key is absent, as it is in the other getters.
        ensurePreferences(FastStoreApplication.getApplication().getApplicationContext());
        return mPreferences.getBoolean(key, value);
    }

    /**
     * 存储Long类型值
     *
     * @param key   键
     * @param value 值
     */
    public void putLong(String key, long value) {
        ensurePreferences(FastStoreApplication.getApplication().getApplicationContext());
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * 获取Long类型值
     *
     * @param key 键
     * @return 值
     */
    public long getLong(String key, long value) {
        ensurePreferences(FastStoreApplication.getApplication().getApplicationContext());
        return mPreferences.getLong(key, value);
    }

    /**
     * 存储Float类型值
     *
     * @param key   键
     * @param value 值
     */
    public void putFloat(String key, float value) {
        ensurePreferences(FastStoreApplication.getApplication().getApplicationContext());
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    /**
     * 获取Float类型值
     *
     * @param key 键
     * @return 值
     */
    public float getFloat(String key, float value) {
        ensurePreferences(FastStoreApplication.getApplication().getApplicationContext());
        return mPreferences.getFloat(key, value);
    }

    /**
     * 存储对象类型值
     *
     * @param key   键
     * @param value 值
     */
    public void putObject(String key, Object value) {
        ensurePreferences(FastStoreApplication.getApplication().getApplicationContext());
        // The object is stored as a JSON string under the key. getObject must therefore be given a
        // class that Gson can rebuild it into.
        Gson gson = new Gson();
        String jsonObj = gson.toJson(value);
        putString(key, jsonObj);
    }

    /**
     * 获取对象类型值
     *
     * @param key 键
     * @param cls 类
     * @return 值
     */
    public <T> T getObject(String key, Class<T> cls) {
        // Any parse failure is only printed, and null is returned, so callers must handle null.
        T t = null;
        try {
            String jsonValue = getString(key, "");
            Gson gson = new Gson();
            t = gson.fromJson(jsonValue, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }
}
