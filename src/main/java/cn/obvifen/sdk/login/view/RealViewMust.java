/*
 * Collects a real name and ID-card number, checks them locally, then sends them to the server,
 * first through a pre-check request and later directly. startRealRequest reads the fields and
 * chooses the credentials and request type. While isFirstCommit is true it calls checkoutRealSign,
 * whose reply either commits at once or first asks through a confirmation dialog; otherwise
 * commitPeopleMessae is called directly. A code 1000 commit reply leads to doWhenPassRequest,
 * which reports through the callback or logs in again. State is shared through CommMessage static
 * flags and the login map held by ObvifenBaseInfo.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.RealView.TeenagerConfirmDialog;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.login.QdLoginCallback;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.Checker;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//强制实名制
public class RealViewMust extends BaseView {

	private EditText EDusername;

	private EditText EDpeople; //身份证

	private TextView OkBtn; //确认

	private ImageView mCancleBtn;

	private Button passBtn;

	/**
	 * Static, so every instance shares it; each call to the three-argument constructor replaces it
	 * with that activity's base context.
	 */
	static Context mContext = null;

	private RelativeLayout bottomLayoutnomust;

	private TextView obvifen_webus;

	/**
	 * Holds the latest commit task; each call to commitPeopleMessae replaces the reference.
	 */
	private SdkAsyncTask<String> RealSyncTask = null;

	/**
	 * Shared by startLogin and startLoginOneKey; whichever runs last owns the reference.
	 */
	private SdkAsyncTask<String> loginSyncTask = null;

	/**
	 * When non-null, startRealRequest sends the request as "gameReal", and a passed commit reports
	 * through it with code 13 instead of logging in.
	 */
	private static QdLoginCallback callback = null;  //登陆接口的回掉

	/**
	 * True sends the next confirm through the pre-check request; false sends it straight to
	 * commit.
	 */
	private boolean isFirstCommit = true;//首次提交

	IActivityManager activityMgr;

	private Activity ownerActivity;

	/**
	 * True selects the forced one-key path: the skip button stays visible, a reminder toast is
	 * shown, and cancelling does not return to LoginView.
	 */
	private   boolean isBindPhoneHide  ;

	public RealViewMust(Activity cActivity, IActivityManager activityMgr, boolean isBindhide) {
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_real_view_must"));
		mContext = cActivity.getBaseContext();
		this.activityMgr=activityMgr;
		this.ownerActivity=cActivity;
		// Set before initView because initView reads it to decide whether the skip button is
		// shown.
		this.isBindPhoneHide=isBindhide;
		initView();
		CommMessage.sBindAndReal = true;
	}
	
	
	/**
	 * Sets sifReturnLoginView only while this view is attached; onDetachedFromWindow clears it
	 * again.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		//刷新一下
		postInvalidate();
		CommMessage.sifReturnLoginView=true;
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		CommMessage.sifReturnLoginView=false;
	}
	/**
	 * Leaves activityMgr, ownerActivity and the child view fields unset and does not call
	 * initView.
	 */
	public RealViewMust(Context context) {
		super(context);
	}


	/**
	 * Looks up each child view by resource name through ResUtil and routes the confirm, skip,
	 * cancel and chat clicks to onClick.
	 */
	private void initView() {
		EDusername = findViewById(ResUtil.getId(mContext, "obvifen_real_name"));
		EDusername.setInputType(InputType.TYPE_CLASS_TEXT);
		EDpeople = findViewById(ResUtil.getId(mContext, "obvifen_real_iden"));
		OkBtn = findViewById(ResUtil.getId(mContext, "cc_real_confirm"));
		OkBtn.setOnClickListener(this);

		passBtn = findViewById(ResUtil.getId(mContext, "pass_new_real_cc"));
		passBtn.setOnClickListener(this);

		mCancleBtn = findViewById(ResUtil.getId(mContext, "cancle_new_real_cc"));
		mCancleBtn.setOnClickListener(this);

		bottomLayoutnomust = findViewById(ResUtil.getId(mContext, "bottomlayout"));
		bottomLayoutnomust.setVisibility(View.VISIBLE);

		obvifen_webus=findViewById(ResUtil.getId(mContext, "obvifen_webus"));
		obvifen_webus.setOnClickListener(this);

		// On the normal path the skip button is hidden and made unclickable, so only the cancel
		// image leaves the view.
		if(!this.isBindPhoneHide){//普通实名

			passBtn.setVisibility(View.INVISIBLE);
			passBtn.setClickable(false);

		}else{//一键登录 强制实名

			Toast.makeText(mContext,"根据国家相关法律规定，请尽快登记您的身份信息",Toast.LENGTH_SHORT).show();

		}


		Log.e("onekeyuserafter","onekeyuserafter"+CommMessage.sOnekeyUs);
	}

	/**
	 * Ids are resolved by resource name on every click and compared with the clicked view's id.
	 */
	@Override
	public void onClick(View v) {
		// 实名
		if (v.getId() == ResUtil.getId(mContext, "cc_real_confirm")) {
			startRealRequest();
		}else if(v.getId()==ResUtil.getId(mContext, "obvifen_webus")){
			QdSdkManager.getInstance().serviceSDK.startChatPage(getContext());
		}
		// 取消
		else if (v.getId() == ResUtil.getId(mContext, "cancle_new_real_cc") || v.getId() == ResUtil.getId(mContext, "pass_new_real_cc")) {

			// Normal path: stops auto login, pops this view and pushes a fresh LoginView in its
			// place.
			if(!isBindPhoneHide){//普通提示

				Log.e("clickcancle_new_real_cc","clickcancle_new_real_cc");
				CommMessage.canAutoLogin=false;
				activityMgr.NewpopViewFromStack(); //管理两个界面
				activityMgr.pushViewToStack(new LoginView(ownerActivity,activityMgr));
				Toast.makeText(mContext, TipMessSingle.nine_cancle, Toast.LENGTH_SHORT).show();

			}else{//强制实名

				// Forced path: when result_must_ccreal is set the activity is closed; otherwise
				// the user is logged in with the stored credentials without finishing real-name
				// entry.
				CommMessage.SetHaverReal(false);
				if(LoginSwitchManage.getInstance().result_must_ccreal){
					Toast.makeText(mContext, TipMessSingle.nine_cancle, Toast.LENGTH_SHORT).show();
					ownerActivity.finish();
				}else{


					// The name and password are read before clearLogMap, because clearing the map
					// first would leave nothing to log in with.
					Map<String, String> MessReal= ObvifenBaseInfo.getInstance().GetLoginAuMess();

					if(MessReal==null){
						Toast.makeText(mContext,"信息为空", Toast.LENGTH_SHORT).show();
						ObvifenBaseInfo.getInstance().clearLogMap();//清除map
						ownerActivity.finish();

					}else{
						String username= MessReal.get("plat_user_name");
						String password=MessReal.get("password");
						ObvifenBaseInfo.getInstance().clearLogMap();//清除map
						startLoginOneKey(username,password);
						Log.e("realuser","realuser"+username);

					}

				}

			}
		}
	}


	/**
	 * Pre-check request: its reply decides whether the commit is sent at once or only after the
	 * user confirms in a dialog.
	 */
	public  void checkoutRealSign(final String username,final String password,String peoplename,String peoplesign,final String type){

		// A null parameter map only shows a toast; no task runs and no waiting dialog is shown.
		final Map<String, String> checktempMap = ObvifenBaseInfo.getInstance().checkouRealParams(mContext,peoplename,peoplesign,username,password,type);
		if (checktempMap == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
			return;
		}
		SdkAsyncTask<String> CheckoutAsync= new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doRealRequest(checktempMap);
			}

			@Override
			protected void onPostExecute(String rst) {
				activityMgr.cancelWaitingDialog();//取消对话框
				// Null is turned into an empty string, so a null reply and an empty reply both
				// count as a network error.
				if (rst == null) {
					rst = "";
				}
				if (rst.equals("")) {
					Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
				} else {
					try {
						Log.e("realmustrst","realmustrst"+rst);
						JSONObject json = new JSONObject(rst);
						// Any code other than 1000 shows msg_cn; a reply without code or msg_cn
						// throws JSONException, which is only logged.
						if (json.getInt("code") != 1000) {
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext, msg_cn, Toast.LENGTH_SHORT).show();
						}else
						{
							String cmCert=json.optString("idcard_status");
							// This is cleared on any code 1000 reply, before idcard_status is
							// read. If the user dismisses the status-2 dialog, it is set again, so
							// the next confirm checks again.
							isFirstCommit=false;
							// Any idcard_status other than "2", including a missing one (optString
							// gives ""), commits straight away; only "2" opens the confirmation
							// dialog.
							if(!cmCert.equals("2")){
								Log.e("cmcert!=2","cmcert!=2");
								commitPeopleMessae(username,password,peoplename,peoplesign,type);
							}else{
								Log.e("cmcert2","cmcert2");
								TeenagerConfirmDialog.Builder builder = new TeenagerConfirmDialog.Builder(ownerActivity);
								builder.setNegativeButton(new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										isFirstCommit=true;
										dialog.dismiss();
									}

								});

								builder.setPositiveButton(new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										commitPeopleMessae(username,password,peoplename,peoplesign,type);
									}
								});

								// The dialog is built here but shown through runOnUiThread on the
								// owner activity.
								ownerActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										builder.create().show();
									}
								});
							}
						}
					} catch (JSONException e) {
						Log.d("BindPhone",  "registed phone returns error msg");
						e.printStackTrace();
					}
				}


			}

			@Override
			public Activity getOwnerActivity() {
				return ownerActivity;
			}

			@Override
			protected void onCancelled() {
			}
		};
		// The task is started before the waiting dialog is shown; onPostExecute cancels that
		// dialog in every branch.
		CheckoutAsync.execute();//执行查询
		activityMgr.showWaitingDialog();
	}


	//实名提交：发送网络请求
	public void commitPeopleMessae(String username,String password,String peoplename,String peoplesign,String type) {
		// Uses the same HttpReq.doRealRequest helper as the pre-check, but with the map from
		// getRealRequestMap.
		final Map<String, String> tempMap = ObvifenBaseInfo.getInstance().getRealRequestMap(mContext,peoplename,peoplesign,username,password,type);
		if (tempMap == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
			return;
		}

		RealSyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doRealRequest(tempMap);
			}

			@Override
			protected void onPostExecute(String rst) {
				activityMgr.cancelWaitingDialog();//取消对话框
				if (rst == null) {
					rst = "";
				}
				if ((rst == null || rst.equals(""))) {
					Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
				} else {
					try {
						Log.e("realmustcommitrst","realmustcommitrst:"+rst);
						JSONObject json = new JSONObject(rst);
						// On success the cm value is stored with setCmCert before
						// doWhenPassRequest, which reads it back as the anti-addiction mark.
						if (json.getInt("code") == 1000) {
							Toast.makeText(mContext, TipMessSingle.nine_success, Toast.LENGTH_SHORT).show();
							CommMessage.SetHaverReal(false);
							CommMessage.setCmCert(json.optString("cm"));
							doWhenPassRequest();
						} else {
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext, msg_cn, Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						Log.d("BindPhone",   "registed phone returns error msg");
						e.printStackTrace();
					}
				}

			}

			@Override
			public Activity getOwnerActivity() {
				return ownerActivity;
			}

			@Override
			protected void onCancelled() {
			}
		};
		RealSyncTask.execute();
		activityMgr.showWaitingDialog();
	}

	/**
	 * Checks the name first and then the ID number, so only one error toast is shown; the network
	 * check comes after both.
	 */
	public void startRealRequest() {
		String RealUsername = EDusername.getText().toString().trim();//姓名
		String RealPeopleSign = EDpeople.getText().toString().trim();//身份证
		String username="";
		String password="";
		// For example, with getRealType returning "login" and a non-null callback, the type
		// becomes "gameReal" and is later sent as "register".
		String type=CommMessage.getRealType();
			//login登陆，register注册
		if(callback!=null){
			type="gameReal";
		}

		boolean isuserok = Checker.checkPUsername(RealUsername);
		boolean ispeook = Checker.checkPPeopleSign(RealPeopleSign);
		if (!isuserok) {
			Toast.makeText(mContext, TipMessSingle.nine_namenil, Toast.LENGTH_SHORT).show();
			return;
		} else {

			if (!ispeook) { //身份证错误
				Toast.makeText(mContext, TipMessSingle.nine_numbernil, Toast.LENGTH_SHORT).show();
				return;
			} else {

				// For "login" or "register" the credentials come from the stored login map; if
				// that map is null they stay as empty strings.
				if(type.equals("login")||type.equals("register")){
					Map<String, String> MessReal= ObvifenBaseInfo.getInstance().GetLoginAuMess();

					if(MessReal!=null){
						username= MessReal.get("plat_user_name");
						password=MessReal.get("password");
						Log.e("realusernameMessReal","realusernameMessReal"+username);
					}
				}else if(type.equals("gameReal")){

					// The "gameReal" path takes the credentials from ObvifenBaseInfo's yuan fields
					// and sends the request with type "register".
					username= ObvifenBaseInfo.getInstance().getYuanpfusername();//原来的用户名
					password=ObvifenBaseInfo.getInstance().getYuanpassword();
					type="register";
					Log.e("realusernamegameReal","realusernamegameReal"+username);

				}
				Log.e("realusername","realusername"+username);
				if (!NetworkImpl.isNetworkConnected(mContext)) {// 无网络
					Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
					return;
				}
				// After a code 1000 pre-check reply isFirstCommit is false, so later confirms skip
				// the pre-check unless the status-2 dialog was dismissed.
				if(isFirstCommit){//第一次提交
					Log.e("realcertfirst","realcertfirst");
					checkoutRealSign(username,password,RealUsername,RealPeopleSign,type);
				}else{
					Log.e("realcertfirstno","realcertfirstno");
					commitPeopleMessae(username,password,RealUsername,RealPeopleSign,type);
				}

			}
		}
	}
	/**
	 * Runs only after a code 1000 commit reply.
	 */
	private void doWhenPassRequest() {

		//如果有回掉，则回调防沉迷标记，否则按原来流程登陆
		if(callback!=null){

			// Reads the cm mark stored by commitPeopleMessae just before this call.
			String antisign= CommMessage.getCmCert();//防沉迷标记
			callback.callback(13,antisign,null);
			activityMgr.NewpopViewFromStack(); //管理两个界面

		}else{

			// Without a callback, a null stored map does nothing more; the success toast has
			// already been shown and the view stays open.
			Map<String, String> MessReal= ObvifenBaseInfo.getInstance().GetLoginAuMess();
			if(MessReal!=null){
				String username= MessReal.get("plat_user_name");
				String password=MessReal.get("password");
				CommMessage.SetOpenReal(false);
				ObvifenBaseInfo.getInstance().clearLogMap();//清除map
				startLogin(username,password);
			}

		}


	}


	/**
	 * Logs in again with the stored name and password after real-name entry succeeds. Unlike the
	 * real-name requests, this reply uses code 0 for success.
	 */
	private void startLogin(final String uname,final String pass) {
		CommMessage.SetOpenReal(false);
		//自动登陆
		Map<String, String> params = ObvifenBaseInfo.getInstance().buildParamsOneKeyMaybeNoPass(mContext, uname, pass, "login");
		// A null parameter map only shows a toast; no request is sent.
		if (params == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
			return;
		}

		loginSyncTask=new SdkAsyncTask<String>() {
			protected String doInBackground() {
				return HttpReq.doRequest(params);
			}

			@Override
			protected void onPostExecute(String rst) {
				activityMgr.cancelWaitingDialog();//取消对话框
				if(rst==null){
					rst="";
				}
				if (rst==null||"".equals(rst)) {
					Toast.makeText(mContext,TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
				}else{

					try {
						Log.e("realviewstartrst","realviewstartrst");
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						String msg = json.getString("message");
						// A non-zero code shows msg_cn; a missing code, message or msg_cn throws
						// JSONException and only the stack trace is printed.
						if (code != 0) {
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext, msg_cn, Toast.LENGTH_SHORT).show();
						}else{
							//判断selectsign true 就掉选择账号界面
							CommMessage.GetSelectsign(mContext,ownerActivity);
							String user_id = "";
							String token = "";
							String time = "";
							//解析msg信息
							JSONObject msgjson = null;
							String need_bind_flag="";
							// The message field holds a nested JSON string with uid, ticket, time,
							// auid, is_visitor, alter_tip and tip_info; an empty message notifies
							// no one and leaves the view open.
							if (!msg.equals("")&&msg!=null) {
								msgjson = new JSONObject(msg);
								if(msgjson!=null){
									user_id = msgjson.optString("uid");//用户id
									token = msgjson.optString("ticket");//票据
									time = msgjson.optString("time");//时间
									try{//读取apuid
										String apuid= msgjson.optString("auid");
										CommMessage.SetApuId(apuid);
									}catch(Exception ex){

										Log.e("SdkApuid","SdkApuid is null");
										ex.printStackTrace();

									}

									// The result carries the entered name rather than a value from
									// the reply, with a fixed "0" and an empty bind flag.
									QdLoginResult loginResult = new QdLoginResult(user_id, uname, token, time, "0", need_bind_flag);
									int isVistor=msgjson.optInt("is_visitor");//是否游客

									// Only is_visitor equal to 1 marks a visitor; a missing field
									// reads as 0 through optInt.
									if(isVistor==1){
										loginResult.setVisitor(true);
									}else{
										loginResult.setVisitor(false);
									}

									int alterTip =msgjson.optInt("alter_tip");
									String tipInfo=msgjson.optString("tip_info");
									loginResult.setAlterTip(alterTip);
									loginResult.setTipInfo(tipInfo);
									// Only a LoginViewDialog manager gets the success notice, but
									// every manager is asked to close its dialog or activity.
									if(activityMgr instanceof LoginViewDialog){
										LoginViewDialog loginDialog=(LoginViewDialog)activityMgr;
										loginDialog.staticnotifyLoginSuccess(loginResult, mContext);
									}
									activityMgr.finishDialogOrActivity();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public Activity getOwnerActivity() {
				return ownerActivity;
			}
			@Override
			protected void onCancelled() {
			}
		};
		loginSyncTask.execute();//执行查询
		activityMgr.showWaitingDialog();
	}


	/**
	 * Logs in with the stored credentials, preferring CommMessage.sOnekeyUs over username for
	 * the name. Unlike startLogin, this marks SetOpenReal(true) on success.
	 */
	private void startLoginOneKey(final String username,final String pass) {
		//优先获用户名
		String uname=CommMessage.sOnekeyUs!=null?CommMessage.sOnekeyUs:username;

		// Cleared before the request and set again only once a code 0 reply with a non-empty
		// message has been parsed.
		CommMessage.SetOpenReal(false);
		//自动登陆
		Map<String, String> params = ObvifenBaseInfo.getInstance().buildParamsOneKeyMaybeNoPass(mContext, uname, pass, "login");

		// Logs only whether the map was built, not its contents.
		Log.e("realmustparams","realmustparams"+(params!=null));
		if (params == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
			return;
		}

		loginSyncTask=new SdkAsyncTask<String>() {
			protected String doInBackground() {
				return HttpReq.doRequest(params);
			}

			@Override
			protected void onPostExecute(String rst) {
				activityMgr.cancelWaitingDialog();//取消对话框
				if(rst==null){
					rst="";
				}
				if (rst==null||"".equals(rst)) {
					Toast.makeText(mContext,TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
				}else{

					try {
						Log.e("realviewmustrst","realviewmustrst");
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						String msg = json.getString("message");
						if (code == 0) {
							//判断selectsign true 就掉选择账号界面
							CommMessage.GetSelectsign(mContext,ownerActivity);
							String user_id = "";
							String token = "";
							String time = "";
							//解析msg信息
							JSONObject msgjson = null;
							String need_bind_flag="";
							// Here the null check comes before equals; an empty message leaves the
							// view open with no notice.
							if (msg!=null&&!msg.equals("")) {
								msgjson = new JSONObject(msg);
								if(msgjson!=null){
									user_id = msgjson.optString("uid");//用户id
									token = msgjson.optString("ticket");//票据
									time = msgjson.optString("time");//时间
									// This is the one flag that differs from startLogin's success
									// handling; everything after it is the same.
									CommMessage.SetOpenReal(true);//一键登陆
									try{//读取apuid
										String apuid= msgjson.optString("auid");
										CommMessage.SetApuId(apuid);
									}catch(Exception ex){

										Log.e("SdkApuid","SdkApuid is null");
										ex.printStackTrace();

									}

									// Carries uname, which may be sOnekeyUs rather than the stored
									// plat_user_name.
									QdLoginResult loginResult = new QdLoginResult(user_id, uname, token, time, "0", need_bind_flag);
									int isVistor=msgjson.optInt("is_visitor");//是否游客

									if(isVistor==1){
										loginResult.setVisitor(true);
									}else{
										loginResult.setVisitor(false);
									}

									int alterTip =msgjson.optInt("alter_tip");
									String tipInfo=msgjson.optString("tip_info");
									loginResult.setAlterTip(alterTip);
									loginResult.setTipInfo(tipInfo);
									// As in startLogin, only a LoginViewDialog manager is notified
									// before finishDialogOrActivity.
									if(activityMgr instanceof LoginViewDialog){
										LoginViewDialog loginDialog=(LoginViewDialog)activityMgr;
										loginDialog.staticnotifyLoginSuccess(loginResult, mContext);
									}
									activityMgr.finishDialogOrActivity();
								}
							}
						}else{
							// A failure code shows the server's msg_cn and leaves this view open,
							// so the user can try again.
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext, msg_cn, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public Activity getOwnerActivity() {
				return ownerActivity;
			}
			@Override
			protected void onCancelled() {
			}
		};
		// Started before the waiting dialog is shown; onPostExecute cancels that dialog whatever
		// the reply.
		loginSyncTask.execute();//执行查询
		activityMgr.showWaitingDialog();
	}
	
}
