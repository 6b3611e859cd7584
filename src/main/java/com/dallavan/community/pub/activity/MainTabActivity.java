/*
 * Decides at start whether the user must sign in: without a login user it hands over to the login
 * screen and stops, otherwise it builds the tab screen, registers the badge receiver and asks for
 * one location fix. The five fragments and the five tab labels share indexes 0..4, so a tab click,
 * a swipe and the tab colouring all go through the same pager position. Changing the avatar takes
 * two steps: showCamera starts request 1 (camera) or 2 (gallery), and onActivityResult then starts
 * HeaderTask, which rewrites header.jpg, uploads it, stores the returned address and broadcasts
 * the header action. onDestroy undoes the receiver, the task and the location client, and it also
 * runs on the sign-in redirect path.
 */
package com.dallavan.community.pub.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.ImageUtil;
import com.app.tanklib.view.TipsView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.account.LoginActivity;
import com.dallavan.community.pub.activity.adapter.MessageAdapter;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.fragment.index.BaseFragment;
import com.dallavan.community.pub.fragment.index.HealthFragment;
import com.dallavan.community.pub.fragment.index.HomeFragment;
import com.dallavan.community.pub.fragment.index.MessageFragment;
import com.dallavan.community.pub.fragment.index.MyFragment;
import com.dallavan.community.pub.fragment.index.SeeDocFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The launcher: without a stored user it opens the login screen; otherwise it hosts the five index
 * fragments over a bottom tab bar, the message badge, the avatar change and one location fix.
 */
public class MainTabActivity extends BaseActivity {

	ViewPager viewPager;
	/**
	 * One label per fragment; tabs[i] switches to fragments.get(i).
	 */
	TextView[] tabs = new TextView[5];
	TipsView tipsView;
	/**
	 * The insertion order in findView fixes the page index: home 0, see-doc 1, health 2, messages
	 * 3, my 4.
	 */
	ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
	LocationClient locationClient;
	/**
	 * Kept only so onDestroy can cancel an upload still running.
	 */
	HeaderTask headerTask;
	/**
	 * The camera/gallery chooser; each of its buttons dismisses it before acting.
	 */
	Dialog builder;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a stored user, the activity finishes before any layout or receiver is set up, so
		// the later setup steps never run on this path.
		if (loginUser == null) {
			startActivity(new Intent(baseContext, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.main_tab);
		// Any broadcast of this action makes the badge read AppApplication.messageCount again.
		AppApplication.registerAppReceiver(this, broadcastReceiver, new IntentFilter("com.dallavan.community.pub.message.homecount"));
		// Tells onDestroy that there is a receiver to unregister.
		isReceiver = true;
		findView();
		startLocation();
	}

	@Override
	public void findView() {
		tipsView = (TipsView) findViewById(R.id.tipsView);
		// Sets the badge from the stored count before the message fragment has loaded anything.
		showMessageCount();
		MessageFragment messageFragment = new MessageFragment();
		// MessageAdapter.notifyDataSetChanged gets this badge through the fragment and updates it
		// with each new unread total.
		messageFragment.setTipsView(tipsView);
		fragments.add(new HomeFragment());
		fragments.add(new SeeDocFragment());
		fragments.add(new HealthFragment());
		fragments.add(messageFragment);
		fragments.add(new MyFragment());
		int[] ids = {R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
		for (int i = 0; i < ids.length; i++) {
			// The listener needs a final copy of the loop index.
			final int index = i;
			tabs[i] = (TextView) findViewById(ids[i]);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// false switches pages without the scroll animation.
					viewPager.setCurrentItem(index, false);
				}
			});
		}
		// The tab listeners above read viewPager only when clicked, so assigning it after they are
		// set up still works.
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// A limit of 4 keeps all five pages alive, so switching tabs never recreates a fragment.
		viewPager.setOffscreenPageLimit(fragments.size() - 1);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Returns the prebuilt fragment for each position; FragmentPagerAdapter asks only
				// when its manager holds none for that position.
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				// BaseFragment drops a visible hint given before its creation, so the page gets it
				// again here.
				if (fragments.get(position).isCreated) {
					fragments.get(position).setUserVisibleHint(true);
				}
			}
		});
		// The initial page fires no onPageSelected, so tab 0 is coloured here.
		selectTab(0);
	}

	void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// Only the selected index gets actionbar_bg; every other tab is reset to gray_text.
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.actionbar_bg : R.color.gray_text));
		}
	}

	void showMessageCount() {
		// The badge is hidden at 0.
		MessageAdapter.showTips(tipsView, AppApplication.messageCount);
	}

	void startLocation() {
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				application.setLocation(location);
				// Stopping after the first callback keeps only one fix per launch of this screen.
				locationClient.stop();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		locationClient.setLocOption(option);
		locationClient.start();
	}

	public String getSDHeaderImageUrl() {
		// The camera output and the processed upload share this single path.
		return application.getStoreDir() + "header.jpg";
	}

	/**
	 * Offers camera or gallery for a new avatar; the picture is saved as header.jpg in the store
	 * directory and uploaded in onActivityResult.
	 */
	public void showCamera() {
		builder = new Dialog(baseContext, R.style.alertDialogTheme);
		builder.show();
		View viewDialog = LayoutInflater.from(baseContext).inflate(R.layout.camera_chose_alert, null);
		// The dialog is 85% of the screen width; for example, 1080 px gives 918 px.
		builder.setContentView(viewDialog, new LinearLayout.LayoutParams(AppApplication.getWidthPixels() * 85 / 100,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		viewDialog.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full picture to header.jpg, so request 1 returns no uri
				// and HeaderTask reads the file instead.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getSDHeaderImageUrl())));
				startActivityForResult(intent, 1);
			}
		});
		viewDialog.findViewById(R.id.sd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				// Request 2 returns the picked picture's uri in data.
				startActivityForResult(intent, 2);
			}
		});
		viewDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK counts; a gallery answer also needs data for its uri, and all other
		// request codes are ignored.
		if (resultCode == Activity.RESULT_OK && (requestCode == 1 || (requestCode == 2 && data != null))) {
			// A null uri tells HeaderTask to read the camera's header.jpg.
			headerTask = new HeaderTask(requestCode == 2 ? data.getData() : null);
			headerTask.execute();
		}
	}

	/**
	 * Scales the picture (gallery uri, or the camera's header.jpg when null) to a 640 px square,
	 * saves it as header.jpg and uploads it.
	 */
	class HeaderTask extends AsyncTask<Void, Void, ResultModel<String>> {
		Uri uri;

		HeaderTask(Uri uri) {
			this.uri = uri;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(baseContext).build(false, getDialogWidth()).message("头像上传中...");
			progressDialog.show();
		}

		@Override
		protected ResultModel<String> doInBackground(Void... params) {
			try {
				// A gallery picture is read through the content resolver, and a camera picture is
				// read from the file on disk.
				Bitmap bitmap = uri != null ? ImageUtil.resampleImage(getContentResolver(), uri, 640, true)
						: ImageUtil.resampleImage(getSDHeaderImageUrl(), 640, true);
				// A null result leads to the "processing failed" toast in onPostExecute.
				if (bitmap == null) {
					return null;
				}
				// Overwrites header.jpg, including the camera's original, with the scaled picture.
				FileOutputStream out = new FileOutputStream(getSDHeaderImageUrl());
				// JPEG at quality 90.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any read or write failure gives the same null result as a failed resample.
				return null;
			}
			// The upload also runs on the background thread, with the user's id and sn sent beside
			// the file.
			return HttpApi.getInstance().postHeader(getSDHeaderImageUrl(),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<String> result) {
			// Dismissed first so that every outcome below closes it.
			progressDialog.dismiss();
			if (result == null) {
				Toast.makeText(baseContext, "图片处理失败", Toast.LENGTH_SHORT).show();
			} else if (result.statue == 1) {
				// On status 1 the data is the new avatar address; it is stored in the saved user
				// and then announced by the header broadcast.
				loginUser.header = result.data;
				application.setLoginUser(loginUser);
				sendBroadcast(new Intent("com.dallavan.community.pub.action.header"));
			} else {
				// Any other status shows the server's message.
				result.showToast(baseContext);
			}
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showMessageCount();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(headerTask);
		// After the redirect in onCreate nothing was registered or started, so both the flag and
		// the null check matter here.
		if (isReceiver) {
			unregisterReceiver(broadcastReceiver);
		}
		if (locationClient != null) {
			locationClient.stop();
		}
	}
}
