/*
 * Shows the first-launch screen under a colored status bar and locks its orientation from
 * DeviceConfigurationHelper.getMode: landscape when that returns false, portrait when it returns
 * true. On creation it starts ConnectionActivity. Because checkConnection returns false,
 * initConfig does not send the launch-guide message; it is sent from onActivityResult instead, for
 * any request or result code. The OK button stores the started flag and closes the screen.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sollelia.wear.datalayer.quicklauncher.QuickLauncherConfig;
import com.sollelia.wear.datalayer.quicklauncher.SendMessageService;
import com.sollelia.wear.quicklauncher.R;
import com.sollelia.wear.quicklauncher.innercnn.ConnectionActivity;
import com.sollelia.wear.quicklauncher.utils.DeviceConfigurationHelper;
import com.sollelia.wear.quicklauncher.utils.PeerInfoProvider;

public class FirstLaunchActivity extends Activity {

    TextView mOKBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call has to come before
        // setContentViewWithColor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing false leaves out the action bar height, so the colored bar is only as tall as
        // the status bar.
        ColorfulStatusActionBarHelper.setContentViewWithColor(R.layout.first_launch_activity, false, this, R.color.quicklaunch_background_color);

        mOKBtn = (TextView) findViewById(R.id.ID_SWITCH_BUTTON);
        mOKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveStartState();
                finish();
            }
        });

        initConfig();
        if(!DeviceConfigurationHelper.getMode(getApplicationContext()))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    private boolean checkConnection(){
        PeerInfoProvider.getPeerInfoProviderInstance(getApplicationContext());
        ConnectionActivity.requestConnectionActivity(this);
        return false;
    }

    private void initConfig()
    {
        if(checkConnection()) {
            launchGuide();
        }


    }

    private void saveStartState()
    {
        SharedPreferences mPreferences = getApplicationContext().getSharedPreferences(QuickLauncherConfig.QUICKLAUNCHER_PREFERENCE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= mPreferences.edit();
        editor.putBoolean(QuickLauncherConfig.QUICKLAUNCHER_PREFERENCE_ISSTARTED,true);
        // commit writes the flag synchronously, before finish is called.
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void launchGuide()
    {
        // Goes through SendMessageService, with the path passed in the KEY_ACTION extra.
        Intent i=new Intent(this,SendMessageService.class);
        i.putExtra(SendMessageService.KEY_ACTION,QuickLauncherConfig.QL_MSG_LAUNCH_GUIDE);
        startService(i);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        launchGuide();
    }
}
