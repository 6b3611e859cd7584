/*
 * A consultation list entry. state() turns its status code into display text plus a drawable
 * background resource.
 */
package com.dallavan.community.pub.model.app.consult;

import com.dallavan.community.pub.R;

/**
 * 功能：咨询列表项
 */
public class ConVo {
    public long id;
    //咨询内容
    public String advisory;
    //1已读
    public int readstatus;
    //咨询时间(毫秒)
    public long advisorydate;
    //状态 1待回复 2已关闭(可评价) 3已回复(可回复) 4进行中(可关闭) 5待评价 6已评价
    public int status;

    /**
     * 状态的文字和背景
     */
    public static class State {
        public String text;
        public int background;

        /**
         * Package-private, so only code in this package can build a State.
         */
        State(String text, int background) {
            this.text = text;
            this.background = background;
        }
    }

    /**
     * Builds a new State on each call. Statuses 1 and 5 get orange, 3 and 4 get green, and 2 and 6
     * get gray; any other value, such as 0, gives empty text on gray.
     */
    public State state() {
        switch (status) {
            case 1:
                return new State("待回复", R.drawable.orange_corners_n);
            case 2:
                return new State("已关闭", R.drawable.gray_corners_n);
            case 3:
                return new State("已回复", R.drawable.green_corners_n);
            case 4:
                return new State("进行中", R.drawable.green_corners_n);
            case 5:
                return new State("待评价", R.drawable.orange_corners_n);
            case 6:
                return new State("已评价", R.drawable.gray_corners_n);
            default:
                return new State("", R.drawable.gray_corners_n);
        }
    }
}
