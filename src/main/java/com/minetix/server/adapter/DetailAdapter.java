/*
 * Lists the per-device delivery records of one message. Each row shows a name, a status text
 * chosen from the record's MsgState type, and a button that either cancels or resends. Pressing
 * the button sends a SetMessageState SOAP request through NDSoapUtil. On success the callback
 * updates the record's type, then posts a redraw and a toast through the Handler given at
 * construction; on failure it posts only a toast. The button's current label decides which request
 * is sent, so the labels set in getView and the click logic must match.
 */
package com.minetix.server.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minetix.server.R;
import com.minetix.server.base.MsgState;
import com.minetix.server.base.NDAdapter;
import com.minetix.server.base.NDConst;
import com.minetix.server.model.Message;
import com.minetix.server.model.MessageDetail;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.socket.network.Callback;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ToastUtils;

import java.util.List;

import org.ksoap2.SoapEnvelope;

public class DetailAdapter extends NDAdapter<MessageDetail> {
    public Message message;
    /**
     * Handler that moves UI work out of the SOAP callbacks onto its Looper's thread. Toasts and
     * notifyDataSetChanged in the callbacks are called only through it.
     */
    public Handler mHandler;

    public DetailAdapter(Context mAct, List<MessageDetail> mData, Message message, Handler handler) {
        super(mAct, mData);
        this.message = message;
        mHandler = handler;
    }

    /**
     * Caches the name, status and action button of one row for reuse. AutoUtils.auto runs only
     * when a row is first inflated.
     */
    class ViewHolder {
        private TextView mItemContactListTvNameTextView;
        private TextView mItemContactListTvStatusTextView;
        private Button mItemDetailListBtnCancelButton;

        public ViewHolder(View itemView) {
            mItemContactListTvNameTextView = itemView
                    .findViewById(R.id.item_contact_list_tv_name);
            mItemContactListTvStatusTextView = itemView
                    .findViewById(R.id.item_contact_list_tv_status);
            mItemDetailListBtnCancelButton = itemView
                    .findViewById(R.id.item_detail_list_btn_cancel);
            AutoUtils.auto(itemView);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_detail_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MessageDetail messageDetail = mData.get(position);
        holder.mItemContactListTvNameTextView.setText(messageDetail.device_id);
        // Each case sets the status text and the button visibility, and each case that shows the
        // button also sets its label, because a recycled row keeps whatever its last item left.
        // Prepare and Sending show 取消, Failed and Canceled show 重发, and Reached and Readed hide
        // the button with INVISIBLE. A type that matches no case leaves the row's previous status
        // and button as they were.
        switch (messageDetail.type) {
            case MsgState.Prepare:

                holder.mItemDetailListBtnCancelButton
                        .setVisibility(View.VISIBLE);
                holder.mItemDetailListBtnCancelButton.setText("取消");
                holder.mItemContactListTvStatusTextView.setText("待发送");
                break;
            case MsgState.Sending:

                holder.mItemContactListTvStatusTextView.setText("发送中...");
                holder.mItemDetailListBtnCancelButton.setText("取消");
                holder.mItemDetailListBtnCancelButton
                        .setVisibility(View.VISIBLE);
                break;
            case MsgState.Reached:

                holder.mItemContactListTvStatusTextView.setText("已送达");
                holder.mItemDetailListBtnCancelButton
                        .setVisibility(View.INVISIBLE);

                break;
            case MsgState.Readed:

                holder.mItemContactListTvStatusTextView.setText("已确认");
                holder.mItemDetailListBtnCancelButton
                        .setVisibility(View.INVISIBLE);
                break;
            case MsgState.Failed:

                holder.mItemContactListTvStatusTextView.setText("发送失败");
                holder.mItemDetailListBtnCancelButton.setText("重发");
                holder.mItemDetailListBtnCancelButton
                        .setVisibility(View.VISIBLE);

                break;
            case MsgState.Canceled:
                holder.mItemContactListTvStatusTextView.setText("已取消");
                holder.mItemDetailListBtnCancelButton.setText("重发");
                holder.mItemDetailListBtnCancelButton
                        .setVisibility(View.VISIBLE);

                break;
        }
        holder.mItemContactListTvNameTextView.setText(messageDetail.name);
        holder.mItemDetailListBtnCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof Button) {
                    final Button btn = (Button) v;
                    // The record is looked up when the button is clicked and captured as final, so
                    // the asynchronous callbacks update that same object.
                    final MessageDetail item = mData.get(position);

                    // The label drawn by the switch above picks the action: a row showing 取消 asks
                    // for Canceled, and any other label asks for Prepare.
                    if (btn.getText().toString().equals("取消")) {//取消
                        // Asks the server to mark this record Canceled, identified by its id and
                        // device_id. The local type changes only after a response, so a failed
                        // call leaves the row unchanged.
                        NDSoapUtil.connect("SetMessageState", NDConst.SetMessageState(item.id, item.device_id, MsgState.Canceled), new Callback() {
                            @Override
                            public void onResponse(SoapEnvelope envelope) {
                                // The model is updated in the callback and the redraw is posted
                                // through mHandler. On the next pass getView reads Canceled and
                                // relabels the button 重发.
                                item.type = MsgState.Canceled;

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort("已取消");
                                        notifyDataSetChanged();
                                    }
                                });

                            }

                            @Override
                            public void onFailure(Object errorMsg) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort("取消失败");
                                    }
                                });
                            }
                        });
                    } else {//重发
                        // Requesting Prepare puts the record back into the waiting state. After
                        // the redraw, the row shows 待发送 with a 取消 button again.
                        NDSoapUtil.connect("SetMessageState", NDConst.SetMessageState(item.id, item.device_id, MsgState.Prepare), new Callback() {
                            @Override
                            public void onResponse(SoapEnvelope envelope) {

                                item.type = MsgState.Prepare;

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                        ToastUtils.showShort("重新发送成功");
                                    }
                                });

                            }

                            @Override
                            public void onFailure(Object errorMsg) {
                                // A failed resend only posts a toast. The record's type is not
                                // changed, so the row keeps its current button.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort("重新发送失败");
                                    }
                                });
                            }
                        });
                    }
                }
            }

        });

        return convertView;
    }
}
