package com.dallavan.community.pub.activity.my.info;

/**
 * Binds the mobile (index 5): the text screen of MyInfoSettingActivity.
 */
public class MyMobileBindActivity extends MyInfoSettingActivity {
}
