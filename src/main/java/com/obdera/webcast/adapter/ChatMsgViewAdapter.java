/*
 * Feeds a chat ListView with four row kinds chosen by each message's type: audio, video, image,
 * and text for any other type. Each row's widgets are looked up once, kept in a ViewHolder set as
 * the view's tag, and reused when the list recycles the row. Every bind fills time, name and a
 * phone or computer icon, then the kind-specific parts: media bubbles sized from the message, an
 * upload progress strip and failure button for audio, video and image, and a thumbnail loaded
 * through Universal Image Loader.
 */
package com.obdera.webcast.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obdera.webcast.R;
import com.obdera.webcast.vo.ChatImgVO;
import com.obdera.webcast.vo.ChatMsgEntity;
import com.obdera.webcast.vo.ChatTextEntity;
import com.obdera.webcast.vo.MsgEntity;

import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; rows follow the list's contents once the adapter is notified
     * of a change.
     */
    private List<MsgEntity> coll;                                 // 消息对象数组

    private LayoutInflater mInflater;

    /**
     * 图片加载配置 **
     */
    private DisplayImageOptions options;
    
    public ChatMsgViewAdapter(List<MsgEntity> coll, LayoutInflater mInflater) {
        this.coll = coll;
        this.mInflater = mInflater;
        // An empty URI shows ic_empty and a failed load shows ic_error; RGB_565 uses 2 bytes per
        // pixel instead of the 4 of ARGB_8888, and each image fades in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        MsgEntity entity = coll.get(position);
        return entity.getMsgType();
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        MsgEntity entity = coll.get(position);
        int type = entity.getMsgType();
        // A new row inflates the layout for its type and looks up only that layout's widgets;
        // holder fields for the other kinds stay null.
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == MsgEntity.audioMsg) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_audio, null);
                holder.btnAudio = (Button) convertView
                        .findViewById(R.id.btn_audio_back);
                holder.tvAudioTxt = (TextView) convertView
                        .findViewById(R.id.txt_audio_timeLen);
                holder.uploadPro = (ImageView) convertView
                        .findViewById(R.id.iv_upload_pro);
                holder.uploadFailLogo = (Button) convertView
                        .findViewById(R.id.uploadFailLogo);
            } else if (type == MsgEntity.videoMsg) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_video, null);
                holder.btnVideo = (Button) convertView
                        .findViewById(R.id.btn_video_back);
                holder.tvVideoTxt = (TextView) convertView
                        .findViewById(R.id.txt_video_timeLen);
                holder.uploadPro = (ImageView) convertView
                        .findViewById(R.id.iv_upload_pro);
                holder.uploadFailLogo = (Button) convertView
                        .findViewById(R.id.uploadFailLogo);
            } else if (type == MsgEntity.imgMsg) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_img_right, null);
                holder.btnImg = (ImageButton) convertView
                        .findViewById(R.id.btn_img_back);
                holder.uploadPro = (ImageView) convertView
                        .findViewById(R.id.iv_upload_pro);

                holder.uploadFailLogo = (Button) convertView
                        .findViewById(R.id.uploadFailLogo);

                holder.preStrTxt = (TextView) convertView
                        .findViewById(R.id.id_preStr);
                holder.backStrTxt = (TextView) convertView
                        .findViewById(R.id.id_backStr);
            } else {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_left, null);
                holder.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_chatcontent);
            }
            // -1 matches no list index, so the first image bind on a new row always starts a load.
            holder.position = -1;// 重用位置标志
            holder.tvSendTime = (TextView) convertView
                    .findViewById(R.id.tv_sendtime);
            holder.tvUserName = (TextView) convertView
                    .findViewById(R.id.tv_username);
            holder.msgType = type;
            holder.head = (ImageView) convertView.findViewById(R.id.iv_userhead);
            convertView.setTag(holder);// 注册view tag
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /** 赋值显示 */
        holder.tvSendTime.setText(entity.getDate());
        holder.tvUserName.setText(entity.getName());
        // Only the exact text "1" picks the phone icon; any other value gets the computer icon.
        if (entity.getFromMobile().equals("1")) {
        	holder.head.setBackgroundResource(R.drawable.phone);
        } else {
        	holder.head.setBackgroundResource(R.drawable.computer);
        }
        // holder.msgType equals type here, since recycled rows come from the same view type.
        if (holder.msgType == MsgEntity.audioMsg) {// 音频消息
            ChatMsgEntity newMsg = (ChatMsgEntity) entity;
            holder.btnAudio.setTag(position);
            holder.tvAudioTxt.setText(newMsg.getTimeLen() + "\"");
            LayoutParams layoutParams = (LayoutParams) holder.btnAudio
                    .getLayoutParams();
            // The bubble width in pixels is the message's show length; setUploadPro sizes the
            // progress strip from the same length.
            layoutParams.width = newMsg.getMediaShowLen();
            holder.btnAudio.setLayoutParams(layoutParams);

            setUploadPro(holder.uploadPro, newMsg);
            // The failure button carries its message as tag, so code reacting to that view can
            // reach the message.
            holder.uploadFailLogo.setTag(entity);
            setUploadFailLogo(holder.tvAudioTxt, holder.uploadFailLogo, newMsg);
            // Audio and video record the position too but never test it, so they rebind fully on
            // every call.
            holder.position = position;

        } else if (type == MsgEntity.videoMsg) {// 视频消息
            ChatMsgEntity newMsg = (ChatMsgEntity) entity;
            holder.btnVideo.setTag(position);
            holder.tvVideoTxt.setText(newMsg.getTimeLen() + "\"");
            LayoutParams layoutParams = (LayoutParams) holder.btnVideo
                    .getLayoutParams();
            layoutParams.width = newMsg.getMediaShowLen();
            holder.btnVideo.setLayoutParams(layoutParams);

            setUploadPro(holder.uploadPro, newMsg);
            holder.uploadFailLogo.setTag(newMsg);
            setUploadFailLogo(holder.tvVideoTxt, holder.uploadFailLogo, newMsg);
            holder.position = position;
        } else if (type == MsgEntity.imgMsg) {// 图片消息
            final ChatImgVO imgMsg = (ChatImgVO) entity;
            holder.btnImg.setTag(position);

            // Looked up from the row on each bind rather than cached, and final so the image
            // listener can show and hide it.
            final ProgressBar loading = (ProgressBar) convertView.findViewById(R.id.imgloading);
            // The image button gets the image size plus 2 pixels each way: a 120 by 80 image gives
            // a 122 by 82 button.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    (int) imgMsg.getImgW() + 2, (int) imgMsg.getImgH() + 2);
            holder.btnImg.setLayoutParams(layoutParams);
            String remotePath = imgMsg.getRemotePath_small();
            // Text before and after the image each show only when non-empty; GONE otherwise, so
            // they take no space.
            if (imgMsg.getPreStr() != null && imgMsg.getPreStr().length() > 0) {
                holder.preStrTxt.setVisibility(View.VISIBLE);
                holder.preStrTxt.setText(imgMsg.getPreStr());
            } else {
                holder.preStrTxt.setVisibility(View.GONE);
            }

            if (imgMsg.getBackStr() != null && imgMsg.getBackStr().length() > 0) {
                holder.backStrTxt.setVisibility(View.VISIBLE);
                holder.backStrTxt.setText(imgMsg.getBackStr());
            } else {
                holder.backStrTxt.setVisibility(View.GONE);
            }
            setUploadPro(holder.uploadPro, imgMsg);

            holder.uploadFailLogo.setTag(imgMsg);
            // Images have no duration text, so null makes setUploadFailLogo toggle only the
            // button.
            setUploadFailLogo(null, holder.uploadFailLogo, imgMsg);
            // A holder last bound to position 3 that comes back for 3 skips the load; the same
            // holder reused for 7 loads 7's image.
            if (holder.position != position) {// 此处位置判断是关键，主要是为了解决滚动时图片乱跳的现象
                holder.position = position;
                ImageLoader.getInstance().displayImage(remotePath,
                        holder.btnImg, options, new SimpleImageLoadingListener() {
							@Override
	                        public void onLoadingStarted(String imageUri, View view) {
	                            loading.setVisibility(View.VISIBLE);
	                        }
							@Override
	                        public void onLoadingFailed(String imageUri, View view,
	                                                    FailReason failReason) {
	                            String message = null;
	                            // Each failure kind maps to a message for the debug log; the
	                            // spinner is hidden whatever the reason.
	                            switch (failReason.getType()) {
	                                case IO_ERROR:
	                                    message = "Input/Output error";
	                                    break;
	                                case DECODING_ERROR:
	                                    message = "Image can't be decoded";
	                                    break;
	                                case NETWORK_DENIED:
	                                    message = "Downloads are denied";
	                                    break;
	                                case OUT_OF_MEMORY:
	                                    message = "Out Of Memory error";
	                                    break;
	                                case UNKNOWN:
	                                    message = "Unknown error";
	                                    break;
	                            }
	                            loading.setVisibility(View.GONE);
	                            Log.d("loadChatImg", message);
	                        }
							@Override
	                        public void onLoadingComplete(String imageUri, View view,
	                                                      Bitmap loadedImage) {
	                            ((ImageView) view).setImageBitmap(loadedImage);
	                            loading.setVisibility(View.GONE);
	                        }
	});
            }
        } else {// 文字消息
            ChatTextEntity newMsg = (ChatTextEntity) entity;
            holder.tvContent.setText(newMsg.getText());
        }
        return convertView;
    }

    /**
     * Holds widgets for every row kind; which fields are set depends on msgType. position is the
     * index last bound, -1 before any, and the image branch uses it to skip reloads.
     */
    public class ViewHolder {
        public View view;
        public Button btnAudio, btnVideo;
        public ImageButton btnImg;
        public TextView preStrTxt, backStrTxt;
        public TextView tvAudioTxt, tvVideoTxt;
        public TextView tvContent, tvSendTime, tvUserName;
        public ImageView uploadPro;
        public Button uploadFailLogo;
        public int msgType, position;
        public ImageView head;
    }

    /**
     * A failed upload hides the duration text and shows the failure button; any other state shows
     * the text and hides the button. Null text is skipped.
     */
    private void setUploadFailLogo(TextView audioOrVideoTxt, Button uploadBtn,
                                   MsgEntity newMsg) {
        if (newMsg.getUploadState() == MsgEntity.STATE_FAILED) {
            if (audioOrVideoTxt != null) {
                audioOrVideoTxt.setVisibility(View.GONE);
            }
            uploadBtn.setVisibility(View.VISIBLE);
        } else {
            if (audioOrVideoTxt != null) {
                audioOrVideoTxt.setVisibility(View.VISIBLE);
            }
            uploadBtn.setVisibility(View.GONE);
        }
    }

    /**
     * For audio and video the strip is the show length minus 20, scaled by the upload percent,
     * multiplying before dividing so integer division keeps small values: 220 at 45% gives 200 *
     * 45 / 100 = 90. For images it is the image width over 100 times the percent: 150 at 33% gives
     * 1.5 * 33 = 49.5, cast down to 49.
     */
    private void setUploadPro(ImageView uploadProImg, MsgEntity newMsg) {
        // The cast needs the progress view's parent to be a LinearLayout in every row layout;
        // otherwise it throws ClassCastException.
        LayoutParams lp = (LayoutParams) uploadProImg
                .getLayoutParams();
        int w = 0;
        if (newMsg.getMsgType() == MsgEntity.audioMsg || newMsg.getMsgType() == MsgEntity.videoMsg) {
            w = ((ChatMsgEntity) newMsg).getMediaShowLen() - 20;
            w = w * newMsg.getUploadPro() / 100;
        } else {
            int percent = newMsg.getUploadPro();
            float imgW = ((ChatImgVO) newMsg).getImgW();
            w = (int) (imgW / 100 * percent);
        }
        System.out.println("********上传计算进度的进度：///////："+newMsg.getUploadPro());
        System.out.println("********上传计算进度的宽度///////////："+w);
        lp.width = w;
        uploadProImg.setLayoutParams(lp);
    }

}
