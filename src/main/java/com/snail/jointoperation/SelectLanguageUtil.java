/*
 * Shows a full-screen picker of languages read from a JSON asset, asks the user to confirm a pick,
 * and remembers it in the app's default SharedPreferences. Either public show method loads the
 * file into LanguageBean entries; if that yields nothing, the callback gets "" at once and no
 * dialog appears. Otherwise setupUI finds the entry matching the saved code, falling back to
 * "english", shows its title above a three-column grid, and on a tap opens a confirmation
 * AlertDialog built from the tapped entry's texts. Confirming closes both dialogs, saves the code,
 * passes it to Language.setSelectedLanguage and then to the callback; cancelling only closes the
 * confirmation.
 */
package com.snail.jointoperation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.selectlanguage.Language;
import com.snail.util.SnailUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLanguageUtil {

    public static final String READ_DEFAULT_KEY = "english";
    /**
     * Preference key under which the confirmed language code is stored; getSelectedLanguage reads
     * it back and returns "" before any choice has been made.
     */
    public static final String SAVE_KEY = "snail_select_language_key";

    public static String getSelectedLanguage(Context context) {
        return read(context, SAVE_KEY, "");
    }

    private static void save(Context context, String key, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the code is stored before the confirm handler goes on to
        // report it.
        editor.commit();
    }

    private static String read(Context context, String key, String defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(key, defaultValue);
    }

    /**
     * The entry whose title the picker shows; the list's first entry when none has the code.
     */
    private static LanguageBean currentBean;

    /**
     * With isCancel false, Back cannot close either the picker or the confirmation, so the user
     * has to pick a language.
     */
    public static void showSelectLanguageDialogWithoutCancel(Context context, String filePath, SelectResultCallback callback) {
        setupDialog(context, filePath, false, callback);
    }

    /**
     * With isCancel true, Back can close either dialog; closing the picker that way calls no
     * callback.
     */
    public static void showSelectLanguageDialogWithCancel(Context context, String filePath, SelectResultCallback callback) {
        setupDialog(context, filePath, true, callback);
    }

    private static void setupDialog(Context context, String filePath, boolean isCancel, SelectResultCallback callback) {
        List<LanguageBean> languageBeanList = getLanguageBeanList(context, filePath);
        // A missing asset, bad JSON, a missing field and an empty array all end here, because
        // getFileStr returns "" on read errors and parsing "" fails.
        if (languageBeanList == null || languageBeanList.size() == 0) {
            callback.dealSelectLanguage("");
            return;
        }
        setupUI(context, languageBeanList, isCancel, callback);
    }

    private static void setupUI(final Context context, final List<LanguageBean> languageBeanList, final boolean isCancel, final SelectResultCallback callback) {

        String selectedLanguage = getSelectedLanguage(context);
        if("".equals(selectedLanguage)) {
            selectedLanguage = READ_DEFAULT_KEY;
        }
        currentBean = languageBeanList.get(0);
        // The loop has no break, so if several entries share the saved code, the last one wins.
        for (LanguageBean bean : languageBeanList) {
            if(bean.getGameValue().equals(selectedLanguage)) {
                currentBean = bean;
            }
        }
        // 对话框主界面容器
        LinearLayout dialogView = new LinearLayout(context);
        LinearLayout.LayoutParams dialogLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialogView.setLayoutParams(dialogLp);
        dialogView.setOrientation(LinearLayout.VERTICAL);
        dialogView.setBackgroundResource(SnailUtil.getResId("language_bg", "drawable"));

        // Title 显示栏
        TextView titleView = new TextView(context);
        LinearLayout.LayoutParams titleViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleViewLp.gravity = Gravity.CENTER;
        // These margins, like the grid spacing below, are raw pixels, not dp, so the layout
        // changes with screen density.
        titleViewLp.setMargins(0, 10, 0, 0);
        titleView.setLayoutParams(titleViewLp);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(22f);
        titleView.setTextColor(Color.parseColor("#3EEDE7"));
        titleView.setBackgroundResource(SnailUtil.getResId("paimingtiao", "drawable"));
        titleView.setText(currentBean.getDisplayTitle());

        dialogView.addView(titleView);

        // 选择列表界面
        GridView contentGridView = new GridView(context);
        LinearLayout.LayoutParams contentGridViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentGridViewLp.setMargins(40, 40, 40, 0);
        contentGridView.setLayoutParams(contentGridViewLp);
        // GridView设置
        contentGridView.setNumColumns(3);
        contentGridView.setVerticalScrollBarEnabled(false);
        contentGridView.setFadingEdgeLength(0);
        contentGridView.setVerticalSpacing(150);
        contentGridView.setHorizontalSpacing(100);
        contentGridView.setGravity(Gravity.CENTER);
        contentGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        MyAdapter adapter = new MyAdapter(context, languageBeanList);

        contentGridView.setAdapter(adapter);

        dialogView.addView(contentGridView);

        Dialog selectDialog = new Dialog(context, android.R.style.Theme);
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // before the dialog is shown.
        selectDialog.setOwnerActivity((Activity) context);
        selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectDialog.setContentView(dialogView);
        selectDialog.setCancelable(isCancel);
        selectDialog.show();

        contentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes languageBeanList directly, matching MyAdapter, which maps grid
                // position i to list item i.
                final LanguageBean chooseLanguage = languageBeanList.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(isCancel);
                builder.setMessage(chooseLanguage.getDisplayContent());
                builder.setPositiveButton(chooseLanguage.getDisplayConfirm(), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // selectDialog is the picker from the enclosing method; closing it along
                        // with the alert leaves no dialog open before the result is saved and
                        // reported.
                        selectDialog.dismiss();
                        // Saved before the callback runs, so getSelectedLanguage already returns
                        // the new code inside dealSelectLanguage.
                        save(context, SAVE_KEY, chooseLanguage.getGameValue());
                        Language.setSelectedLanguage(chooseLanguage.getGameValue());
                        callback.dealSelectLanguage(chooseLanguage.getGameValue());
                    }
                });
                builder.setNegativeButton(chooseLanguage.getDisplayCancel(), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }

        });
    }

    private static List<LanguageBean> getLanguageBeanList(Context context, String filePath) {
        String fileContent = getFileStr(context, filePath);
        List<LanguageBean> list = null;
        try {
            list = new ArrayList<LanguageBean>();
            // Expects a top-level JSON array of objects, each with string fields code, content,
            // title, message, confirm and cancel. A missing field throws JSONException, which
            // discards the whole list, not just that entry.
            JSONArray result = new JSONArray(fileContent);
            for (int i = 0; i < result.length(); i++) {
                JSONObject beanData = (JSONObject) result.get(i);
                LanguageBean lb = new LanguageBean();
                lb.setGameValue(beanData.getString("code"));
                lb.setDisplayValue(beanData.getString("content"));
                lb.setDisplayTitle(beanData.getString("title"));
                lb.setDisplayContent(beanData.getString("message"));
                lb.setDisplayConfirm(beanData.getString("confirm"));
                lb.setDisplayCancel(beanData.getString("cancel"));
                lb.setIndex(i);
                list.add(lb);
            }
        }catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }

    private static String getFileStr(Context context, String filePath) {
        BufferedReader reader = null;
        String laststr = "";
        try {
            InputStream in = context.getResources().getAssets().open(filePath);
            reader = new BufferedReader(new InputStreamReader(in));
            String inline;
            // Line breaks are dropped while joining; JSON needs no whitespace between tokens, so
            // parsing still works.
            while ((inline = reader.readLine()) != null) {
                laststr += inline;
            }
            byte[] bytes = laststr.getBytes();
            laststr = new String(bytes, "UTF-8");
        } catch (Exception e) {
            Logger.e("getFileStr error!", e);
            // Any failure, including a missing asset, yields "" rather than the part of the file
            // read so far.
            laststr = "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    Logger.e("reader.close() error!", e2);
                }
            }
        }

        return laststr;
    }

}
