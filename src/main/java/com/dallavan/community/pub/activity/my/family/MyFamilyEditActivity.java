package com.dallavan.community.pub.activity.my.family;

/**
 * Edits the family member "vo": the form of MyFamilyAddActivity in its edit mode.
 */
public class MyFamilyEditActivity extends MyFamilyAddActivity {
}
