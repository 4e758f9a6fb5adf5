/*
 * Binds a list of PublishModel entries to rows that show a review status, HTML content, an
 * optional picture and a time. getView reuses rows through a ViewHolder kept in each row's tag and
 * picks the status icon from the status code. It sizes the picture to the row's content width,
 * scaled by the model's aspect ratio, and loads it through DataManager for gifs or ImageLoader for
 * other types. Each bound picture carries its model and position as view tags, which onClick reads
 * back to open non-gif images full screen.
 */
package com.veltavo.lol.doubi.module.homepage.my;

import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.ui.zoomable.ShowDoubiImageActivity;
import com.veltavo.lol.doubi.module.data.DataManager;
import com.veltavo.lol.doubi.module.homepage.bean.PublishModel;
import com.veltavo.lol.doubi.util.image.ImageLoader;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class PublishAdapter extends BaseAdapter implements View.OnClickListener {

	private PublishActivity activity;

	private List<PublishModel> models;
	private ImageLoader imageLoader;
	private DataManager dataManager;
	private LayoutInflater inflater;
	/**
	 * Recomputed on every getView call from the current model's aspect ratio, so it holds only the
	 * value for the row bound last.
	 */
	private int cellWidth;
	private int cellHeight;

	public PublishAdapter(PublishActivity activity,
			List<PublishModel> publishModels, int screenWidth,
			ImageLoader imageLoader, DataManager dataManager) {
		this.activity = activity;
		this.models = publishModels;
		this.imageLoader = imageLoader;
		this.dataManager = dataManager;
		this.inflater = LayoutInflater.from(activity);
		Resources res = activity.getResources();
		// Content width of a row is the screen width minus the left and right list margins, e.g.
		// 720 - 20 - 20 = 680 pixels.
		this.cellWidth = screenWidth
				- res.getDimensionPixelSize(R.dimen.list_item_left)
				- res.getDimensionPixelSize(R.dimen.list_item_right);
	}

	/**
	 * Only non-gif types open the viewer, which gets the image URL under the "image" extra; gif
	 * pictures and models without a type do nothing on tap.
	 */
	private void openImage(ImageView userPic, PublishModel model,
			String position) {
		if (isNotEmpty(model.getImgtype()) && userPic != null) {
			if (!model.getImgtype().equals("gif")) {
				Intent intent = new Intent();
				intent.putExtra("image", model.getImgurl());
				intent.setClass(activity, ShowDoubiImageActivity.class);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Returns false for null and for the empty string, so both count as absent.
	 */
	private boolean isNotEmpty(String str) {
		return str != null && !str.equals("");
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and cached only for a new row; a recycled row takes its holder
		// from the tag, so the click listener is attached once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.publish_fragment_item, null);

			holder.statusView = (ImageView) convertView.findViewById(R.id.status);
			holder.notPassView=(TextView)convertView.findViewById(R.id.notPass);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.content);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.signView = (ImageView) convertView.findViewById(R.id.signPic);
			holder.userImageView = (GifImageView) convertView
					.findViewById(R.id.userPic);
			holder.userImageView.setOnClickListener(this);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PublishModel publishModel = models.get(position);
		if (publishModel != null) {
			
			// Status "0" shows the passed icon and "-1" the checking icon, both with the not-pass
			// text hidden; "-2" shows the not-passed icon and makes that text visible.
			String status=publishModel.getStatus();
			if(status!=null){
				if(status.equals("0")){
					holder.statusView.setBackgroundResource(R.drawable.passed);
					holder.notPassView.setVisibility(View.GONE);
				}else if(status.equals("-1")){
					holder.statusView.setBackgroundResource(R.drawable.checking);
					holder.notPassView.setVisibility(View.GONE);
				}else if(status.equals("-2")){
					holder.statusView.setBackgroundResource(R.drawable.not_pass);
					holder.notPassView.setVisibility(View.VISIBLE);
				}
			}
			
			if (isNotEmpty(publishModel.getContent())) {
				holder.contentView.setVisibility(View.VISIBLE);
				holder.contentView.setText(Html.fromHtml(publishModel
						.getContent()));
			} else {
				holder.contentView.setVisibility(View.GONE);
			}

			// The height-to-width ratio stays 0 when either size is missing or the width is 0,
			// which gives a picture height of 0.
			float itemHeightRatio = 0;
			if (publishModel.getWidth() != null
					&& publishModel.getHeight() != null
					&& publishModel.getWidth().intValue() != 0) {
				itemHeightRatio = ((float) publishModel.getHeight())
						/ publishModel.getWidth();
			}

			// Example: a 400x300 image gives a ratio of 0.75, so with a cell width of 680 the
			// height is 510.
			cellHeight = ((int) (cellWidth * 1.0f * (double) itemHeightRatio));

			if (isNotEmpty(publishModel.getImgtype())) {
				// onClick reads back the tags set here, because the single listener on a recycled
				// view has no other link to the model bound to it.
				holder.userImageView.setTag(R.id.url, publishModel.getImgurl());
				if (publishModel.getImgtype().equals("gif")) {
					if (isNotEmpty(publishModel.getImgurl())) {
						holder.userImageView.setVisibility(View.VISIBLE);
						holder.signView.setVisibility(View.VISIBLE);
						holder.signView.setBackgroundResource(R.drawable.dongtu);
						holder.userImageView
								.setLayoutParams(new FrameLayout.LayoutParams(
										cellWidth, cellHeight));
						// Gifs load through DataManager and show the animated-image sign; other
						// types, handled below, load through ImageLoader with no sign.
						dataManager.setLoadingImage(R.drawable.main_back);
						dataManager.loadImage(publishModel.getImgurl(),
								holder.userImageView, cellWidth, cellHeight);

						holder.userImageView.setTag(R.id.image_position, ""
								+ position);

						holder.userImageView.setTag(R.id.image_item,
								publishModel);
					} else {
						holder.userImageView.setVisibility(View.GONE);
						holder.signView.setVisibility(View.GONE);
					}
				} else {
					if (isNotEmpty(publishModel.getImgurl())) {
						holder.userImageView.setVisibility(View.VISIBLE);
						holder.signView.setVisibility(View.GONE);
						holder.userImageView
								.setLayoutParams(new FrameLayout.LayoutParams(
										cellWidth, cellHeight));
						imageLoader.setLoadingImage(R.drawable.main_back);
						imageLoader.setFailureImage(R.drawable.main_back);

						// When a first-frame URL is present, it is loaded instead of the full
						// image URL as the still preview.
						if (isNotEmpty(publishModel.getFirstframe())) {
							imageLoader.loadImage(publishModel.getFirstframe(),
									holder.userImageView, cellWidth, cellHeight);
						} else {
							imageLoader.loadImage(publishModel.getImgurl(),
									holder.userImageView, cellWidth, cellHeight);
						}
						holder.userImageView.setTag(R.id.image_position, ""
								+ position);

						holder.userImageView.setTag(R.id.image_item,
								publishModel);
					} else {
						holder.userImageView.setVisibility(View.GONE);
						holder.signView.setVisibility(View.GONE);
					}
				}

			} else {
				holder.userImageView.setVisibility(View.GONE);
				holder.signView.setVisibility(View.GONE);
			}
			if(publishModel.getTime()!=null){
				holder.timeView.setText(publishModel.getTime());
			}
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so that binding does not repeat findViewById lookups.
	 */
	static class ViewHolder {
		ImageView statusView;// 状态
		TextView notPassView;
		TextView contentView;// 内容
		ImageView signView;// 标志（gif/非gif）
		GifImageView userImageView;// 图片
		TextView timeView;// 时间
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userPic: {// 点击查看图片

			// getView set both tags for the row currently bound to this view; the position is
			// stored as a string.
			final PublishModel item = (PublishModel) v
					.getTag(R.id.image_item);
			final String position = (String) v
					.getTag(R.id.image_position);

			if(item!=null){
				System.out.println("image_position:"+position);
				openImage((ImageView) v, item, position);
			}
			break;
		}

		}
	}

}
