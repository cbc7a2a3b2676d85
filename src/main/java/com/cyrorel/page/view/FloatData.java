/*
 * Builds the list of floating-menu entries from two int arrays in the user-center extras and
 * handles a tap on an entry. The constructor adds one string map for each index whose visible flag
 * is 1. Each map records icon, title and url resource keys, a click type and an in-browser flag.
 * getData exposes that list, and onClick takes a position into the same list. Click type 0 opens
 * UserCenterPage; types 1 and 2 resolve a title and url and pass them to openUrl.
 */
package com.cyrorel.page.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyrorel.BillingActivity;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.abroad.UserCenterPage;
import com.cyrorel.page.abroad.WebViewPage;
import com.cyrorel.util.Res;
import com.cyrorel.utils.LogUtil;
import com.cyrorel.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatData {

    public static final String FLOAT_CLICK = "click";
    public static final String FLOAT_ICON = "icon";
    public static final String FLOAT_IN_BROWSER = "in.browser";
    public static final String FLOAT_TEXT = "text";
    public static final String FLOAT_URL = "url";
    /**
     * Holds only the visible entries, so a position in this list can differ from the matching
     * index in visibles.
     */
    private List<Map<String,String>> data = new ArrayList<>();
    private int[] visibles;
    private int[] browsers;

    public FloatData(){
        DataCache dataCache = DataCache.getInstance();
        Bundle extra = dataCache.userCenterParams.extra;
        // visibles decides which indices produce entries. browsers is read at the same index and
        // may be shorter or absent.
        visibles = extra.getIntArray("extra.key.is.float.button.visible");
        browsers = extra.getIntArray("extra.key.is.float.url.in.browser");
        int length = visibles.length;
        if(length >= 1){
            for (int i=0;i<length;i++) {
                if (visibles[i] == 1) {

                    // 新增字段兼容
                    int isInBrowser;
                    try{
                      // If browsers is shorter than visibles or is null, this lookup throws, and
                      // the entry defaults to 0, which means not in browser.
                      isInBrowser = browsers[i];
                    }catch (Exception e){
                        LogUtil.w("@CyroRel.FloatData", "float url in browser undefine");
                        isInBrowser = 0;
                    }

                    // Index 0 is the user-center entry: click type 0, no url, and its browser flag
                    // forced to 0. Indices 1 to 3 get type 1, and index 4 or higher gets type 2.
                    // For example, visible index 4 yields the keys float_icon4, float_text4 and
                    // float_url4.
                    if (i == 0) {
                        isInBrowser = 0;
                        data.add(newMap("float_icon_user_center", "float_text_user_center", "0", "",isInBrowser));
                    } else if(i >= 1 && i <= 3){
                        data.add(newMap("float_icon"+i, "float_text"+i, "1", "float_url"+i,isInBrowser));
                    }else{
                        data.add(newMap("float_icon"+i, "float_text"+i, "2", "float_url"+i,isInBrowser));
                    }
                }
            }
        }

    }

    private Map<String,String> newMap(String icon,String text,String click,String url,int isInBrowser){
        Map<String,String> map = new HashMap<>();
        map.put(FLOAT_ICON, icon);
        map.put(FLOAT_TEXT, text);
        map.put(FLOAT_CLICK, click);
        map.put(FLOAT_URL, url);
        // The flag is stored as the string "0" or "1", and openUrl compares it with "1".
        map.put(FLOAT_IN_BROWSER,""+isInBrowser);
        return map;
    }

    public List<Map<String,String>> getData(){
        return data;
    }

    public void onClick(int position){
        Map<String,String> map = data.get(position);
        // Any exception inside this block, such as a failed resource lookup, is only printed, and
        // the tap has no effect.
        try{
            if(map.get(FLOAT_CLICK).equals("1")){
                // Type "1" looks up the title by its plain key; type "2" adds the "cyrorel_"
                // prefix to the title key as well. Both prefix the url key.
                String text = Res.getString(map.get(FLOAT_TEXT));
                String url = ResUtil.getString("cyrorel_" + map.get(FLOAT_URL));
                openUrl(text,url,map.get(FLOAT_IN_BROWSER));
            }else if(map.get(FLOAT_CLICK).equals("2")){
                String text = ResUtil.getString("cyrorel_"+map.get(FLOAT_TEXT));
                String url = ResUtil.getString("cyrorel_"+map.get(FLOAT_URL));
                openUrl(text,url,map.get(FLOAT_IN_BROWSER));
            }else if(map.get(FLOAT_CLICK).equals("0")){ // 用户中心
                BillingActivity.startPage(UserCenterPage.class);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void openUrl(String text, String url,String isInBrowser) {
        // A null or empty url does nothing, so a missing url resource leaves the tap without
        // effect.
        if(!TextUtils.isEmpty(url)){
            // In sandbox mode the resolved url is also shown as a long toast before it is opened.
            if(DataCache.getInstance().isSandbox){
                Toast.makeText(MyEngine.getEngine().getActivity(),url ,Toast.LENGTH_LONG).show();
            }

            // Flag "1" opens the url with an ACTION_VIEW intent from the engine's activity. Any
            // other value opens WebViewPage with the title and url.
            if(isInBrowser.equals("1")){
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                MyEngine.getEngine().getActivity().startActivity(it);
            }else{
                // 打开链接
                Bundle params = new Bundle();
                params.putString("title", text);
                params.putString("url", url);
                BillingActivity.startPage(WebViewPage.class, params);
            }

        }
    }
}
