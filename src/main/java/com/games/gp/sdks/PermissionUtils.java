/*
 * Checks and requests the phone-state and external-storage runtime permissions and turns the
 * outcome into one PermissionGrant callback. getNoGrantedPermission splits the missing permissions
 * by whether the system says a rationale should be shown. requestMultiPermissions requests the
 * no-rationale group first, otherwise the rationale group. It calls back at once when nothing is
 * missing or a check throws. The system result must be passed to requestPermissionsResult, which
 * reports CODE_MULTI_PERMISSION when a whole batch was granted, the single code when a
 * one-permission request was granted, and -1 otherwise.
 */
package com.games.gp.sdks;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils
{
    public static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final int CODE_READ_PHONE_STATE = 1;
    /**
     * Equals 2, so the single-permission codes 1 and 2 are the positions in requestPermissions
     * plus one, which the range check in requestPermissionsResult relies on.
     */
    public static final int CODE_WRITE_EXTERNAL_STORAGE = CODE_READ_PHONE_STATE + 1;
    /**
     * Lies outside the single-permission range 1 to 2, so batch results and single results can be
     * told apart.
     */
    public static final int CODE_MULTI_PERMISSION = 100;

    private static final String[] requestPermissions = new String[]{
            PERMISSION_READ_PHONE_STATE,
            PERMISSION_WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Receives the request code on success, or -1 when a check failed or a permission was denied.
     */
    interface PermissionGrant
    {
        void onPermissionGranted(int requestCode);
    }

    /**
     * With isRequest false, returns the missing permissions for which no rationale is due; with
     * true, those for which one is due. A granted permission is in neither list. For example, with
     * two missing permissions where only the second needs a rationale, false gives [first] and
     * true gives [second].
     */
    public static ArrayList<String> getNoGrantedPermission(Activity activity, boolean isRequest)
    {
        ArrayList<String> requestPermissionsList = new ArrayList<String>();
        for (int i = 0; i < requestPermissions.length; i++)
        {
            String permission = requestPermissions[i];

            int checkSelfPermission;
            try
            {
                checkSelfPermission = ActivityCompat.checkSelfPermission(activity, permission);
            } catch (RuntimeException e)
            {
                // One failing check drops the whole list, and the caller treats null as a failed
                // request.
                return null;
            }

            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED)
            {
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permission);
                if (shouldShowRequestPermissionRationale)
                {
                	if(isRequest)
                	{
                        requestPermissionsList.add(permission);
                	}
                }
                else 
                {
                	if(!isRequest)
                	{
                        requestPermissionsList.add(permission);
                	}
                }
            }
        }

        return requestPermissionsList;
    }

    public static void requestMultiPermissions(final Activity activity, PermissionGrant permissionGrant)
    {
        Logger.e("requestMultiPermissions");
        List<String> requestPermissionsList = getNoGrantedPermission(activity, false);
        List<String> showRequestPermissionsList = getNoGrantedPermission(activity, true);
        
        // Either null means a check threw, which is reported as -1 without prompting.
        if (requestPermissionsList == null || showRequestPermissionsList == null)
        {
        	permissionGrant.onPermissionGranted(-1);
            return;
        }
        // Only one group is requested per call: when both groups are non-empty, the rationale
        // group waits.
        if (requestPermissionsList.size() > 0)
        {
            ActivityCompat.requestPermissions(activity, requestPermissionsList.toArray(
                    new String[requestPermissionsList.size()]), CODE_MULTI_PERMISSION);

            Logger.d("showMessageOKCancel requestPermissions");

        }
        else if (showRequestPermissionsList.size() > 0)
        {

            ActivityCompat.requestPermissions(activity, showRequestPermissionsList.toArray(
                    new String[showRequestPermissionsList.size()]), CODE_MULTI_PERMISSION);
        }
        else
        {
            // Nothing is missing, so success is reported at once without a system dialog.
            permissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        }
    }

    /**
     * Reports success only if every entry in grantResults is granted, and an empty result array
     * also counts as success because notGranted stays empty. Assumes grantResults is at least as
     * long as permissions, matched index by index.
     */
    private static void requestMultiResult(Activity activity, String[] permissions, int[] grantResults, PermissionGrant permissionGrant)
    {
        if(activity == null)
        {
            return;
        }

        Logger.d("onRequestPermissionsResult permissions length:" + permissions.length);
        Map<String, Integer> perms = new HashMap<String, Integer>();
        ArrayList<String> notGranted = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++)
        {
            Logger.d("permissions: [i]:" + i + ", permissions[i]" + permissions[i] + ",grantResults[i]:" + grantResults[i]);

            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
                notGranted.add(permissions[i]);
            }
        }

        if (notGranted.size() == 0)
        {
            permissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        }
        else
        {
            permissionGrant.onPermissionGranted(-1);
        }
    }

    public static void requestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults,
                                                PermissionGrant permissionGrant)
    {
        if(activity == null)
        {
            return;
        }
        // Batch results from requestMultiPermissions are handled here, before the single-code
        // range check.
        if (requestCode == CODE_MULTI_PERMISSION)
        {
            requestMultiResult(activity, permissions, grantResults, permissionGrant);
            return;
        }

        // Codes outside 1 to length (CODE_READ_PHONE_STATE to CODE_WRITE_EXTERNAL_STORAGE) return
        // without calling back.
        if (requestCode < CODE_READ_PHONE_STATE || requestCode > requestPermissions.length)
        {
            return;
        }

        // A single result counts only when exactly one came back and it is granted; anything else,
        // including an empty array from a cancelled request, reports -1.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            permissionGrant.onPermissionGranted(requestCode);
        }
        else
        {
        	permissionGrant.onPermissionGranted(-1);
        }
    }
}
