/*
 * Checks a fixed list of runtime permissions for one Activity and asks for the missing ones.
 * needPermissions narrows the list to those not yet granted. checkPermissions uses that list to
 * choose between reporting success through the callback and launching the system request. Below
 * API 23 every permission counts as granted, so only onGranted is called. The result of the system
 * dialog goes to the Activity with the stored request code; this class does not receive it.
 */
package kr.co.branetor.world.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class SelfPermission {

    /**
     * A request code callers can pass to the constructor; Android hands it back with the
     * permission result.
     */
    public static final int REQUEST_CODE_ALL = 7000;

    private final Activity mActivity;
    private final String[] mRequestPermissions;
    private final int mRequestCode;

    /**
     * May be null; each use checks for null first.
     */
    private PermissionCallback mPermissionCallback;

    public interface PermissionCallback {
        void onGranted();

        void onNotGranted();
    }

    public SelfPermission(Activity activity, String[] permissions, int reqCode,
                          PermissionCallback permissionCallback) {
        this.mActivity = activity;
        this.mRequestPermissions = permissions;
        this.mRequestCode = reqCode;
        this.mPermissionCallback = permissionCallback;
    }

    /**
     * Returns an empty list below API 23, because the check is skipped there.
     */
    public ArrayList<String> needPermissions() {
        ArrayList<String> denialPermissions = new ArrayList<>();
        for (String permission : this.mRequestPermissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this.mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    denialPermissions.add(permission);
                }
            }
        }
        return denialPermissions;
    }

    public void checkPermissions() {

        // SDK 23 이상, 마쉬멜로 부터에서만 권한 부여 확인
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> denialPermissions = needPermissions();
            // When any permission is missing, onNotGranted fires before the request dialog opens,
            // and this method does not call onGranted afterwards.
            if (denialPermissions.size() > 0) {
                if (this.mPermissionCallback != null) {
                    this.mPermissionCallback.onNotGranted();
                }
                if (denialPermissions.size() > 0) {
                    String[] permissions = denialPermissions.toArray(new String[0]);
                    ActivityCompat.requestPermissions(this.mActivity, permissions, this.mRequestCode);
                } else {
                    if (this.mPermissionCallback != null) {
                        this.mPermissionCallback.onGranted();
                    }
                }
            } else {
                if (this.mPermissionCallback != null) {
                    this.mPermissionCallback.onGranted();
                }
            }
        } else {
            if (this.mPermissionCallback != null) {
                this.mPermissionCallback.onGranted();
            }
        }
    }

    /**
     * Builds a new four-entry array on each call, so callers may change it freely.
     */
    public static String[] predefineAllPermission() {
        String[] permissions = new String[4];
        permissions[0] = Manifest.permission.ACCESS_NETWORK_STATE;
        permissions[1] = Manifest.permission.INTERNET;
        permissions[2] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissions[3] = Manifest.permission.READ_PHONE_STATE;
        return permissions;
    }

    /**
     * Below API 23 this returns true for any permission.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }
}
