/*
 * Sends requests to one server address through OkHttpUtils: POST with form params, with a string
 * map turned into JSON, or with a raw JSON string; GET with params; multipart file upload; file
 * download; and DELETE with a body. Every request is tagged with this instance, so all requests it
 * sends share one tag. The three post variants and the GET take an isCache flag that adds a cache
 * mode and a 5000 cache time, plus, for the JSON and GET ones, a cache key built from the url and
 * the body or params.
 */
package httputils.request;

import android.util.Log;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.FileCallback;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *okhttp  post get请求
 */
public class HttpRequests {
	/**
	 * Set once in the constructor and used as the target of every request this instance sends.
	 */
	private String url;

	/**
	 *
	 * @param url
	 *          服务器上服务地址
	 */
	public HttpRequests(String url){
		this.url=url;
	}
	public void postParams(HttpParams params, JsonCallback callback, boolean isCache){
		// params.toString() runs before any request, so null params throw a NullPointerException
		// and nothing is sent; the same holds in every method here.
		Log.e("params",params.toString());
		if (isCache){
			// Unlike the other cached calls, this one sets no cacheKey and uses
			// FIRST_CACHE_THEN_REQUEST rather than REQUEST_FAILED_READ_CACHE.
			OkHttpUtils.post(url)
					.tag(this)
					.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
					.cacheTime(5000)
					.params(params)
					.execute(callback);
		}else {
			OkHttpUtils.post(url)
					.tag(this)
					.params(params)
					.execute(callback);
		}
	}
	public void postMap(Map<String,String> params, JsonCallback callback, boolean isCache){
		Log.e("params",params.toString());
        // Builds a JSON object from the map entries, so every value is a JSON string, for example
        // {id=1} becomes {"id":"1"}.
        JSONObject jsonObject=new JSONObject(params);
		if (isCache){
			// The cache key is the url followed by the JSON text, for example url U and {id=1}
			// give U{"id":"1"}, so the same map sent to the same url shares a cache entry.
			OkHttpUtils.post(url)
					.tag(this)
					.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
					.cacheKey(url + jsonObject)
					.cacheTime(5000)
					.postJson(jsonObject.toString())
					.execute(callback);
		}else {
			OkHttpUtils.post(url)
					.tag(this)
					.postJson(jsonObject.toString())
					.execute(callback);
		}
	}
	/**
	 * The body is sent as given, so the caller must pass valid JSON text; the string also forms
	 * the cache key after the url.
	 */
	public void postJson2(String jsonObject, JsonCallback callback, boolean isCache){
		Log.e("params",jsonObject.toString());
		if (isCache){
			OkHttpUtils.post(url)
					.tag(this)
					.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
					.cacheKey(url + jsonObject)
					.cacheTime(5000)
					.postJson(jsonObject)
					.execute(callback);
		}else {
			OkHttpUtils.post(url)
					.tag(this)
					.postJson(jsonObject)
					.execute(callback);
		}
	}
	/**
	 * On failure the callback gets the last cached reply to this address and these params, as long
	 * as it is within the cache time.
	 */
	public void getParams(HttpParams params, JsonCallback callback, boolean isCache){
		Log.e("params",params.toString());
		if (isCache){
			// Key is url, "?", then params' string form, so different params to one url are cached
			// apart.
			OkHttpUtils.get(url)
					.tag(this)
					.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
					.cacheKey(url + "?" + params)
					.cacheTime(5000)
					.params(params)
					.execute(callback);
		}else {
			OkHttpUtils.get(url)
					.tag(this)
					.params(params)
					.execute(callback);
		}
	}
	/**
	 *
	 * @param params
	 *          参数
	 * @param files
	 *          作为一个表单元素
	 * @param fileList
	 *          作为多个表单元素
	 */
	public void postFiles(HttpParams params, File files, List<File> fileList, JsonCallback callback){
		Log.e("params",params.toString());
		// With no single file, the list goes out under the form name "files" as several parts;
		// otherwise only the single file is sent under that name and fileList is ignored.
		if (files==null){
			OkHttpUtils.post(url)
					.tag(this)
					.params(params).
					addFileParams("files", fileList)
					.execute(callback);
		}else {
			OkHttpUtils.post(url)
					.tag(this)
					.params(params)
					.params("files",files)
					.execute(callback);
		}

	}

	public void download(HttpParams params, FileCallback callback){
		Log.e("params",params.toString());
		// No cache options here; the FileCallback receives the downloaded file.
		OkHttpUtils.get(url)
				.tag(this)
				.params(params)
				.execute(callback);
	}
	/**
	 * @param jsonObject  （jsonObject.toString()）
	 */
	public void deleteContent(HttpParams params, String jsonObject, JsonCallback callback){
		Log.e("params",params.toString());
		// DELETE carries both query params and the given string as its body.
		OkHttpUtils.delete(url)
				.tag(this)
				.params(params)
				.content(jsonObject)
				.execute(callback);
	}
}
