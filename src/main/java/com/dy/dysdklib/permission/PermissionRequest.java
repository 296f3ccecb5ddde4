/*
 * Requests runtime permissions through a Fragment with no UI. with and permissions set up a
 * request. callback either answers at once, when everything is already granted, or adds a
 * RequestFragment carrying the permissions and the callback. The fragment asks the system in
 * onCreate, sorts the result into granted and denied lists, removes itself and calls back once.
 */
package com.dy.dysdklib.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述：运行时权限申请
 * 用法：PermissionRequest.with(activity).permissions(...).callback(callback)
 * 通过添加到Activity上的无界面Fragment申请，结果由Fragment转给回调，普通Activity即可使用
 */
public class PermissionRequest {

    private static final String FRAGMENT_TAG = "dysdk_permission";
    private static final int REQUEST_CODE = 1024;

    private final Activity activity;
    /**
     * Defaults to an empty array, and hasPermissions returns true for an empty array, so calling
     * callback without setting permissions reports onGranted with an empty list.
     */
    private String[] permissions = new String[0];

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * 发起申请；全部已授予时直接回调 onGranted(list, true)
     */
    public void callback(PermissionCallback callback) {
        if (hasPermissions(activity, permissions)) {
            callback.onGranted(new ArrayList<>(Arrays.asList(permissions)), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // The fields are set before the add is committed, so they are in place when onCreate runs.
        fragment.permissions = permissions;
        fragment.callback = callback;
        // commitAllowingStateLoss lets the request start even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * 是否已授予全部权限
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 打开本应用的设置详情页
     */
    public static void goToSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * 无界面Fragment：添加后申请权限，收到结果后回调并移除自己
     */
    public static class RequestFragment extends Fragment {

        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // After the system recreates the fragment its fields are null, so it removes itself
            // and the original callback never fires.
            if (permissions == null) {
                // 被系统重建，没有待申请的权限
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // 拒绝且不再弹出说明：永久拒绝
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        never = true;
                    }
                }
            }
            // An interrupted request delivers empty arrays; every originally requested permission
            // is then reported as denied, with never false.
            if (permissions.length == 0) {
                // 申请被中断，结果为空：按拒绝处理
                denied.addAll(Arrays.asList(this.permissions));
            }
            PermissionCallback result = callback;
            // Clearing the field first makes any repeated delivery return at the top check.
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Partial grants go to onDenied with only the denied list; onGranted is reached only
            // when nothing was denied, and always with all true.
            if (denied.isEmpty()) {
                result.onGranted(granted, true);
            } else {
                result.onDenied(denied, never);
            }
        }
    }
}
