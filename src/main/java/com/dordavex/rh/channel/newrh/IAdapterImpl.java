/*
 * Bridges the game's IAdapter calls onto the GameSdkLogic channel SDK. login and onCreate register
 * one shared LoginListerer. It turns an SDK login success into an RHUserInfo for the
 * ApiListenerInfo kept by login. It passes an SDK account change to the logout listener kept by
 * setLogoutLisenter, so that setter has to run before any change arrives. Role data and payments
 * are copied field by field into the SDK's own beans, and activity lifecycle callbacks go to the
 * matching static GameSdkLogic methods.
 */
package com.dordavex.rh.channel.newrh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dy.dysdklib.bean.MVPPayBean;
import com.dy.dysdklib.bean.MVPPlayerBean;
import com.dy.dysdklib.helper.GameRoleCallBack;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.helper.LoginListerer;
import com.dy.dysdklib.helper.PayListener;
import com.dordavex.rh.adapter.IAdapter;
import com.dordavex.rh.entity.GameRoleInfo;
import com.dordavex.rh.entity.RHUserInfo;
import com.galneza.common.ApiListenerInfo;
import com.galneza.common.ExitListener;
import com.galneza.common.InitListener;
import com.galneza.common.UserApiListenerInfo;
import com.galneza.pay.SjyxPaymentInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class IAdapterImpl implements IAdapter {

	/**
	 * The last role passed to setGameRoleInfo, returned unchanged by getGameRoleInfo.
	 */
	GameRoleInfo info=null;
	/**
	 * Set by setLogoutLisenter and called from loginListener.change.
	 */
	UserApiListenerInfo rhLogoutLisenter=null;
	/**
	 * Replaced on every login call, so only the most recent caller hears of a login success.
	 */
	ApiListenerInfo apiListener=null;
	/**
	 * One instance is handed to the SDK by both login and onCreate, so it reports to whichever
	 * apiListener and rhLogoutLisenter are current when the SDK calls back.
	 */
	LoginListerer loginListener=new LoginListerer() {
		
		@Override
		public void change(String message) {
			rhLogoutLisenter.onLogout(message);
		}

		@Override
		public void Success(String uid, String token, String nick) {
			// Builds the result with the result flag set to true, plus the SDK's uid, token and
			// nick. It is delivered only if login has already stored a listener.
			RHUserInfo bean=new RHUserInfo();
			bean.setMessage("登录成功");
			bean.setResult(true);
			bean.setUid(uid);
			bean.setToken(token);
			Log.d("kk", "from那鬼玩意："+nick);
			bean.setNick(nick);
			if(apiListener!=null)
			{
				apiListener.onSuccess(bean);
			}

			Log.e("kk", "登录成功11111");
		}

		@Override
		public void Fail(int code, String message) {
			
		}
	};

	@Override
	public void login(Activity activity, ApiListenerInfo listener) {
		Log.i("blend", "login");
		// The listener is stored before the SDK is told to log in, so a success that comes back at
		// once still finds it.
		this.apiListener=listener;
		// Registers the shared listener with the SDK for this activity before sdkLogin starts the
		// login flow.
		GameSdkLogic.OnCreate(activity, loginListener);
		GameSdkLogic.getInstance().sdkLogin(activity);
	}

	@Override
	public void setLogoutLisenter(UserApiListenerInfo logoutLisenter) {
		Log.i("blend", "setLogoutLisenter");
		this.rhLogoutLisenter=logoutLisenter;
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo info) {
		Log.i("blend", "setGameRoleInfo");
		this.info=info;
		MVPPlayerBean bean=new MVPPlayerBean();
		bean.setRoleid(info.getRoleId());
		bean.setRolename(info.getRoleName());
		bean.setRolelv(info.getRoleLevel());
		bean.setRolevip(info.getVip());
		bean.setServerid(info.getZoneId());
		bean.setServername(info.getZoneName());
		// If the balance is not an integer string, the exception is logged and gold is left unset,
		// but the role is still submitted.
		try{
			bean.setGold(Integer.valueOf(info.getBalance()));
		}catch (NumberFormatException e) {
			Log.e("kk", "角色信息接口balance传参有异常");
			e.printStackTrace();
		}
		bean.setDiamond("");
		bean.setProfession("");
		// Maps the scene to the SDK flag. createRole and enterServer give 0 and levelUp gives 1.
		// Any other scene, or a null one, keeps -1, and nothing is sent.
		int flag=-1;
		if("createRole".equals(info.getScene_Id()))
		{
			flag=0;
		}else if("enterServer".equals(info.getScene_Id()))
		{
			flag=0;
		}else  if("levelUp".equals(info.getScene_Id()))
		{
			flag=1;
		}

		if (flag!=-1){
			GameSdkLogic.getInstance().subGameInfoMethod(activity, flag, bean, new GameRoleCallBack() {
				@Override
				public void Success(int code) {
					// Only code 200 is logged as a success, and any other code passes silently.
					if(code==200){
						Log.d("kk", "角色信息提交成功");}
				}
				@Override
				public void ErrorMsg(String message) {
					Log.e("kk", message);
				}
			});
		}

	}

	@Override
	public GameRoleInfo getGameRoleInfo() {
		return info;
	}

	@Override
	public boolean loginResult(int requestCode, String resultMsg, JSONObject resultData) {
		return false;
	}

	@Override
	public void init(Activity activity, String appId, JSONObject dataInfo,
			HashMap<String, Object> map, InitListener listener) {
		Log.i("blend", "jw init");
		// The SDK outcome is turned into the plain strings "success" or "fail", and the SDK's code
		// and message are dropped.
		GameSdkLogic.getInstance().sdkInit(activity, true, new com.dy.dysdklib.helper.InitListener(){
			@Override
			public void Success(int code, String message) {
				listener.Success("success");
			}

			@Override
			public void Fail(int code, String message) {
				listener.fail("fail");
			}
		});
		
	}

	@Override
	public boolean exit(final Activity activity, ExitListener mExitLis) {
		Log.i("blend", "exit");
		// Returns true as soon as the dialog is shown. The choice itself only arrives later
		// through the buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示").setMessage("确定要退出游戏吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Finishes the activity and then ends the whole process with status 0.
				activity.finish();
				System.exit(0);
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				//销毁弹出框
				arg0.dismiss();
			}
		}).show();
		return true;
	}

	@Override
	public void onApplicationInit(Context context) {
		Log.i("blend", "onApplicationInit");
		
	}

	@Override
	public void applicationDestroy(Context context) {
		Log.i("blend", "applicationDestroy");
		
	}

	@Override
	public boolean startWelcomanie(Activity activity) {
		Log.i("blend", "startWelcomanie");
		return true;
	}

	@Override
	public void pay(final Activity activity, JSONObject json, SjyxPaymentInfo paymentInfo,
			GameRoleInfo levelinfo, final ApiListenerInfo listener) {
		Log.i("blend", "pay");
		MVPPayBean bean=new MVPPayBean();
		// The amount string is parsed as a double and cut to an int. For example "6.99" becomes 6
		// and "30" becomes 30. A string that is not a number throws before the SDK is called.
		bean.setAmount((int)Double.parseDouble(paymentInfo.getAmount()));
		bean.setProduct_id(paymentInfo.getProductId());
		bean.setProduct_name(paymentInfo.getProductname());
		bean.setCp_order_id(paymentInfo.getBillNo());
		bean.setCp_extend(paymentInfo.getExtraInfo());
		bean.setCp_server_id(paymentInfo.getServerId());
		// The server name comes from levelinfo, while the server id comes from paymentInfo.
		bean.setCp_server_name(levelinfo.getZoneName());
		bean.setCp_role_id(paymentInfo.getRoleid());
		bean.setCp_role_name(paymentInfo.getRolename());
		// Success, error and cancel all report onSuccess("close") to the caller. Only a cancel
		// also shows a toast, so the caller cannot tell the outcomes apart.
		GameSdkLogic.getInstance().sdkPay(activity, bean, new PayListener() {
			
			@Override
			public void Success(String message) {
				listener.onSuccess("close");
			}
			
			@Override
			public void ErrorMsg(String message) {
				listener.onSuccess("close");
			}
			
			@Override
			public void Cancel() {
				Toast.makeText(activity, "取消支付", Toast.LENGTH_SHORT).show();
				listener.onSuccess("close");
			}
		});
		
	}

	/**
	 * Returns the given map as it is, and getLoginMap and getPayMap below do the same.
	 */
	@Override
	public HashMap<String, Object> getInitMap(HashMap<String, Object> map) {
		return map;
	}

	@Override
	public HashMap<String, Object> getLoginMap(HashMap<String, Object> map) {
		return map;
	}

	@Override
	public HashMap<String, Object> getPayMap(HashMap<String, Object> map) {
		return map;
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.i("blend", "onNewIntent");
        GameSdkLogic.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i("blend", "onActivityResult");
        GameSdkLogic.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public void onCreate(Activity activity) {
		Log.i("blend", "onApplicationCreate");
    	// Registers the shared loginListener with the SDK when the activity is created, the same
    	// listener that login registers.
    	GameSdkLogic.OnOneActivityCreate(activity,loginListener);
	}

	@Override
	public void onStart(Activity activity) {
		Log.i("blend", "onStart");
        
	}

	@Override
	public void onResume(Activity activity) {
		Log.i("blend", "onResume");
        GameSdkLogic.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		Log.i("blend", "onPause");
        GameSdkLogic.onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		Log.i("blend", "onStop");
		GameSdkLogic.onStop(activity);
		
	}

	

	@Override
	public void onDestroy(Activity activity) {
		Log.i("blend", "onDestroy");
        GameSdkLogic.onDestroy(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		Log.i("blend", "onRestart");
        GameSdkLogic.onRestart(activity);
	}

	@Override
	public void switchUser(Activity activity, String channel) {
		GameSdkLogic.ChangeUser(activity);
	}

}
