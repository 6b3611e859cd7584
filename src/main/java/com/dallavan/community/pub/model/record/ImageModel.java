package com.dallavan.community.pub.model.record;

import android.graphics.Bitmap;

/**
 * 功能：图片格子（本地）
 */
public class ImageModel {
    //拍照保存路径
    public String storePath;
    //压缩后上传路径
    public String uploadPath;
    //已上传图片地址
    public String httpUrl;
    //1添加按钮 2图片
    public int type;
    public Bitmap bitmap;
}
