/*
 * Builds the rows of the message list from item_main_list: a content line, the send time relative
 * to now, and the names of the target devices. The content line starts with the sender's username
 * only when NDApplication.isSuper is set. A message whose type is not txt shows a fixed voice
 * label instead of its text.
 */
package com.minetix.server.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minetix.server.R;
import com.minetix.server.base.NDAdapter;
import com.minetix.server.base.NDApplication;
import com.minetix.server.model.Message;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.TimeUtils;

import java.util.List;

public class MainAdapter extends NDAdapter<Message> {

    public MainAdapter(Context mAct, List<Message> mData) {
        super(mAct, mData);
    }

    private class ViewHolder {
        private TextView mItemMainTvTimeTextView;
        private TextView mItemMainTvContentTextView;
        private TextView mItemMainTvDevicesTextView;

        ViewHolder(View convertView) {
            mItemMainTvTimeTextView = convertView
                    .findViewById(R.id.item_main_tv_time);
            mItemMainTvContentTextView = convertView
                    .findViewById(R.id.item_main_tv_content);
            mItemMainTvDevicesTextView = convertView
                    .findViewById(R.id.item_main_tv_devices);
            AutoUtils.auto(convertView);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_main_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message message = mData.get(position);
        String msg = "";
        // Example: with isSuper set, a text message from user a with msg hello becomes a：hello,
        // and a voice message from a becomes a：语音. Without isSuper the name prefix is left off.
        if (NDApplication.isSuper) {
            msg += message.username + "：";
        }
        // Any type other than txt counts as voice. message.type must not be null, because equals
        // is called on it.
        if (!message.type.equals("txt")) {//语音
            msg += "语音";
        } else {//文字
            msg += message.msg;
        }

        holder.mItemMainTvContentTextView.setText(msg);
        // The time text is worked out relative to now at bind time, so it only changes when the
        // row is bound again.
        String time = TimeUtils.getFriendlyTimeSpanByNow(message.send_time);

        holder.mItemMainTvTimeTextView.setText(time);
        holder.mItemMainTvDevicesTextView.setText(message.devices_name);

        return convertView;
    }

}
