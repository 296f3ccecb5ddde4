/*
 * Builds and runs a floating menu button over a game Activity. The constructor looks up drawable
 * ids by name and turns the labels in MENU_ITEMS into FloatItem entries with icons. show builds a
 * FloatLogoMenu from those items, sends clicks to web pages or an account switch, schedules a dot
 * refresh five seconds later, and shows a MyFloatDialog once. hideFloat and destroyFloat tear the
 * menu down, and destroyFloat also clears the Activity so later show calls do nothing.
 */
package com.dy.dysdklib.floattwo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dy.dysdklib.config.ConfigKeys;
import com.dy.dysdklib.db.DBhelper;
import com.dy.dysdklib.db.User;
import com.dy.dysdklib.sdkutil.Logger;
import com.dy.dysdklib.sdkutil.SpUtils;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.ui.HtmlActivity;
import com.dy.dysdklib.ui.ResourceHelper;

import java.util.ArrayList;

public class FloatManager  {

    private final String TAG = FloatManager.class.getSimpleName();
    private Activity context;


    /**
     * Null until show runs and again after destroyFloat, so hideFloat and refreshDot check it
     * before use.
     */
    FloatLogoMenu mFloatMenu;
    ArrayList<FloatItem> itemList = new ArrayList<>();
    BaseFloatDailog mBaseFloatDailog;
    String PERSONAL = "个人";
    String COMMUNITY = "社区";

    String SWITCH_ACCOUNT = "切换";
    private int logoIconRes;
    private int menuBgRes;



    public FloatManager(Activity context
            ) {
        this.context = context;

        // Ids are resolved by resource name when the manager is built, so the icons and the menu
        // background are fixed for its lifetime.
        logoIconRes = ResourceHelper.getDrawableId(context, "hotspot");
        menuBgRes = ResourceHelper.getDrawableId(context, "yw_game_float_menu_bg");
        personIconRes = ResourceHelper.getDrawableId(context, "persion");
        changeIconRes = ResourceHelper.getDrawableId(context, "change");
        changeUserIconRes = ResourceHelper.getDrawableId(context, "changes_user");
        // Only indices 0 to 2 get an item, each with its own icon. Any label past index 2 is
        // skipped. The last argument is the 1-based position as a string, e.g. i = 1 gives "2".
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            if (i == 0) {
                itemList.add(new FloatItem(MENU_ITEMS[i], Color.argb(0x99, 0, 0, 0), Color.argb(0x99, 0, 0, 0), BitmapFactory.decodeResource(context.getResources(), personIconRes)
                        , i + 1 + ""));
            } else if (i ==1) {
                itemList.add(new FloatItem(MENU_ITEMS[i], Color.argb(0x99, 0, 0, 0), Color.argb(0x99, 0, 0, 0), BitmapFactory.decodeResource(context.getResources(), changeIconRes)
                        , i + 1 + ""));
            } else if (i == 2) {
                itemList.add(new FloatItem(MENU_ITEMS[i], Color.argb(0x99, 0, 0, 0), Color.argb(0x99, 0, 0, 0), BitmapFactory.decodeResource(context.getResources(), changeUserIconRes)
                        , i + 1 + ""));
            }

        }
    }

    public void show(boolean force) {
        Logger.log(TAG, "show-----");

        // An existing menu is hidden before it is replaced, so repeated show calls do not stack
        // buttons.
        if (mFloatMenu != null) {
            hideFloat();
        }
        if (context != null) {

            //创建悬浮按钮
            mFloatMenu = new FloatLogoMenu.Builder()
                    .withActivity(context)
                    .logo(BitmapFactory.decodeResource(context.getResources(), logoIconRes))
                    .drawCicleMenuBg(true)
                    .backMenuColor(0xFFFFFF)
                    .setBgDrawable(context.getResources().getDrawable(menuBgRes))
                    .setFloatItems(itemList)
                    .defaultLocation(0)
                    .showWithListener(new FloatMenuView.OnMenuClickListener() {
                        @Override
                        public void onItemClick(int id, String title) {

                                // The stored login record is read on every click, before the
                                // branch, so each page gets the token and id current at click
                                // time.
                                User user =DBhelper.QueryLoginData(context);

                            // Ids 0 and 1 open web pages with session parameters, id 2 switches
                            // account, and any other id opens the community address titled as
                            // customer service with no parameters.
                            if (id == 0) {

                                Intent intent = new Intent(context, HtmlActivity.class);
                                // The query string is appended straight to the stored base
                                // address, giving base?session_token=<token>&open_id=<id>. The
                                // community branch below adds &platform=Android as well.
                                intent.putExtra("Url", SpUtils.get(context, ConfigKeys.PERSONAL_CENTER_URL, "").toString()+"?session_token="+user.getToken()+"&open_id="+user.getId());
                                intent.putExtra("title", "个人中心");
                                context.startActivity(intent);
                            } else if (id == 1) {
                                Intent intent = new Intent(context, HtmlActivity.class);
                                intent.putExtra("Url", SpUtils.get(context, ConfigKeys.COMMUNITY_URL, "").toString()+"?session_token="+user.getToken()+"&open_id="+user.getId()+ "&platform=Android");
                                intent.putExtra("title", "社区");
                                context.startActivity(intent);
                            } else if (id == 2) {
                                GameSdkLogic.getInstance().ChangeUser(context);
                            } else {
                                Intent intent = new Intent(context, HtmlActivity.class);
                                intent.putExtra("Url", SpUtils.get(context, ConfigKeys.COMMUNITY_URL, "").toString());
                                intent.putExtra("title", "客服中心");
                                context.startActivity(intent);
                            }
                        }

                        @Override
                        public void dismiss() {
                        }

                    });

            // Runs on the main thread five seconds after show. If destroyFloat runs first,
            // refreshDot still runs but skips the menu update because mFloatMenu is null.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshDot();
                }
            },5000);
            // The dialog is created and shown once per manager. Later show calls rebuild the menu
            // but reuse the existing dialog.
            if (mBaseFloatDailog == null) {
                mBaseFloatDailog = new MyFloatDialog(context);
                mBaseFloatDailog.show();
            }
        }

    }

    /**
     * 刷新红点,调用此方法前,请先刷新FloatItem
     **/
    public void refreshDot() {
        for (FloatItem item : itemList) {
            // Titles must match this label exactly. Only matching items get a dot count, stored as
            // the string "8".
            if (TextUtils.equals(item.getTitle(), "我的")) {
                item.dotNum = String.valueOf(8);
            }
        }

        if (mFloatMenu != null) {
            // The whole list is pushed back to the menu so that changed dot counts are drawn.
            mFloatMenu.setFloatItemList(itemList);
        }

    }

    public void hideFloat() {

        if (mFloatMenu != null) {
            mFloatMenu.hide();
        }
    }

    /**
     * The dialog field is left as it is, so the dialog is not created again for this manager.
     */
    public void destroyFloat() {
        if (mFloatMenu != null) {
            mFloatMenu.destoryFloat();
        }

        mFloatMenu = null;
        // With context cleared, any later show call does nothing, so a destroyed manager cannot be
        // reshown.
        context = null;

    }

    /**
     * Field initializers run in textual order before the constructor body. The three labels are
     * declared above, so the array already holds their values when the constructor loops over it.
     */
    String[] MENU_ITEMS = {PERSONAL,COMMUNITY, SWITCH_ACCOUNT};
   /**
    * These ids are set in the constructor before the item loop decodes them.
    */
   int  personIconRes,changeIconRes,changeUserIconRes;
}
