/*
 * Data for one floating menu entry; FloatMenuView reads the package-private title, titleColor and
 * icon fields directly when it builds each cell.
 */
package com.dy.dysdklib.floattwo;

import android.graphics.Bitmap;

/**
 * 悬浮菜单的一项
 */
public class FloatItem {

    String title;
    int titleColor;
    int bgColor;
    Bitmap icon;
    //红点数
    public String dotNum;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon, String dotNum) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
        this.dotNum = dotNum;
    }

    public String getTitle() {
        return title;
    }
}
