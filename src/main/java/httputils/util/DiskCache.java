/*
 * Key-value store on disk where each key maps to one file in a cache directory, named through
 * CacheFileNames.fromKey. Instances are shared per absolute directory path through a static map,
 * so factory calls naming the same directory return the same object, and the constructor creates
 * the directory. Numbers and booleans are stored as their text through putString and read back by
 * parsing getString's result, falling back to a caller default; JSON values are stored as their
 * text; Serializable objects go through Java serialization into putBytes and come back through
 * getBytes in getObject. Read and write failures are printed and swallowed, not thrown.
 */
package httputils.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiskCache {

    /**
     * 缓存目录名
     */
    public final static String DEFAULT_DIR = "appCache";
    private File cacheDir;
    /**
     * Keyed by absolute directory path; entries are never removed, so each instance lives as long
     * as the class is loaded.
     */
    private static Map<String, DiskCache> instances = new HashMap<String, DiskCache>(); // 保存所有已创建实例的引用

    private DiskCache(File dir) {
        this.cacheDir = dir;
        // Creates the directory and any missing parents, so later file writes have a place to go.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * 获取一个 Diskcache 对象，缓存目录位于：/data/data/< package_name>/cache/appCache
     *
     * @param context 上下文对象
     * @return DiskCache 对象
     */
    public static DiskCache getDefault(Context context) {
        File file = new File(context.getCacheDir(), DEFAULT_DIR);
        return getForDir(file);
    }


    /**
     * 获取一个 Diskcache 对象对象在自定义目录
     *
     * @param parentDir  父级路径
     * @param childDirName 子级路径
     * @return DiskCache 对象
     */
    public static DiskCache getInCustomDir(String parentDir, String childDirName) {
        File file = new File(parentDir, childDirName);
        return getForDir(file);
    }


    /**
     * 获取一个 Diskcache 对象对象在内存目录
     *
     * @param context  上下文对象
     * @param dirName 子级内存目录
     * @return DiskCache 对象
     */
    public static DiskCache getByName(Context context, String dirName) {
        File file = new File(context.getCacheDir(), dirName);
        return getForDir(file);
    }


    /**
     * 获取一个 Diskcache 对象,位于自定义目录
     *
     * @param dir 自定义目录
     */
    public static DiskCache getForDir(File dir) {
        // The key is the absolute path as spelled, not a canonical one, so two spellings of one
        // folder give two separate instances.
        DiskCache instance = instances.get(dir.getAbsolutePath());
        if (instance == null) {
            instance = new DiskCache(dir);
            instances.put(dir.getAbsolutePath(), instance);
        }
        return instance;
    }

    public void putInt(String fromkey, int fromvalue) {
        // Stored as decimal text, for example 42 becomes "42", which getInt parses back.
        putString(fromkey, fromvalue + "");
    }

    public void putFloat(String fromkey, float fromvalue) {
        // Stored as Java's float text, for example 1.5f becomes "1.5", read back by getFloat.
        putString(fromkey, fromvalue + "");
    }

    public void putDouble(String fromkey, double fromvalue) {
        putString(fromkey, fromvalue + "");
    }

    public void putBoolean(String fromkey, boolean fromvalue) {
        putString(fromkey, fromvalue + "");
    }

    public void putLong(String fromKey, long fromValue) {
        putString(fromKey, fromValue + "");
    }

    public void putString(String fromkey, String fromValue) {
        // A null or empty key writes nothing and leaves any file untouched.
        if (TextUtils.isEmpty(fromkey)) {
            return;
        }
        // A null value is stored as an empty file, so getString later returns "" and the typed
        // getters return their defaults.
        if (TextUtils.isEmpty(fromValue)) {
            fromValue = "";
        }
        File cacheFile = cacheFile(fromkey);
        BufferedWriter bw = null;
        try {
            // FileWriter without append replaces the whole file, so each put overwrites the
            // previous value for that key.
            bw = new BufferedWriter(new FileWriter(cacheFile), 1024);
            bw.write(fromValue);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    // Flush before close pushes the last buffered characters to the file even when
                    // write threw.
                    bw.flush();
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //保存byte型数据
    public void putBytes(String fromkey, byte[] fromBytes) {
        // Null or empty bytes, or an empty key, are ignored, so an old file for the key stays in
        // place.
        if(fromBytes==null||fromBytes.length==0||TextUtils.isEmpty(fromkey)) {
            return;
        }
        File cacheFile = cacheFile(fromkey);
        FileOutputStream outputStream = null;
        try {
            // Opens without append, replacing any earlier bytes for this key.
            outputStream = new FileOutputStream(cacheFile);
            outputStream.write(fromBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void putJsonArray(String fromkey, JSONArray fromValue) {
        if (fromValue != null) {
            putString(fromkey, fromValue.toString());
        }
    }

    public void putJsonObject(String fromkey, JSONObject fromValue) {
        if (fromValue != null) {
            putString(fromkey, fromValue.toString());
        }
    }

    /**
     * 保存序列化的实体(实现Serializable接口)
     */
    public void putSerializable(String fromkey, Serializable fromValue) {
        if(TextUtils.isEmpty(fromkey)||fromValue==null) {
            return ;
        }
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(fromValue);
            // The whole serialized object, header included, becomes one file via putBytes.
            byte[] data = baos.toByteArray();
            putBytes(fromkey, data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                oos.close();
            } catch (IOException e) {
            }
        }
    }

    //获取方法

    /**
     * 获取数据
     */
    public int getInt(String fromkey, int defaultvalue) {
        // A missing file yields null and unparseable text such as "abc" throws inside the try, so
        // both return defaultvalue.
        String result = getString(fromkey);
        int value = defaultvalue;
        if (!TextUtils.isEmpty(result)) {
            try {
                value = Integer.parseInt(result);
            } catch (Exception e) {

            }
        }
        return value;
    }

    /**
     * 获取数据
     */
    public float getFloat(String fromkey, float defaultvalue) {
        String result = getString(fromkey);
        float value = defaultvalue;
        if (!TextUtils.isEmpty(result)) {
            try {
                value = Float.parseFloat(result);
            } catch (Exception e) {

            }
        }
        return value;
    }

    /**
     * 获取数据
     */
    public Double getDouble(String fromkey, double defaultvalue) {
        // Returns a boxed Double, unlike the other getters, though it is never null since the
        // default is a primitive.
        String result = getString(fromkey);
        if (!TextUtils.isEmpty(result)) {
            try {
                return Double.parseDouble(result);
            } catch (Exception e) {

            }
        }
        return defaultvalue;
    }

    /**
     * 获取数据
     */
    public long getLong(String fromkey, long defaultvalue) {
        String result = getString(fromkey);
        long value = defaultvalue;
        if (!TextUtils.isEmpty(result)) {
            try {
                value = Long.parseLong(result);
            } catch (Exception e) {

            }
        }
        return value;
    }

    /**
     * 获取数据
     */
    public boolean getBoolean(String fromkey, boolean defaultvalue) {
        String result = getString(fromkey);
        boolean aBoolean = defaultvalue;
        if (!TextUtils.isEmpty(result)) {
            try {
                // parseBoolean does not throw: only text equal to "true", ignoring case, gives
                // true, so stored text like "yes" returns false rather than the default.
                aBoolean = Boolean.parseBoolean(result);
            } catch (Exception e) {

            }
        }
        return aBoolean;
    }

    /**
     * 使用IO流读取字符串
     */
    public String getString(String fromkey) {
        if (TextUtils.isEmpty(fromkey)) {
            return null;
        }
        String str = null;
        File file = cacheFile(fromkey);
        BufferedReader bufferedReader = null;
        // A missing file returns null, while an existing empty file returns "".
        if (file.exists()) {
            str = "";
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
                String line="";
                // readLine drops line breaks, so a stored "a\nb" comes back as "ab".
                while ((line = bufferedReader.readLine())!= null) {
                    str += line;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return str;
    }

    public Object getObject(String fromkey) {
        if(TextUtils.isEmpty(fromkey)){
            return null;
        }
        Object object = null;
        // getBytes returns null for a missing or empty file, and then null is returned without
        // deserializing.
        byte[] fromBytes = getBytes(fromkey);
        if(fromBytes!=null){
            ByteArrayInputStream bis=null;
            ObjectInputStream ois=null;
            try {
                bis=new ByteArrayInputStream(fromBytes);
                ois=new ObjectInputStream(bis);
                // If the bytes are not a serialized object or its class can't be loaded, the
                // exception is printed and null is returned.
                object = ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (bis!=null){
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }if (ois!=null){
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return object;
    }

    public byte[] getBytes(String fileKey) {
        if (TextUtils.isEmpty(fileKey)) {
            return null;
        }
        byte[] file_buffer = null;
        RandomAccessFile randomAccessFile = null;
        try {
            File file=cacheFile(fileKey);
            if(!file.exists()) {
                return null;
            }
            randomAccessFile = new RandomAccessFile(file, "r");
            // A zero-length file gives null, matching putBytes, which never writes empty data.
            if (randomAccessFile.length() == 0) { //获取文件长度
                return null;
            }
            // The buffer is sized from the file length cast to int and filled by a single read
            // call.
            file_buffer = new byte[(int) randomAccessFile.length()];
            randomAccessFile.read(file_buffer); //读取文件内容
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file_buffer;
    }

    /**
     * 获取数据
     */
    public JSONArray getJsonArray(String fromkey) {
        // A missing key or text that is not a JSON array throws inside the try, so the result is
        // null.
        String result = getString(fromkey);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }


    /**
     * 获取数据
     */
    public JSONObject getJsonObject(String fromkey) {
        String result = getString(fromkey);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private File cacheFile(String key) {
        // Every key is mapped to a file name through CacheFileNames.fromKey, so put and get for
        // one key hit the same file.
        return new File(cacheDir, CacheFileNames.fromKey(key));
    }

}
