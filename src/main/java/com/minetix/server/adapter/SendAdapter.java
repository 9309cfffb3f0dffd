/*
 * Shows sent messages in two row layouts, one for text and one for voice; getItemViewType picks
 * the layout for each item. Both layouts show a relative send time and a status dot chosen from
 * message.status. Both also have a detail link that opens DetailActivity with the message as the
 * bean extra. Text rows show the message text, and tapping a voice row plays or pauses its
 * recording through MediaManager. getViewTypeCount and getItemViewType let the list reuse a row
 * only for the same layout, which the holder casts in getView depend on.
 */
package com.minetix.server.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetix.server.DetailActivity;
import com.minetix.server.R;
import com.minetix.server.base.NDAdapter;
import com.minetix.server.model.Message;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.TimeUtils;
import com.minetix.server.utils.audiomanager.MediaManager;

import java.util.List;

public class SendAdapter extends NDAdapter<Message> {

    /**
     * View type ids. The list requires them to lie between 0 and getViewTypeCount() minus 1.
     */
    private static final int TYPE_TXT = 0;
    private static final int TYPE_VOICE = 1;

    public SendAdapter(Context mAct, List<Message> mData) {
        super(mAct, mData);
    }

    @Override
    public int getItemViewType(int position) {
        Message message = mData.get(position);
        // Calling equals on the literal means a null type is treated as voice instead of throwing.
        return "txt".equals(message.type) ? TYPE_TXT : TYPE_VOICE;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of type ids above, so that the list keeps a separate recycle pool
        // for each layout.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type decides both the layout to inflate and the holder class expected in a recycled
        // row's tag.
        int type = getItemViewType(position);
        final Message message = mData.get(position);
        if (type == TYPE_TXT) {//文字
            TxtViewHolder tvHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_send_list, parent, false);
                tvHolder = new TxtViewHolder(convertView);
                convertView.setTag(tvHolder);
            } else {
                tvHolder = (TxtViewHolder) convertView.getTag();
            }
            String time = TimeUtils.getFriendlyTimeSpanByNow(message.send_time);
            tvHolder.mItemSendTvTimeTextView.setText(time);
            tvHolder.mItemSendTvMsgTextView.setText(message.msg);

            // Reads the message from mData when clicked and passes it to DetailActivity as the
            // bean extra.
            tvHolder.mItemSendTvDetailTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = mData.get(position);
                    Intent intent = new Intent(mAct, DetailActivity.class);
                    intent.putExtra("bean", message);
                    mAct.startActivity(intent);
                }
            });

            // Visibility is reset to VISIBLE first, because the last branch hides the dot and a
            // recycled row would otherwise stay hidden. Status 0 shows the success shape, 1 or 3
            // the failed shape, and 4 the unknown shape; any other value, such as 2, hides the
            // dot.
            tvHolder.mItemSendIvStutusImageView.setVisibility(View.VISIBLE);
            if (message.status == 0) {
                tvHolder.mItemSendIvStutusImageView.setBackgroundResource(R.drawable.shape_send_status_success);
            } else if (1 == message.status || 3 == message.status) {
                tvHolder.mItemSendIvStutusImageView.setBackgroundResource(R.drawable.shape_send_status_failed);
            } else if (4 == message.status) {
                tvHolder.mItemSendIvStutusImageView.setBackgroundResource(R.drawable.shape_send_status_unknow);
            } else {
                tvHolder.mItemSendIvStutusImageView.setVisibility(View.INVISIBLE);
            }
        } else {//语音
            VoiceHolder voiceHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_send_list_voice, parent, false);
                voiceHolder = new VoiceHolder(convertView);
                convertView.setTag(voiceHolder);
            } else {
                voiceHolder = (VoiceHolder) convertView.getTag();
            }
            // Tapping toggles playback. If MediaManager does not report this filepath as playing,
            // it starts playing it with a completion listener that does nothing; otherwise it
            // pauses. The listener is reset on each bind and captures this item's message.
            voiceHolder.mItemSendTvMsgTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!MediaManager.isPlaying(message.filepath)) {
                        MediaManager.playSound(message.filepath, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                            }
                        });
                    } else {
                        MediaManager.pause();
                    }
                }
            });
            String time = TimeUtils.getFriendlyTimeSpanByNow(message.send_time);
            voiceHolder.mItemSendTvTimeTextView.setText(time);
            voiceHolder.mItemSendTvDetailTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = mData.get(position);
                    Intent intent = new Intent(mAct, DetailActivity.class);
                    intent.putExtra("bean", message);
                    mAct.startActivity(intent);
                }
            });

            // Same status mapping as the text branch; the two must be changed together.
            voiceHolder.mItemSendIvStutusImageView.setVisibility(View.VISIBLE);
            if (message.status == 0) {
                voiceHolder.mItemSendIvStutusImageView.setBackgroundResource(R.drawable.shape_send_status_success);
            } else if (1 == message.status || 3 == message.status) {
                voiceHolder.mItemSendIvStutusImageView.setBackgroundResource(R.drawable.shape_send_status_failed);
            } else if (4 == message.status) {
                voiceHolder.mItemSendIvStutusImageView.setBackgroundResource(R.drawable.shape_send_status_unknow);
            } else {
                voiceHolder.mItemSendIvStutusImageView.setVisibility(View.INVISIBLE);
            }
        }


        return convertView;
    }

    /**
     * Both holders look up views by the same ids. Keeping them as separate classes makes the cast
     * in getView match the layout that was inflated.
     */
    class TxtViewHolder {
        private TextView mItemSendTvTimeTextView;
        private TextView mItemSendTvMsgTextView;
        private TextView mItemSendTvDetailTextView;
        private ImageView mItemSendIvStutusImageView;

        public TxtViewHolder(View itemView) {
            mItemSendTvMsgTextView = itemView
                    .findViewById(R.id.item_send_tv_msg);
            mItemSendTvTimeTextView = itemView
                    .findViewById(R.id.item_send_tv_time);
            mItemSendTvDetailTextView = itemView
                    .findViewById(R.id.item_send_tv_detail);
            mItemSendIvStutusImageView = itemView
                    .findViewById(R.id.item_send_iv_status);
            AutoUtils.auto(itemView);
        }
    }


    /**
     * Here mItemSendTvMsgTextView is the tap target for playback. getView never sets its text.
     */
    class VoiceHolder {//语音
        private TextView mItemSendTvMsgTextView;
        private TextView mItemSendTvTimeTextView;
        private TextView mItemSendTvDetailTextView;
        private ImageView mItemSendIvStutusImageView;

        public VoiceHolder(View itemView) {
            mItemSendTvMsgTextView = itemView
                    .findViewById(R.id.item_send_tv_msg);
            mItemSendTvTimeTextView = itemView
                    .findViewById(R.id.item_send_tv_time);
            mItemSendTvDetailTextView = itemView
                    .findViewById(R.id.item_send_tv_detail);
            mItemSendIvStutusImageView = itemView
                    .findViewById(R.id.item_send_iv_status);
            AutoUtils.auto(itemView);
        }
    }

}
