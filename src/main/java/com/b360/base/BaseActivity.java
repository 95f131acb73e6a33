package com.b360.base;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.b360.base.analytics.Analytics;
import com.b360.base.handler.BaseHandler;

import java.util.ArrayList;

/**
 * Base of the app's screens: preferences and a main-thread handler that are ready before a
 * subclass's onCreate body runs, permission requests that end in handleAction (all granted) or
 * onPermissionResult (not all granted), click and back-key dispatch, toasts and fragment
 * transactions.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener
{
    public enum PermissionResult
    {
        ALL_GRANTED, REQUESTED
    }

    /**
     * What of the message every screen handles once at the end of its onCreate.
     */
    public static final int MSG_INITIAL = 1;

    protected Handler handler;
    protected Message initialMessage;
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor prefEditor;
    protected FragmentTransaction fragmentTransaction;

    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefEditor = prefs.edit();
        // Every message of the screen's handler goes to handleMessage, on the main thread.
        handler = new BaseHandler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                BaseActivity.this.handleMessage(msg);
            }
        };
        initialMessage = handler.obtainMessage(MSG_INITIAL);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Settings are local, so they are loaded once the screen is built.
        onRemoteConfigLoaded();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (firstResume)
        {
            firstResume = false;
            checkFirstAlert();
        }
        onResume2();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        onReturnFromBackground();
    }

    protected void handleMessage(Message msg)
    {
    }

    protected void onResume2()
    {
    }

    protected void onRemoteConfigLoaded()
    {
    }

    protected void checkFirstAlert()
    {
    }

    protected void onReturnFromBackground()
    {
    }

    /**
     * Called when the permissions asked for at start are all held.
     */
    protected void onPermissionsGranted()
    {
    }

    @Override
    public void onClick(View v)
    {
        onClickView(v);
    }

    public void onClickView(View v)
    {
    }

    @Override
    public void onBackPressed()
    {
        if (!onBackKey())
            super.onBackPressed();
    }

    /**
     * @return true when the key was consumed
     */
    public boolean onBackKey()
    {
        return false;
    }

    public boolean hasPermissions(String[] permissions)
    {
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    /**
     * Returns ALL_GRANTED when every permission is held; otherwise asks for them under the code,
     * and the answer arrives in handleAction or onPermissionResult.
     */
    public PermissionResult checkPermissions(String[] permissions, int code)
    {
        if (hasPermissions(permissions))
            return PermissionResult.ALL_GRANTED;
        ActivityCompat.requestPermissions(this, permissions, code);
        return PermissionResult.REQUESTED;
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results)
    {
        super.onRequestPermissionsResult(code, permissions, results);
        ArrayList<String> asked = new ArrayList<>();
        ArrayList<String> granted = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++)
        {
            asked.add(permissions[i]);
            if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED)
                granted.add(permissions[i]);
        }
        boolean passed = !asked.isEmpty() && granted.size() == asked.size();
        if (passed)
            handleAction(code);
        else
            onPermissionResult(code, asked, granted, false);
    }

    /**
     * The request with this code was granted in full.
     */
    protected void handleAction(int code)
    {
    }

    protected void onPermissionResult(int code, ArrayList<String> permission, ArrayList<String> granted, boolean passed)
    {
    }

    /**
     * A duration of 3500 ms or more shows a long toast; centered puts it in the middle of the
     * screen.
     */
    public void showToast(String text, int duration, boolean centered)
    {
        Toast toast = Toast.makeText(this, text, duration >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (centered)
            toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public boolean hasStorage()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Records one shot under its mode label ("Camera", "Video" or "Unknown").
     */
    protected void logCapture(String mode)
    {
        Analytics.getInstance(this).logEvent("CAPTURE", "Camera", "Shot", mode);
    }

    /**
     * Starts a fresh transaction in fragmentTransaction for the subclass to fill and commit;
     * isPop puts it on the back stack under its tag.
     */
    protected void showFragment(String tag, boolean isPop)
    {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (isPop)
            fragmentTransaction.addToBackStack(tag);
    }
}
