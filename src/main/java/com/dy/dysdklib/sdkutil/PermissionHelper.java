/*
 * Wraps PermissionRequest in three request flows and two checks, each turning the permission
 * result into a Success or ErrorMsg call on a PerssionListener. Requests are asynchronous: the
 * listener fires later from onGranted or onDenied, not before the method returns. When the user
 * has chosen "do not ask again", the basic and install flows open system settings without
 * notifying the listener, while the storage flow reports failure instead.
 */
package com.dy.dysdklib.sdkutil;

import android.Manifest;
import android.app.Activity;

import com.dy.dysdklib.helper.PerssionListener;
import com.dy.dysdklib.permission.PermissionCallback;
import com.dy.dysdklib.permission.PermissionRequest;

import java.util.List;

public class PermissionHelper {

    /**
     * volatile for the double-checked lock in getInstance.
     */
    private volatile static PermissionHelper instance;

    private PermissionHelper() {

    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取手机状态与存储权限
     * context 只能用activity
     */
    public void requestBasicPermissions(Activity context, PerssionListener listener) {
        Logger.debug("context-------" + context);
        // Phone state plus both storage permissions are requested together, so one result covers
        // all three.
        PermissionRequest.with(context)
                .permissions(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // A partial grant counts as failure; Success needs every requested
                        // permission to be granted.
                        if (allGranted) {
                            listener.Success("获取权限成功");
                        } else {
                            listener.ErrorMsg("获取权限失败");
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // When the user chose not to be asked again, the settings screen opens and
                        // the listener is not called in this branch.
                        if (doNotAskAgain) {
                            PermissionRequest.goToSettings(context);
                        } else {
                            listener.ErrorMsg("获取权限失败");
                        }
                    }
                });
    }

    /**
     * 获取存储权限
     */
    public void requestStoragePermissions(Activity activity, PerssionListener listener) {
        // Asks only for read and write storage, for callers that do not need phone state.
        PermissionRequest.with(activity)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            listener.Success("获取权限成功");
                        } else {
                            listener.ErrorMsg("获取权限失败");
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // Both branches send the same failure, so this flow never opens settings.
                        if (doNotAskAgain) {
                            listener.ErrorMsg("获取权限失败");
                        } else {
                            listener.ErrorMsg("获取权限失败");
                        }
                    }
                });
    }

    /**
     * 获取权限 获取安装权限
     */
    public void requestInstallPermission(Activity activity, PerssionListener listener) {
        // Asks for the single install-packages permission, with the same grant and settings
        // handling as the basic flow.
        PermissionRequest.with(activity)
                .permissions(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                .callback(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            listener.Success("获取权限成功");
                        } else {
                            listener.ErrorMsg("获取权限失败");
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // As in the basic flow, the listener is skipped here and the user is sent
                        // to settings.
                        if (doNotAskAgain) {
                            PermissionRequest.goToSettings(activity);
                        } else {
                            listener.ErrorMsg("获取权限失败");
                        }
                    }
                });
    }


    /**
     * 检查是否有手机状态权限
     */
    public boolean hasPhoneStatePermission(Activity activity) {
        // Only checks the current state and never prompts the user.
        return PermissionRequest.hasPermissions(activity, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 检查是否有存储权限
     */
    public boolean hasStoragePermissions(Activity activity) {
        // True only when both the write and the read storage permissions are held.
        return PermissionRequest.hasPermissions(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
