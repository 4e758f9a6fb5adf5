/*
 * Turns a list of child replies into rows showing the author's avatar, the author's name, the
 * parent's name, the time and the message text. Each row's avatar layout carries its DuoshuoChild
 * as a tag, and this adapter is that layout's click listener. A tap, allowed only while
 * DoubiDetailsActivity.commentEnabled is true, toggles the soft keyboard and focuses the
 * activity's comment box. It also writes the reply's post and thread ids into the activity's
 * static fields, which the next post reads. The activity passed in must be a DoubiDetailsActivity,
 * and its static inputMethodManager must already be set.
 */
package com.veltavo.lol.doubi.module.details.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidplus.util.LayoutUtil;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.module.details.bean.DuoshuoChild;
import com.veltavo.lol.doubi.util.image.BitmapUtils;
import com.veltavo.lol.doubi.util.image.ImageLoader;

import java.util.List;

/**
 * Builds the rows for child replies. Tapping a reply's row makes that reply the target of the
 * next post.
 */
public class CommentAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Cast to DoubiDetailsActivity in setReplyTarget, so any other Activity type fails there.
	 */
	private Activity activity;
	private List<DuoshuoChild> items;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	/**
	 * Avatars are sized from this as a square of itemWidth/8 pixels, so a width of 720 gives
	 * 90x90.
	 */
	private int itemWidth;
	public CommentAdapter(Activity activity, ImageLoader imageLoader, List<DuoshuoChild> items, int itemWidth) {
		this.activity = activity;
		this.imageLoader = imageLoader;
		this.items = items;
		this.inflater = LayoutInflater.from(activity);
		this.itemWidth = itemWidth;
	}

	/**
	 * Sets the hint only when the author name is non-empty, so an empty name leaves whatever hint
	 * was there before.
	 */
	private void setReplyTarget(String replyPostId, String replyThreadId, String authorName) {
		// toggleSoftInput flips the keyboard's current state rather than always showing it.
		DoubiDetailsActivity.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		((DoubiDetailsActivity)activity).getCommentInput().setFocusableInTouchMode(true);
		((DoubiDetailsActivity)activity).getCommentInput().requestFocus();
		if (authorName != null && !authorName.equals(""))
			((DoubiDetailsActivity) activity).getCommentInput().setHint("回复："+authorName);
		DoubiDetailsActivity.replyPostId = replyPostId;
		DoubiDetailsActivity.replyThreadId = replyThreadId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			holder = new ViewHolder();
			// The holder is built only for a freshly inflated row; recycled rows reuse the one
			// stored in the tag.
			convertView = inflater.inflate(R.layout.comment_list_item_item, null);
			holder.avatarLayout = (LinearLayout)convertView.findViewById(R.id.childlist);
			holder.avatarLayout.setOnClickListener(this);
			holder.avatarView = (ImageView)convertView.findViewById(R.id.childPicure);
			holder.avatarView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth/8, itemWidth/8));
			holder.nameView = (TextView)convertView.findViewById(R.id.childName);
			holder.toView = (TextView)convertView.findViewById(R.id.to);
			holder.toNameView = (TextView)convertView.findViewById(R.id.toName);
			holder.timeView = (TextView)convertView.findViewById(R.id.childDataTime);
			holder.replyView = (TextView)convertView.findViewById(R.id.childHuifu);
			holder.contentView = (TextView)convertView.findViewById(R.id.child_content);
			// Storing the holder under a key id leaves the plain tag slot free; the item itself
			// goes into the avatar layout's plain tag.
			convertView.setTag(R.id.key_viewHolder, holder);
		} else {
			holder = (ViewHolder)convertView.getTag(R.id.key_viewHolder);
		}


		DuoshuoChild item = items.get(position);
		// With an avatar URL, the loader shows a placeholder until the image arrives. Without one,
		// the bundled head image is decoded and its corners are rounded by 5dp, and this runs on
		// each bind.
		if (isNotEmpty(item.getAuthor().getAvatar_url())) {
			imageLoader.setLoadingResource(R.drawable.tou_xiang);
			imageLoader.displayImage(item.getAuthor().getAvatar_url(), holder.avatarView, 50, 50, 3);
		}else{
			Bitmap b = BitmapFactory.decodeResource(activity.getResources(),R.drawable.comment_head);
			holder.avatarView.setImageBitmap(BitmapUtils.roundCorners(b, LayoutUtil.GetPixelByDIP(activity, 5)));
		}

		// Set again on every bind because rows are recycled, so onClick always reads the item
		// currently shown rather than the one the view was first built for.
		holder.avatarLayout.setTag(item);
		holder.nameView.setText(item.getAuthor().getName());
		holder.toNameView.setText(item.getParentName());
		// Drops everything from the first '+' (the zone offset) and turns the 'T' separator into a
		// space, so yyyy-MM-ddTHH:mm:ss+08:00 displays as yyyy-MM-dd HH:mm:ss.
		String [] time = item.getCreated_at().split("\\+");
		if (time != null && time.length > 0) {
			holder.timeView.setText(time[0].replace("T", " "));
		}
		// Image tags are replaced with a text placeholder before Html.fromHtml, so the remaining
		// markup is rendered as styled text and no pictures are shown.
		String content = EmoticonReplacer.replaceImageTags(item.getMessage());
		holder.contentView.setText(Html.fromHtml(content));
		return convertView;
	}

	static class ViewHolder{
		LinearLayout avatarLayout;
		ImageView avatarView;
		TextView nameView;
		TextView toView;
		TextView toNameView;
		TextView timeView;
		TextView replyView;
		TextView contentView;

	}
	private boolean isNotEmpty(String str) {
		return str != null && !str.equals("");
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable once the list changes.
		return position;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.childlist:
				// The activity clears this flag while its layout listener sees the keyboard as
				// open, so taps made then set no reply target; a touch-down on the activity sets
				// it back.
				if (DoubiDetailsActivity.commentEnabled) {
					DuoshuoChild item = (DuoshuoChild)v.getTag();
					// A row bound before any item has no tag yet, so nothing happens for it.
					if (item != null)
						setReplyTarget(item.getPost_id(), item.getThread_id(), item.getAuthor().getName());
				}
				break;
		}
	}
}
