/*
 * Shows a list of chat Messages full screen, one holder per message. Image messages get a zoomable
 * PhotoView with a position counter, and every other subtype gets a video player. setFromInfo
 * stores a thumbnail's geometry so the first image bound afterwards animates out from it. Tapping
 * an image asks the OnClickListener for the matching thumbnail's geometry and shrinks the picture
 * back toward it. A file path comes from the message's local path, or else from the helper's file
 * directory joined with the message content.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.github.florent37.viewanimator.ViewAnimator;
import com.huantansheng.easyphotos.setting.Setting;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.widget.MyVideoPlayer;

import java.io.File;
import java.util.List;

public class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = "PhotosAdapter";
	private LayoutInflater inflater;

	private Context context;
	private List<Message> messageList;
	/**
	 * Geometry of the thumbnail the viewer was opened from. It is consumed by the first image bind
	 * after setFromInfo.
	 */
	private Info fromInfo;
    private boolean fromInfoUsed;
    private OnClickListener listener;

	public PhotosAdapter(Context context, List<Message> messageList, OnClickListener listener) {
		this.context = context;
		this.messageList = messageList;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		// The message subType is used directly as the view type, so any subtype other than
		// IM_TYPE_IMAGE is shown as a video.
		return messageList.get(position).getSubType();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == Constant.IM_TYPE_IMAGE) {
            return new PhotosViewHolder(inflater.inflate(R.layout.tx_item_big_picture, parent, false));
        } else {
            return new VideoViewHolder(inflater.inflate(R.layout.tx_item_video, parent, false));
        }
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders are never returned to the pool, so each bind starts on a fresh view and no
        // listener or animation state carries over.
        holder.setIsRecyclable(false);

        Message message = messageList.get(position);

        if (holder instanceof PhotosViewHolder) {

            final PhotosViewHolder viewHolder = (PhotosViewHolder) holder;

            // Counter is one-based. For example, position 2 of 10 messages shows "3/10".
            viewHolder.tv_photoCount.setText((position + 1) + "/" + messageList.size());

            String path;
            if (!TextUtils.isEmpty(message.getLocalFilePath())) {
                path = message.getLocalFilePath();
            }else {
                String fileName = message.getContent();
                path = Helper.getInstance().getFilePath() + File.separator + fileName;
            }

            viewHolder.ivPhoto.enable();
            viewHolder.ivPhoto.setAnimaDuring(400);
            GlideLoadUtils.glideLoad(context, path, viewHolder.ivPhoto);

            // 初始执行一次的改变图片位置和显示动画
            if (fromInfo != null && !fromInfoUsed) {
                fromInfoUsed = true;
                viewHolder.ivPhoto.animaFrom(fromInfo);
            }

            int subType = message.getSubType();
            viewHolder.ivPlay.setVisibility(View.GONE);
            if (subType == Constant.IM_TYPE_VIDEO) {
                viewHolder.ivPlay.setVisibility(View.VISIBLE);
                viewHolder.ivPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            viewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener removes itself, so a second tap during the 400 ms exit
                    // animation cannot start it again. If info is null, the image stays open but
                    // no longer reacts to taps.
                    viewHolder.ivPhoto.setOnClickListener(null);

                    Info info = listener.onGetImageRectInfo(position);

                    viewHolder.tv_photoCount.setVisibility(View.INVISIBLE);

                    if (info != null) {
                        ViewAnimator.animate(viewHolder.rlTitle).alpha(1, 0f).duration(400).start();
                        bigImageAnimateOut(info, viewHolder.ivPhoto);
                    } else {
                        Log.e(TAG, "onClick: 获取小图消息失败 position："+ position);
                    }
                }
            });


        }else if (holder instanceof VideoViewHolder){
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            String path = message.getLocalFilePath();
            if (TextUtils.isEmpty(path)){
                String fileName = message.getContent();
                path = Helper.getInstance().getFilePath() + File.separator + fileName;
            }

            videoHolder.videoPlayer.init(path, path);

            // The back button calls the listener only for its side effects; the returned Info is
            // ignored.
            videoHolder.videoPlayer.setBackClickListener(v -> {
                listener.onGetImageRectInfo(position);
            });
        }

	}

	/**
	 * Scale is thumbnail size over full-size image size. For example, a 200-pixel-wide thumbnail
	 * image over a 1000-pixel-wide image gives scaleX 0.2. The translation is the negated offset
	 * between the two centres, which moves the picture's centre onto the thumbnail's centre.
	 */
	public void bigImageAnimateOut(Info headImgInfo, PhotoView view){
		Info bigImageViewInfo = PhotoView.getBigImageViewInfo(view);
		RectF imgRect = bigImageViewInfo.getmImgRect();
		RectF smallRect = headImgInfo.getmImgRect();
		
		float scaleX = smallRect.width()/imgRect.width();
		float scaleY = smallRect.height()/imgRect.height();
		float moveY = bigImageViewInfo.getmRect().centerY()-headImgInfo.getmRect().centerY();
		float moveX = bigImageViewInfo.getmRect().centerX()-headImgInfo.getmRect().centerX();
		ViewAnimator.animate(view)
				.scaleX(scaleX)
				.scaleY(scaleY)
				.translationY(0,-moveY)
				.translationX(0,-moveX)
				.duration(400)
				.start();

	}

	/**
	 * Builds an ACTION_VIEW intent for the file, with a Uri from getUri and the given mime type,
	 * and starts it from the view's context.
	 */
	private void toPlayVideo(View v, final String videoPath, final String mimeType) {
		final Context context = v.getContext();
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(getUri(context, videoPath, intent), mimeType);
		context.startActivity(intent);
	}
	
	private Uri getUri(Context context, String videoPath, Intent intent) {
		File file = new File(videoPath);
		final Uri uriForFile;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			uriForFile = FileProvider.getUriForFile(context, Setting.fileProviderAuthority, file);
		} else {
			uriForFile = Uri.fromFile(file);
		}
		return uriForFile;
	}

	@Override
	public int getItemCount() {
        return messageList.size();
	}

	public class PhotosViewHolder extends RecyclerView.ViewHolder{
		PhotoView ivPhoto;
		ImageView ivPlay;
		TextView tv_photoCount;
		/**
		 * Container that fades out together with the counter when an image animates back to its
		 * thumbnail.
		 */
		View rlTitle;

		PhotosViewHolder(View itemView) {
			super(itemView);
			ivPhoto = itemView.findViewById(R.id.iv_picture);
			ivPlay = itemView.findViewById(R.id.iv_play);
			tv_photoCount = itemView.findViewById(R.id.tv_title);
			rlTitle = itemView.findViewById(R.id.container);
		}
	}

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        MyVideoPlayer videoPlayer;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            videoPlayer = itemView.findViewById(R.id.video_player);

        }
    }

	public void setFromInfo(Info info){
		this.fromInfo = info;
        // Resetting the flag lets the next image bind play the entry animation from this geometry.
        fromInfoUsed = false;
	}

    public interface OnClickListener {
        /**
         * Returns the on-screen geometry of the thumbnail for pos, or null if it cannot be found.
         * The adapter then logs the failure and skips the exit animation.
         */
        Info onGetImageRectInfo(int pos);
    }
}
