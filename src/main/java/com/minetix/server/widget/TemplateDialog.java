/*
 * Static helpers that build and show Android dialogs: a delete confirmation, a password change
 * checked against the stored user, a time picker seeded with the current time, and a parameter
 * dialog. The parameter dialog reads stored BackUps records with up_id "0". For each record whose
 * name appears in braces in the given text, it adds a spinner row, filled from that record's child
 * records and preselected with the value last saved in SPUtils under the record id. On confirm it
 * saves each choice back under that id, puts it into the text and hands the result to a
 * SiteListener.
 */
package com.minetix.server.widget;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.minetix.server.R;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.model.BackUps;
import com.minetix.server.model.User;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.SPUtils;
import com.minetix.server.utils.TimeUtils;
import com.minetix.server.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 类描述：常用对话框
 */
public class TemplateDialog {

    /**
     * 确认删除对话框
     *
     * @param ctx      上下文
     * @param listener 按钮监听事件
     */
    public static void showDeleteDialog(Context ctx, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setTitle("温馨提示");
        dialog.setMessage("是否删除该记录");

        // The positive button runs the caller's listener, while the empty negative listener just
        // lets the dialog close with no action.
        dialog.setPositiveButton("删除", listener);
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.show();
    }

    public static void showModifyDialog(Context ctx, String userName) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        View dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_modify, null);

        final EditText modifyOldPassEditText = dialogView.findViewById(R.id.dialog_modify_old_pass);
        final EditText modifyNewPassEditText = dialogView.findViewById(R.id.dialog_modify_new_pass);
        final EditText modifyNewCheckPassEditText = dialogView.findViewById(R.id.dialog_modify_new_check_pass);
        AutoUtils.auto(dialogView);

        // A null listener here only creates the button. Its real handler is attached after show(),
        // so a failed check can return without closing the dialog, which a builder listener would
        // do on its own.
        dialog.setPositiveButton("确定", null);

        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.setView(dialogView);
        dialog.setTitle("修改密码");
        // Both the back key and outside taps are blocked, so the dialog ends only through cancel
        // or a successful change.
        dialog.setCancelable(false);
        final AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // getButton only returns the button once the dialog has been shown, which is why this step
        // comes after show().
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String old_pass = modifyOldPassEditText.getText().toString();
                String new_pass = modifyNewPassEditText.getText().toString();
                String check_pass = modifyNewCheckPassEditText.getText().toString();
                // Checks run in order: empty old password, then an empty new or confirm field,
                // then a mismatch. Each one shows a toast and leaves the dialog open.
                if (old_pass.length() == 0) {
                    ToastUtils.showShort("原密码不能为空");
                    return;
                }
                if (new_pass.length() == 0 || check_pass.length() == 0) {
                    ToastUtils.showShort("新密码不能为空");
                    return;
                }
                if (!new_pass.equals(check_pass)) {
                    ToastUtils.showShort("两次新密码不一致，请重新输入");
                    return;
                }

                // The first user returned for the name is the one compared and updated, and the
                // dialog is dismissed only when the old password matches.
                List<User> users = DatabaseManager.getInstance().getUser(userName);
                if (users != null) {
                    User user = users.get(0);
                    if (user.password.equals(old_pass)) {
                        user.password = new_pass;
                        DatabaseManager.getInstance().update(user);
                        ToastUtils.showShort("修改成功");
                        alertDialog.dismiss();

                    } else {
                        ToastUtils.showShort("原密码错误");
                    }
                } else {
                    ToastUtils.showShort("用户不存在");
                }

            }
        });
    }

    /**
     * 时间选择
     *
     * @param ctx      上下文
     * @param listener 监听
     */
    public static void showTimeDialog(Context ctx, TimePickerDialog.OnTimeSetListener listener) {

        //实例化一个日期
        Date nowDate = TimeUtils.getNowDate();
        // Opens at the current hour and minute in 24-hour mode, and the picked time goes straight
        // to the caller's listener.
        TimePickerDialog dialog = new TimePickerDialog(ctx, AlertDialog.THEME_HOLO_LIGHT, listener,
                nowDate.getHours(), nowDate.getMinutes(), true);
        dialog.setTitle("选择时间");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * 展示参数选择对话框
     *
     * @param ctx             上下文
     * @param content         含参数占位符的内容
     * @param defaultUpOrDown 默认方向
     * @param defaultSite     默认位置
     */
    public static void showSiteDialog(Context ctx, String content, String defaultUpOrDown, String defaultSite, List<String> sites, final SiteListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        View dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_site, null);

        final LinearLayout ll_content = dialogView.findViewById(R.id.send_ll_content);

        //生成选中的参数列表
        final ArrayList<BackUps> selectUps = new ArrayList<>();
        // Top-level records are those with up_id "0". Only those whose name appears as {name} in
        // content get a row; for example, content "go {A}" makes a row for A but none for B.
        List<BackUps> backUpses = DatabaseManager.getInstance().getList(BackUps.class,
                "up_id", "0");
        for (BackUps ups : backUpses) {
            String name = ups.name;

            if (content.contains("{" + name + "}")) {
                selectUps.add(ups);

                View site = LayoutInflater.from(ctx).inflate(R.layout.layout_site, null);
                // The tag lets the confirm handler find this row again by the record's name.
                site.setTag(name);
                TextView tv_name = site.findViewById(R.id.layout_site_name);
                tv_name.setText(name + "：");

                Spinner spinner = site.findViewById(R.id.dialog_site_spinner);

                //根据参数查找二级列表
                List<BackUps> children = DatabaseManager.getInstance().getList(BackUps.class,
                        "up_id", "" + ups.id);

                //根据二级列表形成字符串集合
                ArrayList<String> strings = new ArrayList<>();
                // The children are the records whose up_id equals this record's id, and their
                // names become the spinner choices.
                for (BackUps b : children) {
                    strings.add(b.name);
                }

                //根据sp缓存获取默认值
                String defaultStr = SPUtils.getInstance().getString("" + ups.id);
                // The value saved by the previous confirm under this record id becomes the default
                // selection, if it is still among the choices.
                setSpinnerList(ctx, defaultStr, spinner, strings);
                ll_content.addView(site);
            }
        }
        dialog.setTitle("选择参数项");
        AutoUtils.auto(dialogView);
        dialog.setView(dialogView);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each placeholder is replaced by its spinner's selected item; for example, "go
                // {A}" with A set to "X" becomes "go X". String.replace swaps every occurrence of
                // that placeholder, and the choice is saved so it is preselected next time.
                String resultContent = content;
                String direction = "";
                String site = "";
                for (BackUps s : selectUps) {
                    View s_view = ll_content.findViewWithTag(s.name);
                    if (s_view != null) {
                        Spinner site_spinner = s_view.findViewById(R.id.dialog_site_spinner);
                        String temp_s = site_spinner.getSelectedItem().toString();
                        SPUtils.getInstance().put("" + s.id, temp_s);//更新sp缓存

                        resultContent = resultContent.replace("{" + s.name + "}", temp_s);//替换参数
                    }
                }

                // The filled content goes to the listener as the callback's third argument.
                listener.callback(direction, site, resultContent);
            }
        });

        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Only the builder's cancelable flag is set here, so the back key cannot close this
        // dialog.
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Receives the result when the parameter dialog's confirm button is pressed.
     */
    public interface SiteListener {
        void callback(String direction, String site, String content);
    }

    /**
     * 初始化spinner
     *
     * @param ctx         上下文
     * @param defaultSite 默认选中项
     * @param spinner     spinner
     * @param sites       要展示的集合
     */
    private static void setSpinnerList(Context ctx, String defaultSite, Spinner spinner, List<String> sites) {
        // A null or empty choice list is swapped for a single "空" entry, so the spinner always has
        // an item to select. Confirming would then put that entry into the content.
        if (sites == null || sites.isEmpty()) {
            sites = new ArrayList<>();
            sites.add("空");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
                android.R.layout.simple_spinner_item, sites);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // When the default is not in the list, indexOf gives -1 and the spinner stays on its first
        // item.
        int i = sites.indexOf(defaultSite);
        if (i >= 0) {
            spinner.setSelection(i);
        }
    }
}
