/*
 * Runs the first-time sync with the peer while a spinner is shown and returns RESULT_OK to its
 * caller only after icons arrive. It registers on the InnerCNN bus, then makes sure Bluetooth is
 * on and asks CommonIntentService for the peer state. A PeerConnectionEvent either opens a
 * no-result dialog or starts the sync: an ack message is resent every 10 s until a
 * MicroAppAckEvent arrives. After that, each bus event triggers the next request, in the order
 * first apps, all icons, launch guide, and the activity finishes. Back, the OK button or a refused
 * Bluetooth request finish it with RESULT_CANCELED.
 */
package com.sollelia.wear.quicklauncher.innercnn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.sollelia.wear.datalayer.quicklauncher.QuickLauncherConfig;
import com.sollelia.wear.datalayer.quicklauncher.SendMessageService;
import com.sollelia.wear.quicklauncher.R;
import com.sollelia.wear.quicklauncher.services.CommonIntentService;
import com.sollelia.wear.quicklauncher.utils.BluetoothHelper;
import com.sollelia.wear.quicklauncher.utils.InnerCNNHelper;
import com.squareup.otto.Subscribe;

public class ConnectionActivity extends Activity {

	public static final String TAG = ConnectionActivity.class.getName();
	/**
	 * Equals 65536. Callers that start this activity through requestConnectionActivity match this
	 * code in their own onActivityResult.
	 */
	public static final int REQUEST_CONNECTION_INFO_CODE = 0x00010000;

	ProgressDialog mSearchDLG;
	Dialog mNoResultDLG;

	/**
	 * Milliseconds. Used both as the delay before the first resend and as the interval between
	 * resends.
	 */
	private int TIME = 10 * 1000; //10s
	/**
	 * Set once the peer's ack event arrives. The runnable checks it before reposting, which ends
	 * the resend loop.
	 */
	boolean hadAck = false;

	Handler handler = new Handler();

	// Resends the ack message until the watch answers
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
			// Trace: ack sent at 0 s, resent at 10 s and 20 s; if the ack event comes at 25 s, the
			// run at 30 s sees hadAck and stops reposting.
			if (!hadAck) {
				sendMessage(QuickLauncherConfig.QL_MSG_ACK);
				handler.postDelayed(this, TIME);
			}

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};


	public static void requestConnectionActivity(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(),
				ConnectionActivity.class);
		activity.startActivityForResult(intent, REQUEST_CONNECTION_INFO_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InnerCNNHelper.getInnerCNNBus().register(this);
		initDialogs();
		checkBluetoothStatusForRequest();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Bluetooth-enable result is handled, and a refusal ends the activity as
		// cancelled.
		if (requestCode == BluetoothHelper.REQUEST_BLUETOOTH_ENABLE) {
			if (resultCode == Activity.RESULT_OK) {
				beginGetPeerConnectionInfo();
			} else {
				Toast.makeText(getApplicationContext(),
						android.R.string.cancel, Toast.LENGTH_SHORT).show();
				finishSelf(false);
			}
		}
	}

	private void checkBluetoothStatusForRequest() {
		BluetoothHelper bluetoothHelper = BluetoothHelper
				.getBluetoothHelperInstance(getApplicationContext());
		if (!bluetoothHelper.isBluetoothOpen()) {
			bluetoothHelper.requestOpenBluetooth(this);
		} else {
			beginGetPeerConnectionInfo();
		}
	}

	private void initDialogs() {
		mSearchDLG = new ProgressDialog(this);
		mSearchDLG.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the spinner can only be closed by the activity finishing.
		mSearchDLG.setCancelable(false);
		mSearchDLG.setMessage(getResources().getString(
				R.string.connection_act_search_watch));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.connection_act_no_result)
				.setMessage(R.string.connection_act_no_result_message)
				.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								finishSelf(false);

							}
						})
				.setNegativeButton(R.string.connection_act_try_again,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								beginGetPeerConnectionInfo();
							}
						}).setCancelable(false);
		mNoResultDLG = builder.create();
	}

	private void beginGetPeerConnectionInfo() {
		mSearchDLG.show();
		CommonIntentService
				.requestToGetPeerConnectedInfo(getApplicationContext());
	}

	@Subscribe
	public void onPeerInfo(PeerConnectionEvent event) {
		if (!event.isPeerConnected()) {

			// The spinner is left showing, and the dialog decides whether to finish or retry.
			mNoResultDLG.show();
		} else {
			mSearchDLG.setMessage(getResources().getString(
					R.string.connection_syncing));


			// The first ack goes out at once; the runnable only covers the resends after that.
			sendMessage(QuickLauncherConfig.QL_MSG_ACK);
			handler.postDelayed(runnable, TIME);

			// The ack data item is sent once per connected event, alongside the ack message.
			sendDataItem();
		}
	}

	@Subscribe
	public void onMicappAck(MicroAppAckEvent event) {
		// Sets hadAck after requesting the first apps, so the next scheduled run finds it set and
		// stops the resend loop.
		sendMessage(QuickLauncherConfig.QL_MSG_GET_FIRST_APPS);
		hadAck = true;
	}

	@Subscribe
	public void onSyncAppFinish(SyncAppsFinishEvent event) {
		sendMessage(QuickLauncherConfig.QL_MSG_GET_ALL_ICONS);
	}

	@Subscribe
	public void OnSyncIconFinish(SyncIconFinishEvent event) {
		sendMessage(QuickLauncherConfig.QL_MSG_LAUNCH_GUIDE);
		// The final step: RESULT_OK reaches the caller only through this path.
		finishSelf(true);
	}

	public void sendMessage(String action) {
		Log.d(TAG,"send message: " + action);
		// Each message is a separate start of SendMessageService, with the path in KEY_ACTION.
		Intent intent = new Intent(this, SendMessageService.class);
		intent.putExtra(SendMessageService.KEY_ACTION, action);
		startService(intent);
	}

	public void sendDataItem(){
		Log.d(TAG, "send dataitem: ack");
		Intent intent = new Intent(this, SendMessageService.class);
		// Sends the QL_DI_ACK data item path with the config value "ack" through the same service.
		intent.putExtra(SendMessageService.SEND_DATA_ITEM, QuickLauncherConfig.QL_DI_ACK);
		intent.putExtra(SendMessageService.SEND_DATA_ITEM_CONFIG, "ack");
		startService(intent);

	}


	private void finishSelf(boolean isOK) {
		if (isOK) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		this.finish();
	}

	@Override
	public void onBackPressed() {
		finishSelf(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering and removing the pending runnable keep bus events and ack resends from
		// reaching a destroyed activity.
		InnerCNNHelper.getInnerCNNBus().unregister(this);
		handler.removeCallbacks(runnable);
		if (mSearchDLG != null) {
			mSearchDLG.dismiss();
			mSearchDLG = null;
		}
		if (mNoResultDLG != null) {
			mNoResultDLG.dismiss();
			mNoResultDLG = null;
		}
	}
}
