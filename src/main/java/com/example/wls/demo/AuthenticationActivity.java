/*
 * Collects a real name, ID number, phone number and photos of both sides of an ID card, then
 * submits them for identity verification. Each photo is picked through SelectPictureActivity.
 * onActivityResult shows a preview and passes the path to compressPicture, which compresses it on
 * a background thread into frontFile or backFile while a spinner dialog is shown. On submit, both
 * files are posted to the upload URL at the same time. UploadCallback counts the replies in
 * callbackCount, storing the aid of the first in frontAid and of the second in backAid, and on the
 * second reply calls onUploadsFinished to post the form with both aids. loadPersonInfo separately
 * fills the header with the user's avatar, name and description.
 */
package com.example.wls.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.PersonBeen;

import com.bds.gzs.app.R;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;

import httputils.callback.ActivityCallback;
import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import imagelib.ImageCompressor;
import imagelib.ImageLoader;
import imagelib.SelectPictureActivity;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.update.PermissionChecker;

import util.ApiConfig;
import util.ToastUtils;

public class AuthenticationActivity extends BaseActivity {

	@Override
	protected int getViewResid() {
		return R.layout.activity_authentication;
	}

	/**
	 * Checks on submit run in order: name, ID number, phone, front photo, back photo. Only the
	 * first missing item is reported; with all present, both photos are uploaded and then submitted.
	 */
	private EditText realNameInput, idCardInput, phoneInput;
	private Button submitButton;
	private LinearLayout openLinear;
	private ImageView headImage, frontIdImage, backIdImage;
	private TextView nameView, descView, statesView, titleView;
	private PersonBeen person;
	private ProgressDialog progressDialog;
	private static final int REQUEST_PICTURE = 11;//拍照或从相册选择的代码
	private boolean pickingFront;//选择的是身份证正面还是反面，从相册选或拍照回来之后判断
	private PermissionChecker permissions;
	private ScrollView scrollView;

	/**
	 * Compressed photo files, null until compressPicture has produced each one; the submit checks
	 * refuse to upload while either is null.
	 */
	private File frontFile = null, backFile = null;
	/**
	 * Number of upload replies received for the current submit: 0 before any, 1 after the first,
	 * and reaching 2 submits the form. Reset to 0 by any upload error and by either submit
	 * outcome.
	 */
	private int callbackCount = 0;
	/**
	 * Attachment ids from the aid field of upload replies, sent as front_aid and back_aid. They
	 * stay empty if a reply fails to parse, because the JSONException is only printed.
	 */
	private String frontAid = "", backAid = "";

	//身份认证状态
	private String status = "0";

	@Override
	protected void init() {
		super.init();
		person = AppContext.getInstance().getPersonBeen();
		permissions = new PermissionChecker();
		// Replaces the default "0" with the caller's extra; getStringExtra returns null when the
		// extra is absent.
		status = getIntent().getStringExtra("status");
		findViewById(R.id.bt_right_to).setVisibility(View.GONE);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollView.scrollTo(0, 0);
		titleView = (TextView) findViewById(R.id.title_view);
		openLinear = (LinearLayout) findViewById(R.id.open_linear);
		// The intro panel shows first; the open_ok click hides it and reveals the form.
		openLinear.setVisibility(View.VISIBLE);
		submitButton = (Button) findViewById(R.id.submit);

		headImage = (ImageView) findViewById(R.id.auth_headImg);
		frontIdImage = (ImageView) findViewById(R.id.auth_f_id_top);
		backIdImage = (ImageView) findViewById(R.id.auth_f_id_bot);
		nameView = (TextView) findViewById(R.id.auth_name);
		descView = (TextView) findViewById(R.id.auth_desc);
		statesView = (TextView) findViewById(R.id.auth_states);
		realNameInput = (EditText) findViewById(R.id.auth_f_name);
		idCardInput = (EditText) findViewById(R.id.auth_f_idc);
		phoneInput = (EditText) findViewById(R.id.auth_f_phone);
		// Starts the profile request; PersonCallback fills the header views when the reply
		// arrives.
		loadPersonInfo();
	}

	/**
	 * Dispatches on the clicked view's id; any other id does nothing.
	 */
	public void btnClick(View view) {
		switch (view.getId()){
			case R.id.bt_left_back:
				finish();
				break;
			case R.id.open_ok:
				titleView.setText(getString(R.string.identification));
				openLinear.setVisibility(View.GONE);
				submitButton.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				break;
			case R.id.auth_f_id_top_linear:
				// Both permission checks must return true before the picker opens. Because &&
				// short-circuits, the camera check runs only after storage passes. pickingFront
				// records which side the result belongs to.
				if (permissions.requestStoragePermission(this)&&permissions.requestCameraPermission(this)) {
					pickingFront = true;
					// Asks the picker for at most one picture; the result comes back to
					// onActivityResult under REQUEST_PICTURE.
					startActivityForResult(new Intent(this, SelectPictureActivity.class)
							.putExtra("intent_max_num",1)
							.putExtra("picture",true), REQUEST_PICTURE);
				}
				break;
			case R.id.auth_f_id_bot_linear:
				// Same as the front case, but marks the back side.
				if (permissions.requestStoragePermission(this)&&permissions.requestCameraPermission(this)) {
					pickingFront = false;
					startActivityForResult(new Intent(this, SelectPictureActivity.class)
							.putExtra("intent_max_num",1)
							.putExtra("picture",true), REQUEST_PICTURE);
				}
				break;
			case R.id.submit:
				// Fields are trimmed first, so input made only of spaces counts as empty and fails
				// the check.
				if (TextUtils.isEmpty(realNameInput.getText().toString().trim())){
					ToastUtils.showToast(AppContext.getInstance(),"请填写真实姓名");
				}else if (TextUtils.isEmpty(idCardInput.getText().toString().trim())){
					ToastUtils.showToast(AppContext.getInstance(),"请填写身份证号");
				}else if (TextUtils.isEmpty(phoneInput.getText().toString().trim())){
					ToastUtils.showToast(AppContext.getInstance(),"请填写电话号码");
				}else if (frontFile==null){
					ToastUtils.showToast(AppContext.getInstance(),"请上传证件正面");
				}else if (backFile==null){
					ToastUtils.showToast(AppContext.getInstance(),"请上传证件反面");
				}else {
					// The two uploads run concurrently, each with its own UploadCallback. Both
					// callbacks share callbackCount and the aid fields, and the form is submitted
					// from whichever reply raises the count to 2.
					new HttpRequests(ApiConfig.Urls.authUploadUrl).postFiles(new HttpParams(), frontFile, null, new UploadCallback(this, String.class));
					new HttpRequests(ApiConfig.Urls.authUploadUrl).postFiles(new HttpParams(), backFile, null, new UploadCallback(this, String.class));
				}
				break;
		}
	}

	//两张证件照都上传完成后调用
	private void onUploadsFinished(){
		HttpParams params = new HttpParams();
		// The inputs are read again here, not at click time, so any edits made while the uploads
		// run are the ones submitted.
		params.put("real_name", realNameInput.getText().toString().trim());
		params.put("id_card", idCardInput.getText().toString().trim());
		params.put("mobile", phoneInput.getText().toString().trim());
		params.put("front_aid", frontAid);
		params.put("back_aid", backAid);
		// SubmitCallback finishes the activity on success and resets the reply count on both
		// success and error.
		new HttpRequests(ApiConfig.Urls.authSubmitUrl).postParams(params, new SubmitCallback(String.class), false);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored. The picker returns paths as an
		// ArrayList under intent_selected_picture.
		if (data != null && resultCode == RESULT_OK) {
			ArrayList<String> selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			if (selectedPicture != null) {
				Log.e("selectedPicture",selectedPicture.toString());
				// Only the first path is used, matching intent_max_num 1. The preview loads before
				// compression starts, so the image shows while its file is still being produced.
				if (pickingFront) {
					ImageLoader.loadLocalImage(AppContext.getInstance(),
							selectedPicture.get(0), frontIdImage);
					compressPicture(selectedPicture.get(0));
				} else {
					ImageLoader.loadLocalImage(AppContext.getInstance(),
							selectedPicture.get(0), backIdImage);
					compressPicture(selectedPicture.get(0));
				}
			}
		}
	}

	/**
	 * Runs the compression on a new thread so the UI thread does not block. The thread posts a
	 * message to compressHandler to show the spinner, compresses into the side chosen by
	 * pickingFront, waits, then dismisses the dialog.
	 */
	private void compressPicture(final String path){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.loop() never returns unless quit; the looper is quit before it, once the
				// work is done, so the thread ends.
				Looper.prepare();
				try {
					//开启等待条
					compressHandler.sendMessage(new Message());
					if (pickingFront){
						// Overwrites any earlier file for the same side, so picking again replaces
						// the previous choice.
						frontFile = ImageCompressor.compress(path, 220);
					}else {
						backFile = ImageCompressor.compress(path, 220);
					}
					// Delays the dismissal by one second after compression finishes.
					Thread.sleep(1000);
					//关闭等待条
					dismissProgress();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Created while the activity is built, so it is bound to the main thread's looper and its
	 * messages are handled there. Each message builds and shows a new spinner and replaces the
	 * progressDialog reference.
	 */
	Handler compressHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog = new ProgressDialog(AuthenticationActivity.this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("图片正在压缩...");
			progressDialog.show();
		}
	};


	/**
	 * Does nothing if no dialog has been created yet or the dialog is already hidden.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}


	/*
	 *加载用户头像、昵称和简介
	 */
	public void loadPersonInfo() {
		// Posts empty params to the home URL; the reply is parsed as PersonBeen.
		HttpRequests httpRequest = new HttpRequests(ApiConfig.Urls.myHomeUrl);
		HttpParams params = new HttpParams();
		httpRequest.postParams(params, new PersonCallback(PersonBeen.class), false);
	}

	private class PersonCallback<T> extends JsonCallback<T> {
		public PersonCallback(Class<T> clazz) {
			super(clazz);
		}
		@Override
		public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

			// Replaces the person taken from AppContext in init with the freshly fetched one.
			person = (PersonBeen) t;
			ImageLoader.loadImage(getApplicationContext(),person.getAvatar(), headImage);
			nameView.setText(person.getUsername());
			descView.setText(person.getDescribe());

		}
	}

	private class SubmitCallback<T> extends JsonCallback<T>{

		public SubmitCallback(Class<T> clazz) {
			super(clazz);
		}

		@Override
		public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
			super.onError(isFromCache, call, response, e);
			ToastUtils.showToast(AppContext.getInstance(), getErrorMessage());
			// Resetting lets a later submit count its uploads from zero.
			callbackCount = 0;
		}

		@Override
		public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
			ToastUtils.showToast(AppContext.getInstance(), "提交成功，请等待审核！");
			callbackCount = 0;
			finish();
		}
	}

	/**
	 * One instance is created for each uploaded file, but every instance updates the same activity
	 * fields.
	 */
	private class UploadCallback<T> extends ActivityCallback<T> {
		public UploadCallback(Activity activity, Class<T> clazz) {
			super(activity, clazz);
		}

		@Override
		public void onBefore(BaseRequest request) {
			super.onBefore(request);
		}

		@Override
		public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
			super.onAfter(isFromCache, t, call, response, e);
		}

		@Override
		public void onResponse(boolean isFromCache, T t, Request request, Response response) {

			// Square brackets are removed so that a one-element array such as [{"aid":"5"}] parses
			// as the object {"aid":"5"}. Brackets inside values are removed as well.
			String body = ((String) t).replace("[", "").replace("]", "");

			// A count of 0 marks the first reply, whose aid goes to frontAid before the increment
			// makes the count 1. The second reply skips this block, raises the count to 2 and
			// stores its aid in backAid before the form is submitted.
			if (callbackCount == 0){
				try {
					JSONObject jsonObject = new JSONObject(body);
					frontAid = jsonObject.getString("aid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			callbackCount++;

			if (callbackCount == 2){
				try {
					JSONObject jsonObject = new JSONObject(body);
					backAid = jsonObject.getString("aid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onUploadsFinished();
			}
		}
		@Override
		public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
			super.onError(isFromCache, call, response, e);
			Toast.makeText(AppContext.getInstance(), getErrorMessage(), Toast.LENGTH_SHORT).show();
			// A failed upload clears the count, including any increment already made by the other
			// upload's reply.
			callbackCount = 0;
		}

		@Override
		public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
			Log.e("back", "upProgress -- " + totalSize + "  " + currentSize + "  " + progress + "  " + networkSpeed);
		}
	}

}
