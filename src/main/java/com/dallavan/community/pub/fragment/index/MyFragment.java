/*
 * Builds the profile tab: the user's header image and name, settings and personal-info links, and
 * a wrapping grid of nine shortcut tiles. onActivityCreated obtains a LayoutInflater before
 * findView so that the tiles can be inflated, then attaches the click listeners. The first
 * startHint registers a receiver for header-image and name broadcasts and fills both views from
 * loginUser; later calls do nothing. onDestroy recycles the bitmap field if it is set and
 * unregisters the receiver.
 */
package com.dallavan.community.pub.fragment.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.appoint.pub.PubAppointNoetActivty;
import com.dallavan.community.pub.activity.app.familydoc.FamilyDocDetailActivity;
import com.dallavan.community.pub.activity.app.healthfile.HealthFileActivity;
import com.dallavan.community.pub.activity.my.SettingActivity;
import com.dallavan.community.pub.activity.my.family.MyFamilyActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoActivity;
import com.dallavan.community.pub.model.app.familydoc.DoctorVo;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 我的 fragment
 */
public class MyFragment extends BaseFragment {

	TextView name;
	SimpleDraweeView header;
	TextView setting;
	RelativeLayout myInfo;
	Bitmap bitmap;
    LinearLineWrapLayout appLayout;

    LayoutInflater mLayoutInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.my, container, false);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Must be set before findView, because findView builds the tiles through createAppView,
        // which inflates with this inflater.
        mLayoutInflater = (LayoutInflater) baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        findView();
		setClick();
	}

	@Override
	public void startHint() {
		// isLoaded restricts the registration and the initial setView to the first time the tab is
		// shown.
		if (!isLoaded) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dallavan.community.pub.action.header");
			filter.addAction("com.dallavan.community.pub.my.name");
			AppApplication.registerAppReceiver(baseContext, broadcastReceiver, filter);

            isLoaded = true;
			setView();
		}
	}

	@Override
	public void endHint() {

	}

	void setView() {
		// With no logged-in user the views keep their layout defaults; an empty header URL leaves
		// the current image in place.
		if (loginUser != null) {
			name.setText(loginUser.realname);
			if (!StringUtil.isEmpty(loginUser.header)) {
				header.setImageURI(Uri.parse(loginUser.header));
			}
		}
	}

	/**
	 * Concatenates the store directory with "header.jpg" and adds no separator, so a directory
	 * "X/" gives "X/header.jpg" only when the directory string ends in a slash.
	 */
	public String getSDHeaderImageUrl() {
		return new StringBuffer(application.getStoreDir()).append("header").append(".jpg").toString();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dallavan.community.pub.action.header".equals(intent.getAction())) {
				System.out.println("head===" + getSDHeaderImageUrl());
				header.setImageURI(Uri.parse("file://" + getSDHeaderImageUrl()));
			} else if ("com.dallavan.community.pub.my.name".equals(intent.getAction())) {
				// An empty or missing name extra is ignored, so the shown name is never blanked.
				String n = intent.getStringExtra("name");
				if (!StringUtil.isEmpty(n)) {
					name.setText(n);
				}
			}
		}
	};

	void setClick() {
		// The cast means this fragment has to be hosted by MainTabActivity, whose showCamera is
		// called.
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainTabActivity) getActivity()).showCamera();
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			}
		});
		myInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	public void findView() {
		name = (TextView) mainView.findViewById(R.id.name);
		header = (SimpleDraweeView) mainView.findViewById(R.id.header);
		setting = (TextView) mainView.findViewById(R.id.setting);
		myInfo = (RelativeLayout) mainView.findViewById(R.id.info);
        appLayout = (LinearLineWrapLayout) mainView.findViewById(R.id.appLayout);
        createAppView();
	}

    /**
     * Tiles given an Intent open that screen, the family-doctor tile passes a flag instead, and
     * the tiles given neither fall through to the last toast in createAppView.
     */
    void createAppView() {
        appLayout.addView(createAppView(R.drawable.my_family, "我的家庭", new Intent(getActivity(), MyFamilyActivity.class)));
        appLayout.addView(createAppView(R.drawable.my_record, "我的档案", new Intent(getActivity(), HealthFileActivity.class)));
        appLayout.addView(createAppView(R.drawable.my_homedoctor, "我的家医", null, 1));
        appLayout.addView(createAppView(R.drawable.my_order, "历史预约", new Intent(getActivity(), PubAppointNoetActivty.class)));
        appLayout.addView(createAppView(R.drawable.my_consultation, "会诊记录", null));
        appLayout.addView(createAppView(R.drawable.my_transfer, "转诊记录", null));
        appLayout.addView(createAppView(R.drawable.my_advice, "咨询记录", null));
        appLayout.addView(createAppView(R.drawable.my_evaluate, "评价记录", null));
        appLayout.addView(createAppView(R.drawable.my_transaction, "交易记录", null));
    }

    /**
     * Each tile is a square a third of the screen width minus 4 px with 2 px margins, so three fit
     * per row; on a 1080 px screen laywidth is 360 and the tile is 356 by 356, and 356 plus the 2
     * + 2 margins gives 360.
     */
    View createAppView(int icon, String content, final Intent intent, final int... flag) {
        LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.my_app, null);
        int laywidth = AppApplication.getWidthPixels() / 3;
        LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(laywidth - 4, laywidth - 4);
        layoutParams.setMargins(2, 2, 2, 2);
        view.setLayoutParams(layoutParams);
        TextView indexText = (TextView) view.findViewById(R.id.indexText);
        indexText.setText(content);
        ImageView index = (ImageView) view.findViewById(R.id.index);
        index.setImageResource(icon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (intent != null) {
                    startActivity(intent);
                } else {
                    // Calling without varargs yields an empty array rather than null, so only the
                    // tile created with a flag reaches the family-doctor branch.
                    if (flag != null && flag.length > 0) {
                        DoctorVo familyDoc = application.getFamilyDoc();
                        // With no family doctor from the application a toast is shown instead; the
                        // doctor's id and rid are sent as strings.
                        if (familyDoc != null) {
                            // This local Intent shadows the captured parameter, which is null on
                            // this path.
                            Intent intent = new Intent(baseContext, FamilyDocDetailActivity.class);
                            intent.putExtra("docId", String.valueOf(familyDoc.id));
                            intent.putExtra("rid", String.valueOf(familyDoc.rid));
                            startActivity(intent);
                        } else {
                            Toast.makeText(application, "您暂未签约医生，请去首页签约", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(application, "功能暂未开通...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return view;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the bitmap's pixel memory if one is held and clears the reference.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		// Unregisters only while isReceiver is set, then nulls the field so a repeated onDestroy
		// skips this block.
		if (broadcastReceiver != null && isReceiver) {
			baseContext.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public boolean isEmpty() {
		return false;
	}
}
