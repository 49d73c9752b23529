/*
 * Lets the user reorder a list of micro apps by drag and drop, switch a feature on the paired
 * wearable on or off, and save the order to the watch. The list comes from phoneMicroAppManager,
 * and prepareData turns each MicroApp into an AppItem for DragSortListViewAdapter. A drop moves
 * the item in the adapter and also in the manager, and the Apply button saves the manager. The
 * switch and getStateFromWear send command paths to the connected nodes through
 * sendQuickLaunchMsg. Reply broadcasts reach mReceiver, which sets bIsQuickLauncherOn and
 * refreshes the switch and Apply button. getStateFromWear runs on both onStart and onResume, so it
 * runs again each time the activity returns to view.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.sollelia.wear.datalayer.quicklauncher.MicroApp;
import com.sollelia.wear.datalayer.quicklauncher.QuickLauncherConfig;
import com.sollelia.wear.datalayer.quicklauncher.command.CommandAction;
import com.sollelia.wear.quicklauncher.R;
import com.sollelia.wear.quicklauncher.data.AppItem;
import com.sollelia.wear.quicklauncher.data.AppItemAdapter;
import com.sollelia.wear.quicklauncher.innercnn.ConnectionActivity;
import com.mobeta.android.dslv.DragSortListView;
import com.sollelia.wear.quicklauncher.utils.DeviceConfigurationHelper;
import com.sollelia.wear.quicklauncher.utils.PeerInfoProvider;
import com.sollelia.wear.quicklauncher.utils.PhoneMicroAppManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

public class QuickLaunchActivity extends Activity {

    public String TAG = "QuickLaunch-handset";
    private DragSortListView appList;
    private ArrayAdapter<String> adapter;
    private DragSortListViewAdapter myAdapter;
    private Button applyBtn;
    /**
     * Rebuilt on each updateUI with one AppItem per micro app, in the manager's order.
     */
    private ArrayList<AppItem> showedAppList;
    /**
     * Scratch slot shared by the drop and remove listeners; it holds the item being moved.
     */
    AppItem itemSelected;
    /**
     * Snapshot of the manager's list taken at the last prepareData; adjustMicroAppIndex searches
     * it by display name.
     */
    List<MicroApp> microAppArrayList;
    PhoneMicroAppManager phoneMicroAppManager;
    private Context mContext;
    /**
     * Set right away when the user toggles the switch and again by each reply broadcast; Apply
     * saves only while it is true.
     */
    private boolean bIsQuickLauncherOn;
    private Switch mSwitchButton;
    private ProgressDialog mStateChangingDialog;
    private Dialog mLeavingDialog;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Takes the item out at from and puts it back at to, then passes the same to index to the
     * manager so its order follows the list. A drop onto its own slot changes nothing.
     */
    private DragSortListView.DropListener onDrop=new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                itemSelected=(AppItem) myAdapter.getItem(from);
                myAdapter.removeItem(from);
                myAdapter.addItem(itemSelected, to);
                adjustMicroAppIndex(itemSelected, to);
            }
        }
    };
    /**
     * Removes the item and puts it back at the same index, so a remove gesture leaves the list as
     * it was.
     */
    private DragSortListView.RemoveListener onRemove=new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            itemSelected=(AppItem) myAdapter.getItem(which);
            myAdapter.removeItem(which);
            myAdapter.addItem(itemSelected, which);
        }
    };

    /**
     * Enable and disable replies re-enable the switch that getStateFromWear disabled. They also
     * dismiss the progress dialog, which stays open until one of these actions arrives or the
     * user cancels it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null){
                Log.d("Robin", ">>> onReceive action ("+action+")");
                // App and icon updates rebuild the whole adapter from the manager's current list
                // through updateUI.
                if(action.equals(QuickLauncherConfig.QL_ACTION_UPDATE_APPS) || action.equals(QuickLauncherConfig.QL_ACTION_UPDATE_ICONS)) {
                    updateUI();
                }else if(action.equals(CommandAction.QUICKLAUNCHER_FEATURE_ENABLE)){
                    bIsQuickLauncherOn = true;
                    // Refreshes the checked state before the switch is enabled again.
                    updateSwitchStatus();
                    if(mSwitchButton != null) {
                        mSwitchButton.setEnabled(true);
                    }
                    if(mStateChangingDialog != null) {
                        mStateChangingDialog.dismiss();
                    }
                }else if(action.equals(CommandAction.QUICKLAUNCHER_FEATURE_DISABLE)){
                    bIsQuickLauncherOn = false;
                    updateSwitchStatus();
                    if(mSwitchButton != null) {
                        mSwitchButton.setEnabled(true);
                    }
                    if(mStateChangingDialog != null) {
                        mStateChangingDialog.dismiss();
                    }
                }
            }
        }
    };

    /**
     * Both callbacks do nothing; nothing waits on onConnected, because sendQuickLaunchMsg calls
     * connect and issues its requests at once.
     */
    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnectionSuspended(int cause) {
        }

        @Override
        public void onConnected(Bundle connectionHint) {
        }
    };

    /**
     * Connection failures are ignored, so when the client cannot connect, no reply arrives and the
     * progress dialog stays until the user cancels it.
     */
    private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the content view is set, or requestWindowFeature throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorfulStatusActionBarHelper.setContentViewWithColor(R.layout.quicklaunch_activity_main, false, this,
                R.color.quicklaunch_background_color);

        appList = (DragSortListView) findViewById(R.id.list1);
        // The leaving dialog's OK button casts this back to Activity to finish the screen.
        mContext = this;
        // Runs before the switch listener is attached, because that listener shows
        // mStateChangingDialog.
        initDialog();
        mSwitchButton = (Switch)findViewById(R.id.switch1);
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle sends the new state and then a query. The progress dialog stays up
                // until the reply broadcast dismisses it or the user cancels it.
                if(isChecked) {
                    // Set before any reply arrives, so the Apply button works on this state at
                    // once; a later reply broadcast overwrites it.
                    bIsQuickLauncherOn = true;
                    sendQuickLaunchMsg(CommandAction.QUICKLAUNCHER_FEATURE_ENABLE);
                    mStateChangingDialog.setMessage(getResources().getString(R.string.quicklauncher_truning_on));
                    mStateChangingDialog.show();
                    sendQuickLaunchMsg(CommandAction.QUICKLAUNCHER_FEATURE_QUERY);
                }else {
                    bIsQuickLauncherOn = false;
                    sendQuickLaunchMsg(CommandAction.QUICKLAUNCHER_FEATURE_DISABLE);
                    mStateChangingDialog.setMessage(getResources().getString(R.string.quicklauncher_truning_off));
                    mStateChangingDialog.show();
                    sendQuickLaunchMsg(CommandAction.QUICKLAUNCHER_FEATURE_QUERY);
                }
            }
        });


        // Singleton bound to the application context; onDestroy calls reset on it.
        phoneMicroAppManager = PhoneMicroAppManager.getInstance(getApplicationContext());
        // On first launch the guide activity opens on top and the sync is skipped; setup of this
        // screen still goes on underneath.
        if(needGuide()){
            Intent intent = new Intent(this, FirstLaunchActivity.class);
            startActivity(intent);
        }else{
            phoneMicroAppManager.syncMicroApp();
        }

        applyBtn = (Button) findViewById(R.id.applyBtn);
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no peer is connected, checkConnection has already opened the connection
                // screen.
                if (!checkConnection())
                {
                    return;
                }
                // When the feature is off, the click does nothing after the connection check.
                if(bIsQuickLauncherOn) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.quicklauncher_apply_toast), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "saving config");
                    phoneMicroAppManager.save();

                    if (myAdapter != null) {
                        // Passes false to the adapter's leave-warning state, which onBackPressed
                        // reads through shouldShowLeaveWarning.
                        myAdapter.resetShowLeavingWarning(false);
                    }
                }
            }
        });


        // Built but not connected here; sendQuickLaunchMsg connects it on each send.
        mGoogleApiClient = new GoogleApiClient.Builder(this.getApplicationContext()).addApi(Wearable.API)
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mOnConnectionFailedListener).build();

        IntentFilter filter = new IntentFilter();
        filter.addAction(QuickLauncherConfig.QL_ACTION_UPDATE_APPS);
        filter.addAction(QuickLauncherConfig.QL_ACTION_UPDATE_ICONS);
        filter.addAction(CommandAction.QUICKLAUNCHER_FEATURE_ENABLE);
        filter.addAction(CommandAction.QUICKLAUNCHER_FEATURE_DISABLE);
        // The same receiver and filter are registered for both local and global broadcasts, so a
        // reply can arrive either way; onDestroy unregisters both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        this.registerReceiver(mReceiver, filter);

        // To create and update list.
        updateUI();
        
        // getMode false gives landscape and true gives portrait.
        if(!DeviceConfigurationHelper.getMode(getApplicationContext())){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The progress dialog can be cancelled, so the user can close it when no reply comes; each
     * toggle replaces its default message. The leaving dialog cannot be cancelled: OK finishes the
     * activity and Cancel only closes the dialog.
     */
    private void initDialog(){
        mStateChangingDialog = new ProgressDialog(this);
        mStateChangingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mStateChangingDialog.setCancelable(true);
        mStateChangingDialog.setMessage(getResources().getString(R.string.connection_act_search_watch));

        AlertDialog.Builder builder = new AlertDialog.Builder(QuickLaunchActivity.this);
        builder.setMessage(R.string.quicklauncher_leaving_dialog_warning)
                .setPositiveButton(getString(R.string.quicklauncher_leaving_dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ((Activity)mContext).finish();
                    }
                })
                .setNegativeButton(R.string.quicklauncher_leaving_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setCancelable(false);
        mLeavingDialog = builder.create();
    }


    /**
     * Returns true only when PeerInfoProvider reports a connected peer; otherwise it starts the
     * connection screen and returns false.
     */
    private boolean checkConnection() {
        PeerInfoProvider pip = PeerInfoProvider.getPeerInfoProviderInstance(getApplicationContext());
        boolean result = false;

        if (!pip.isPeerConnected())
        {// not connect, then go to connect
            ConnectionActivity.requestConnectionActivity(this);
        }else {
            result = true;
        }

        return result;
    }

    /**
     * To update list
     */
    private void updateUI() {
        // Each call builds a fresh showedAppList and a new adapter, and then attaches the drop
        // listener again.
        prepareData();

        myAdapter = new DragSortListViewAdapter(this, R.id.drag_handle, showedAppList, phoneMicroAppManager);
        DragSortListView list=getListView();
        list.setDropListener(onDrop); //for DragSortListView
        
        appList.setAdapter(myAdapter);
      
        appList.requestLayout();
        appList.invalidate();
    }

    private void prepareData() {
        // A new list on each call, so the clear below acts on an empty list.
        showedAppList = new ArrayList<AppItem>();
        showedAppList.clear();
        microAppArrayList = phoneMicroAppManager.getAllMicroList();
        if (microAppArrayList.size() == 0) {
            Log.d(TAG, "list size is 0");
        }

        for (int i = 0; i < microAppArrayList.size(); i++) {
            Log.d(TAG, "app name = " + microAppArrayList.get(i).getDispalyName() + ", app is show = "
                    + microAppArrayList.get(i).isShow());
        }

        if ((microAppArrayList != null) && (microAppArrayList.size() > 0)) {
            for (int i = 0; i < microAppArrayList.size(); i++) {
                // One AppItem per MicroApp, in the same order, so adapter position i matches
                // microAppArrayList index i when the list is built.
                AppItemAdapter appItemAdapter = new AppItemAdapter();
                showedAppList.add(appItemAdapter.AppItemAdapter(getApplicationContext(), microAppArrayList.get(i)));
            }
        }

    }

    private DragSortListView getListView() {
        return appList;
    }

    /**
     * Returns true until the started flag in the preferences is true; a missing flag reads as
     * false, so a fresh install gets the guide.
     */
    private boolean needGuide()
    {
        SharedPreferences quicklauncherSharePerf = getApplicationContext().getSharedPreferences(QuickLauncherConfig.QUICKLAUNCHER_PREFERENCE,
                MODE_PRIVATE);
        Boolean bStarted = quicklauncherSharePerf.getBoolean(QuickLauncherConfig.QUICKLAUNCHER_PREFERENCE_ISSTARTED, false);


        if(bStarted)
        {
            return false;
        }
        return true;
    }

    /**
     * A linear search for the first MicroApp whose display name equals the item's appName; with
     * duplicate names the first one wins, and with no match nothing changes. Example: with "Mail"
     * and "Maps" in the list, dropping "Maps" at 0 finds position 1 and calls the manager with
     * (Maps, 0).
     */
    private void adjustMicroAppIndex(AppItem downAppItem, int toAppIndex) {
        int position = -1;
        for (int i = 0; i < microAppArrayList.size(); i++) {
            if (TextUtils.equals(microAppArrayList.get(i).getDispalyName(), downAppItem.appName)) {
                position = i;
                break;
            }
            position = -1;
        }

        if (position != -1) {
            MicroApp microApp = microAppArrayList.get(position);
            phoneMicroAppManager.adjustMicroAppIndex(microApp, toAppIndex);
        }
    }

    @Override
    public void onBackPressed() {
        // Shows the leaving dialog while the adapter reports that a warning is due; otherwise the
        // back press goes on as normal.
        if (myAdapter != null && myAdapter.shouldShowLeaveWarning()) {
            mLeavingDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the settings branch below never gets an item.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart also calls getStateFromWear, so a normal start sends two queries; each one
        // disables the switch until a reply arrives.
        getStateFromWear();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getStateFromWear();
    }

    @Override
    protected void onStop() {
        // The next send calls connect again.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Nulled first so that any handler still running skips the switch through its null checks.
        mSwitchButton = null;
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        this.unregisterReceiver(mReceiver);

        // Each instance has its own client. Its callbacks are detached before it is cleared.
        if(mGoogleApiClient != null) {
            // The callbacks are detached before the fields are cleared, so the client no longer
            // points to this activity.
            mGoogleApiClient.unregisterConnectionCallbacks(mConnectionCallbacks);
            mGoogleApiClient.unregisterConnectionFailedListener(mOnConnectionFailedListener);
            mConnectionCallbacks = null;
            mOnConnectionFailedListener = null;
            mGoogleApiClient = null;
        }
        // Clears the shared manager's state, since its singleton outlives this activity.
        phoneMicroAppManager.reset();
        if(mStateChangingDialog != null){
            mStateChangingDialog = null;
        }

        super.onDestroy();
    }

    /**
     * Disables the switch so the user cannot toggle it until an ENABLE or DISABLE broadcast
     * enables it again; no dialog is shown for this query.
     */
    public void getStateFromWear(){
        Log.d(TAG, ">> getStateFromWear");
        if(mSwitchButton != null) {
            mSwitchButton.setEnabled(false);
        }
        sendQuickLaunchMsg(CommandAction.QUICKLAUNCHER_FEATURE_QUERY);
    }

    /**
     * The Apply button follows the feature state; nothing happens once mSwitchButton is null. When
     * setChecked changes the state, it also fires the listener from onCreate, which sends the
     * matching command and shows the dialog.
     */
    private void updateSwitchStatus(){
        Log.d(TAG, ">> updateSwitchStatus(), bIsQuickLauncherOn = " + bIsQuickLauncherOn);
        if(mSwitchButton != null) {
            if(bIsQuickLauncherOn){
                mSwitchButton.setChecked(true);
                applyBtn.setEnabled(true);
            }else{
                mSwitchButton.setChecked(false);
                applyBtn.setEnabled(false);
            }
        }
    }

    /**
     * Each call connects the client, then sends the action as the message path with no payload to
     * each connected node. A failed send is only logged, and the UI is not updated.
     */
    public void sendQuickLaunchMsg(final String action) {
        Log.d("Robin", "sending Compass Msg, action =" + action);
        // The callbacks capture this local copy, so they keep the same client even after onDestroy
        // clears the field.
        final GoogleApiClient client = mGoogleApiClient;
        client.connect();

        // When no node is connected, the loop sends nothing and no reply comes back.
        Wearable.NodeApi.getConnectedNodes(client).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {

            @Override
            public void onResult(NodeApi.GetConnectedNodesResult nodesResult) {
                for (Node node : nodesResult.getNodes()) {
                    // The action string is used as the message path, with no payload.
                    PendingResult<MessageApi.SendMessageResult> result = Wearable.MessageApi.sendMessage(client,
                            node.getId(), action,
                            null);

                    result.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {

                        @Override
                        public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                            // A failed send is only logged, and the switch stays disabled until
                            // some later reply.
                            if (!sendMessageResult.getStatus().isSuccess()) {
                                Log.e(TAG, "Failed to connect to Google Api Client with status: " + sendMessageResult.getStatus());
                            }
                        }

                    });
                }
            }
        });

    }
}
