/*
 * Backs the list on the post details screen: row 0 is the post itself (author, HTML body, picture
 * or gif, up to three tags, vote, comment and share buttons), and each later row is one top-level
 * comment with its replies flattened under it. getView inflates or reuses a holder for the row's
 * view type, then hands the header to bindView and each comment row to bindComment with the post
 * at position minus one. The adapter is the click listener for the buttons, tags, picture and
 * comment rows, and the data each click needs travels in view tags written during binding. Votes
 * go into shared RecordModel lists, show at once by raising the local count, and are sent by a
 * background VoteTask; reply clicks write the reply target into static fields of
 * DoubiDetailsActivity. The childList field is scratch space refilled on every comment bind and
 * then copied into a fresh CommentAdapter.
 */
package com.veltavo.lol.doubi.module.details.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.util.LayoutUtil;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.common.ui.PageStateManager;
import com.veltavo.lol.doubi.common.ui.zoomable.ShowDoubiImageActivity;
import com.veltavo.lol.doubi.module.details.bean.DuoshuoChild;
import com.veltavo.lol.doubi.module.details.bean.DuoshuoParentPosts;
import com.veltavo.lol.doubi.module.homepage.api.DoubiApi;
import com.veltavo.lol.doubi.module.homepage.bean.LastestFragmentModel;
import com.veltavo.lol.doubi.module.homepage.bean.RecordModel;
import com.veltavo.lol.doubi.module.homepage.collect.CollectActivity;
import com.veltavo.lol.doubi.module.homepage.text.ClickPayload;
import com.veltavo.lol.doubi.module.homepage.text.HtmlImageGetter;
import com.veltavo.lol.doubi.module.homepage.text.LinkTouchMovement;
import com.veltavo.lol.doubi.module.homepage.text.ListTagHandler;
import com.veltavo.lol.doubi.module.homepage.ui.BitmapFrameAnimator;
import com.veltavo.lol.doubi.module.homepage.ui.DoubiLabelActivity;
import com.veltavo.lol.doubi.module.homepage.ui.HotFragment;
import com.veltavo.lol.doubi.module.homepage.ui.LastestFragment;
import com.veltavo.lol.doubi.module.homepage.ui.LastestListAdapter;
import com.veltavo.lol.doubi.module.homepage.ui.MainTabActivity;
import com.veltavo.lol.doubi.module.data.DataManager;
import com.veltavo.lol.doubi.module.setting.ShareListActivity;
import com.veltavo.lol.doubi.util.image.BitmapUtils;
import com.veltavo.lol.doubi.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class DoubiDetailsAdapter extends BaseAdapter implements
		View.OnClickListener {
    /**
     * View type ids must run from 0 to getViewTypeCount() - 1, so these two values go with the 2
     * returned there.
     */
    final int TYPE_HEADER = 0;
    final int TYPE_COMMENT = 1;
    private LayoutInflater inflater;
    private LastestFragmentModel model;
    /**
     * Recomputed from the post's picture ratio on every header bind and then used as the picture
     * height.
     */
    private int imageHeight;
    private ImageLoader imageLoader;
    /**
     * Only read: it is stopped before a non-gif picture loads, when it is non-null.
     */
    private BitmapFrameAnimator frameAnimator;
    private DataManager dataManager;
    private HtmlImageGetter imageGetter;// 正文中的图片加载
    private Activity activity;
    private int screenWidth;// 屏幕宽
    /**
     * Width given to fixLayout in the header.
     */
    private int halfWidth = 0;
    /**
     * Top-level comments; row i + 1 of the list shows element i.
     */
    private List<DuoshuoParentPosts> parentPosts;
    private PageStateManager emptyView;
    /**
     * Scratch list shared by all comment rows: bindComment and the "more" click clear and refill
     * it, and setupChildList copies it, so a later refill does not change a list already shown.
     */
    private List<DuoshuoChild> childList = new ArrayList<DuoshuoChild>();
    /**
     * Shown in the header's comment counter and in the "new comments" divider above the first
     * comment.
     */
    public int commentCount;
    private int tagSpacing = 0;// 标签的间距
    private int contentWidth;// 正文的宽度，仅仅包含除了左右外边距,不包含左pading和右pading
    /**
     * Width of the empty-comments picture: the screen width less two image margins.
     */
    private int noCommentWidth;// 没有评论
	private int maxHeight;
    private String lastText = null;
    private ListTagHandler tagHandler;// 标签处理
    private ImageView imageView = null;
    private boolean flagEnabled = false;
    /**
     * Passed on to the details and label screens opened from this list.
     */
    private boolean fromHome;
    private List<String> tagList;
    /**
     * Positions of comment rows whose "more" button was clicked; those rows show every reply on
     * later binds.
     */
    private List<Integer> expandedPositions;
	/**
	 * Names the screen the post came from; vote() uses it to choose which screen's record list
	 * also gets the new vote.
	 */
	private String sourceTag;
	
	/**
	 * width is taken as the screen width, and every size below is derived from it. Example: width
	 * 1080 with left and right margins of 30 each gives contentWidth 1020, and halfWidth is 540.
	 */
	public DoubiDetailsAdapter(Activity activity, ImageLoader imageLoader, DataManager dataManager, PageStateManager emptyView, LastestFragmentModel model, List<DuoshuoParentPosts> parentPosts,int width,String sourceTag,boolean isCommentEnable,int commentCount,boolean fromHome) {
		this.activity = activity;
		this.imageLoader = imageLoader;
		this.emptyView = emptyView;
		this.parentPosts = parentPosts;
		this.dataManager = dataManager;
		inflater = LayoutInflater.from(activity);
		screenWidth = width;
        halfWidth = screenWidth / 2;
		this.model = model;
		this.commentCount = commentCount;
        tagHandler = new ListTagHandler();
        this.fromHome = fromHome;
        tagList = new ArrayList<String>();
        expandedPositions = new ArrayList<Integer>();
		this.sourceTag = sourceTag;
		maxHeight = activity.getResources().getDimensionPixelSize(R.dimen.maxheight);
		tagSpacing = activity.getResources().getDimensionPixelSize(R.dimen.tagSpace);
		int left = activity.getResources().getDimensionPixelSize(R.dimen.list_item_left);
		int right = activity.getResources().getDimensionPixelSize(R.dimen.list_item_right);
		contentWidth = screenWidth - left - right;
		int margin = activity.getResources().getDimensionPixelSize(R.dimen.image_margin) * 2;
		noCommentWidth = screenWidth - margin;
		
	}

	@Override
	public int getCount() {
		// One extra row for the header, so an empty comment list still yields a count of 1: the
		// header alone, with its no-comment panel shown.
		return parentPosts.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return parentPosts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header; every other position is a comment row.
		return position == 0 ? TYPE_HEADER : TYPE_COMMENT;
	}

	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		DoubiViewHolder holder1 = null;
		CommentViewHolder holder = null;
		// A new row is inflated for its type, and its holder is stored under a key of its own, so
		// a recycled row can be read back by type below.
		if(convertView == null) {
			switch(type) {
				case TYPE_HEADER:
					holder1 = new DoubiViewHolder();
					convertView = inflater.inflate(R.layout.doubi_details, parent,false);
					holder1.headPic = (ImageView) convertView.findViewById(R.id.headPic);
					// The avatar is a square one seventh of the screen wide: 1080 gives 154 by
					// 154.
					holder1.headPic.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 7, screenWidth / 7));
					holder1.writerName = (TextView) convertView.findViewById(R.id.writeName);
					holder1.contentText = (TextView) convertView.findViewById(R.id.doubiContent);
					holder1.dateTime = (TextView) convertView.findViewById(R.id.datatime);
					holder1.goodText = (TextView) convertView.findViewById(R.id.lu);
					holder1.goodCount = (TextView) convertView.findViewById(R.id.dingNumber);
					holder1.badText = (TextView) convertView.findViewById(R.id.cai);
					holder1.badCount = (TextView) convertView.findViewById(R.id.caiNumber);
					holder1.commentCountText = (TextView) convertView.findViewById(R.id.tucaoNumber);
					holder1.firstTag1 = (TextView) convertView.findViewById(R.id.firstDText1);
					// Each tag view sends its click to onClick, which reads the tag text from the
					// view's plain tag.
					holder1.firstTag1.setOnClickListener(this);
					holder1.firstTag2 = (TextView) convertView.findViewById(R.id.firstDText2);
					holder1.firstTag2.setOnClickListener(this);
					holder1.firstTag3 = (TextView) convertView.findViewById(R.id.firstDText3);
					holder1.firstTag3.setOnClickListener(this);
					holder1.secondTag1 = (TextView) convertView.findViewById(R.id.secondDText1);
					holder1.secondTag1.setOnClickListener(this);
					holder1.secondTag2 = (TextView) convertView.findViewById(R.id.secondDText2);
					holder1.secondTag2.setOnClickListener(this);
					holder1.thirdTag1 = (TextView) convertView.findViewById(R.id.thirdDText1);
					holder1.thirdTag1.setOnClickListener(this);
					holder1.tagIcon = (ImageView)convertView.findViewById(R.id.bijian);
					holder1.signPicture = (ImageView) convertView.findViewById(R.id.signPicture);
					holder1.userPicture = (GifImageView) convertView.findViewById(R.id.userPicture);
					holder1.userPicture.setOnClickListener(this);
					holder1.fixLayout = (LinearLayout) convertView.findViewById(R.id.fixLayout);
					// The fixed layout takes half the screen width with its height wrapping the
					// content.
					holder1.fixLayout.setLayoutParams(new LinearLayout.LayoutParams(halfWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
					holder1.childLayout1 = (LinearLayout) convertView.findViewById(R.id.childLayout1);
					holder1.childLayout2 = (LinearLayout) convertView.findViewById(R.id.childLayout2);
					holder1.childLayout3 = (LinearLayout) convertView.findViewById(R.id.childLayout3);
					holder1.goodLayout = (RelativeLayout) convertView.findViewById(R.id.doubicontent1);
					holder1.badLayout = (RelativeLayout) convertView.findViewById(R.id.doubicontent2);
					holder1.thirdLayout = (RelativeLayout) convertView.findViewById(R.id.doubicontent3);
					holder1.shareLayout = (RelativeLayout) convertView.findViewById(R.id.doubicontent4);
					holder1.noComment = (LinearLayout) convertView.findViewById(R.id.no_comment);
					holder1.noCommentBack = (ImageView) convertView.findViewById(R.id.no_comment_back);
					// The empty-comments picture keeps a 50:47 ratio: a width of 1000 gives a
					// height of 940.
					holder1.noCommentBack.setLayoutParams(new LinearLayout.LayoutParams(noCommentWidth, noCommentWidth * 47 / 50));
					holder1.goodLayout.setOnClickListener(this);
					holder1.badLayout.setOnClickListener(this);
					holder1.thirdLayout.setOnClickListener(this);
					// Set once at inflate time; onClick only checks that this tag is non-null
					// before opening a reply to the post.
					holder1.thirdLayout.setTag(model);
					holder1.shareLayout.setOnClickListener(this);
					convertView.setTag(R.id.key_viewHolder1, holder1);
					break;
				case TYPE_COMMENT:
					holder = new CommentViewHolder();
					convertView = inflater.inflate(R.layout.comment_list_item, parent, false);
					holder.newLayout = (LinearLayout) convertView.findViewById(R.id.newLayout);
					holder.clickLayout = (LinearLayout) convertView.findViewById(R.id.clickLayout);
					holder.clickLayout.setOnClickListener(this);
					holder.newCommentCount = (TextView) convertView.findViewById(R.id.newComment);
					holder.avatar = (ImageView) convertView.findViewById(R.id.customerPicure);
					holder.avatar.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 7, screenWidth / 7));
					holder.authorName = (TextView) convertView.findViewById(R.id.customerName);
					holder.postTime = (TextView) convertView.findViewById(R.id.customerDataTime);
					holder.replyButton = (TextView) convertView.findViewById(R.id.huifu);
					holder.replyButton.setOnClickListener(this);
					holder.content = (TextView) convertView.findViewById(R.id.doubi_content);
					holder.childContainer = (RelativeLayout) convertView.findViewById(R.id.listLayout);
					holder.childListView = (ListView) convertView.findViewById(R.id.listView);
					holder.moreButton = (LinearLayout) convertView.findViewById(R.id.lookMore);
					holder.moreButton.setOnClickListener(this);
					convertView.setTag(R.id.key_viewHolder2, holder);
					break;
				default:
					break;
			}
		} else {
			switch(type) {
				case TYPE_HEADER:
					// The ListView hands back a recycled row of the same view type, so the
					// matching key always finds the holder stored when that row was inflated.
					holder1 = (DoubiViewHolder) convertView.getTag(R.id.key_viewHolder1);
					break;
				case TYPE_COMMENT:
					holder = (CommentViewHolder) convertView.getTag(R.id.key_viewHolder2);
					break;
				default:
					break;
			}
		}
		
		switch(type) {
			case TYPE_HEADER:
				// The header always binds the adapter's own model, whatever position it scrolls
				// to.
				bindView(convertView, model, holder1, position, -1);
				break;
			case TYPE_COMMENT:
				// Guards the position - 1 lookup; when there are no comments, getCount is 1 and no
				// comment row is asked for anyway.
				if(parentPosts != null && parentPosts.size() > 0) {
					bindComment(parentPosts.get(position - 1), holder, position);
				}
				break;
			default:
				break;
		}
		
		
		return convertView;
	}
	
	private void bindView(final View view, final LastestFragmentModel model,
			DoubiViewHolder holder1, final int position, int index) {
		if (model != null) {
			
			// The "no comment" panel shows only when the comment list is null or empty.
			if(parentPosts != null && parentPosts.size() > 0) {
				holder1.noComment.setVisibility(View.GONE);
			} else {
				holder1.noComment.setVisibility(View.VISIBLE);
			}
			//设置图片显示
			float gridW = 0f;
			float gridH = 0;
			float scale = 0;
			// Height over width of the post's picture, left at 0 when either size is missing or
			// the width is 0, so that no division by zero happens.
			if (model.getWidth() != null && model.getHeight() != null
					&& model.getWidth() != 0) {
				gridW = model.getWidth();
				gridH = model.getHeight();
				scale = gridH / gridW;
			}
			// Picture height scaled to the content width: a 400 by 300 picture with contentWidth
			// 1020 gives 0.75 × 1020 = 765; a post without sizes gives 0.
			imageHeight = (int) ((double) scale * (1.0f * contentWidth));
			// 设置作者名
			holder1.writerName.setText(model.getWriter());
			// 设置文本
			if (this.isNotEmpty(model.getBody2())) {
				//设置内容文字
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.comment_head);
				// With a body2 the header shows the fixed comment_head drawable with rounded
				// corners, not the author's avatar.
				holder1.headPic.setImageBitmap(BitmapUtils.toRoundBitmap(activity, bitmap, 3));
				holder1.contentText.setVisibility(View.VISIBLE);
				// A new image getter is made on every bind, tied to this TextView, so inline
				// pictures load into the current text.
				imageGetter = new HtmlImageGetter(this.activity,
						holder1.contentText, screenWidth);
				holder1.contentText.setText(Html.fromHtml(
						model.getBody2(), imageGetter, tagHandler));
				
				// A new handler per bind receives the touch results of LinkTouchMovement: what 200
				// carries the spans touched, and what 100 opens a details screen for the same
				// model.
				Handler clickHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 200) {
							ClickPayload payload = (ClickPayload) msg.obj;
							Object[] objs = (Object[]) payload.getPayload();

							// Only ImageSpans act; each one opens the full-screen viewer with the
							// span's source as the "image" extra.
							for (Object obj : objs) {
								if (obj instanceof ImageSpan) {
									// 点击图片事件
									ImageSpan imgSpan = (ImageSpan) obj;
									Intent intent = new Intent();
									intent.putExtra("image", imgSpan.getSource());
									intent.setClass(activity,
									ShowDoubiImageActivity.class);
									activity.startActivity(intent);
								}
							}
						} else if (msg.what == 100) {
							// 跳转到详细界面
							Intent intent = DoubiDetailsActivity.createIntent(
									activity, model, "LastestFragment",fromHome);
							// The touched view is handed to MainTabActivity before the details
							// screen starts for a result with request code 1.
							MainTabActivity.setView(view);
							intent.putExtra("isLastest", 1);
							activity.startActivityForResult(intent, 1);
						}
					}
				};
				// Touches on the body are sent to clickHandler, with ImageSpan as the span type to
				// look for.
				holder1.contentText.setMovementMethod(LinkTouchMovement
				.getInstance(clickHandler, ImageSpan.class));
			} else if (isNotEmpty(model.getBody())) {
				// The plain body has no image getter or tag handler, so inline pictures and custom
				// tags are not rendered; the avatar is loaded round here.
				imageLoader.setDefaultImage(R.drawable.tou_xiang);
				imageLoader.loadRoundImage(model.getAvatar(),holder1.headPic,screenWidth / 7,
						screenWidth / 7, 3);
				holder1.contentText.setVisibility(View.VISIBLE);
				holder1.contentText.setText(Html.fromHtml(model.getBody()));
			} else {
				// With neither body, the text view is hidden but the avatar still loads.
				imageLoader.setDefaultImage(R.drawable.tou_xiang);
				imageLoader.loadRoundImage(model.getAvatar(),holder1.headPic,screenWidth / 7,
						screenWidth / 7, 3);
				holder1.contentText.setVisibility(View.GONE);
			}
			// A missing picture type hides the picture and its badge.
			if(isNotEmpty(model.getImgtpye())) {
				if (model.getImgtpye().equals("gif")) {
					// A gif is shown only when it has a first frame. It loads bigpic through
					// dataManager, not imageLoader.
					if(this.isNotEmpty(model.getFirstframe())) {
						holder1.userPicture.setVisibility(View.VISIBLE);
						holder1.signPicture.setVisibility(View.VISIBLE);
						holder1.signPicture.setBackgroundResource(R.drawable.dongtu);
						// The gif is sized contentWidth by imageHeight, so a post without picture
						// sizes gets a height of 0.
						holder1.userPicture.setLayoutParams(new FrameLayout.LayoutParams(contentWidth, imageHeight));
						dataManager.setDefaultImage(R.drawable.main_back);
						dataManager.loadImage(model.getBigpic(), holder1.userPicture, contentWidth, imageHeight);
						// Position and model are stored for the picture click; the position is
						// kept as a String.
						holder1.userPicture.setTag(R.id.image_position, "" + position);
						holder1.userPicture.setTag(R.id.image_item, model);
					} else {
						holder1.userPicture.setVisibility(View.GONE);
						holder1.signPicture.setVisibility(View.GONE);
						// A gif without a first frame is hidden.
						holder1.userPicture.setTag(null);
					}
				} else {
					if(isNotEmpty(model.getBigpic())) {
						holder1.userPicture.setVisibility(View.VISIBLE);
						holder1.signPicture.setVisibility(View.GONE);
						if(frameAnimator != null) {
							frameAnimator.stop();
						}
						// Same size as the gif branch: contentWidth by imageHeight.
						holder1.userPicture.setLayoutParams(new FrameLayout.LayoutParams(contentWidth, imageHeight));
						imageLoader.setDefaultImage(R.drawable.main_back);
						// 显示图片
						if (isNotEmpty(model.getFirstframe())) {
							// The first frame is preferred as the still image when present;
							// otherwise bigpic is loaded.
							imageLoader.loadImage(model.getFirstframe(), holder1.userPicture, contentWidth, imageHeight);
						} else {
							imageLoader.loadImage(model.getBigpic(), holder1.userPicture, contentWidth, imageHeight);
						}
						holder1.userPicture.setTag(R.id.image_position, "" + position);
						holder1.userPicture.setTag(R.id.image_item, model);
					} else {
						holder1.userPicture.setVisibility(View.GONE);
						holder1.signPicture.setVisibility(View.GONE);
						holder1.userPicture.setTag(null);
					}
				}
			} else {
				holder1.userPicture.setVisibility(View.GONE);
				holder1.signPicture.setVisibility(View.GONE);
				holder1.userPicture.setTag(null);
			}

			// 添加标签
			String tag = model.getTag();
			// The six tag views are hidden first because the row may be recycled; bindTags then
			// shows only the ones it fills.
			hideTextViews(holder1.firstTag1, holder1.firstTag2,
					holder1.firstTag3, holder1.secondTag1, holder1.secondTag2,
					holder1.thirdTag1);
			if (isNotEmpty(tag)) {
				// split drops trailing empty parts, so a tag string of just "," yields no tags and
				// the tag icon is hidden.
				String[] tags = tag.split(",");
				if (tags != null && tags.length > 0) {
					holder1.tagIcon.setVisibility(View.VISIBLE);
					bindTags(tags, index, holder1.childLayout1,
							holder1.childLayout2, holder1.childLayout3,
							holder1.firstTag1, holder1.firstTag2,
							holder1.firstTag3, holder1.secondTag1,
							holder1.secondTag2, holder1.thirdTag1);
				} else {
					holder1.tagIcon.setVisibility(View.GONE);
				}
			} else {
				holder1.tagIcon.setVisibility(View.GONE);
			}

			// 更新时间
			if (isNotEmpty(model.getDatetime())) {
				// An empty datetime leaves whatever text the view already had.
				holder1.dateTime.setText(model.getDatetime());
			}
			// 顶 踩和评论数目
			if (model.getGood() != null && model.getGood() >= 0) {
				// Counts show in parentheses, for example 12 becomes "(12)"; a null or negative
				// count leaves the view and its vote tags unset.
				String text = "(" + model.getGood() + ")";
				holder1.goodCount.setText(text);
				restoreVoteState(holder1, LastestListAdapter.getRecordModels(),
						model.getId(), 1);
				// vote() reads these four tags through the keys onClick passes for the up button:
				// the other button, the label, the count and the model.
				holder1.goodLayout.setTag(R.id.doubi_back2, holder1.badLayout);
				holder1.goodLayout.setTag(R.id.lu, holder1.goodText);
				holder1.goodLayout.setTag(R.id.first_text, holder1.goodCount);
				holder1.goodLayout.setTag(R.id.first, model);
			}
			if (model.getBad() != null && model.getBad() >= 0) {
				String text = "(" + model.getBad() + ")";
				holder1.badCount.setText(text);
				restoreVoteState(holder1, LastestListAdapter.getRecordModels(),
						model.getId(), 2);
				// Mirror of the up button's tags, read by vote() through the down button's keys.
				holder1.badLayout.setTag(R.id.doubi_back1, holder1.goodLayout);
				holder1.badLayout.setTag(R.id.cai, holder1.badText);
				holder1.badLayout.setTag(R.id.second_text, holder1.badCount);
				holder1.badLayout.setTag(R.id.second, model);
			}

			// When the model has a non-negative comment count, the adapter's commentCount is shown
			// in its place; otherwise "(0)".
			if(model.getComments() != null && model.getComments() >= 0) {
				String commentNum = "(" + commentCount + ")";
				holder1.commentCountText.setText(commentNum);
			} else {
				holder1.commentCountText.setText("(0)");
			}
			holder1.shareLayout.setTag(model);
		}
	}

	/**
	 * 显示全图
	 */
	private void showFullImage(ImageView image, LastestFragmentModel model,
			String position) {
		// A gif, or a post with no picture type, opens nothing; any other picture opens bigpic in
		// the full-screen viewer.
		if(isNotEmpty(model.getImgtpye())) {
			if(image != null && !model.getImgtpye().equals("gif")) {
				Intent intent = new Intent();
				intent.putExtra("image", model.getBigpic());
				intent.setClass(activity, ShowDoubiImageActivity.class);
				activity.startActivity(intent);
			}
		}
	}
	
	/**
	 * Gives the row's list view, which may be a reused one, a new CommentAdapter over a copy of
	 * childList, so that each comment row lists its own replies.
	 */
	private void setupChildList(ListView listView) {
		listView.setAdapter(new CommentAdapter(activity, imageLoader, new ArrayList<DuoshuoChild>(childList), screenWidth));
	}

	
	
	
	
	
	
	/**
	 * 绑定数据
	 */
	private void bindComment(DuoshuoParentPosts posts,CommentViewHolder holder, int position) {
		//绑定新的评论数
		if(position == 1) {
			// The divider with the comment total appears only above the first comment row,
			// position 1.
			holder.newLayout.setVisibility(View.VISIBLE);
			holder.newCommentCount.setText("(" + commentCount + "条)");
		} else {
			holder.newLayout.setVisibility(View.GONE);
		}
		//绑定头图
		if(null == posts.getAuthor().getAvatar_url() || posts.getAuthor().getAvatar_url().equals("")) {
			// A missing or empty avatar URL falls back to the local comment_head drawable with 5
			// dip rounded corners.
			Bitmap bitmap1 = BitmapFactory.decodeResource(activity.getResources(),R.drawable.comment_head);
			holder.avatar.setImageBitmap(BitmapUtils.toRoundCorner(bitmap1,LayoutUtil.GetPixelByDIP(activity, 5)));
		} else {
			imageLoader.setDefaultImage(R.drawable.tou_xiang);
			imageLoader.loadRoundImage(posts.getAuthor().getAvatar_url(),holder.avatar,screenWidth / 7,screenWidth / 7, 3);
		}
		//绑定数据
		holder.clickLayout.setTag(posts);
		// The clicked row and its reply link both read this post to set the reply target.
		holder.replyButton.setTag(posts);
		holder.authorName.setText(posts.getAuthor().getName());//设置作者的名字
		// Keeps the text before the first '+' and turns 'T' into a space, so an ISO-8601 time with
		// a zone offset shows as date, space, time; with no '+' the whole string is kept.
		String times[] = posts.getCreated_at().split("\\+");
		if(times != null && times.length > 0) {
			String time = times[0];
			holder.postTime.setText(time.replace("T", " "));//设置发布时间
		}
		String text = posts.getMessage();
		// Emoticon image tags are rewritten before the HTML is parsed.
		text = EmoticonReplacer.replaceImageTags(text);
        holder.content.setText(Html.fromHtml(text)); //设置评论的内容
        // Replies at every depth are gathered in depth-first order, with each reply labelled with
        // the name of the author it answers.
        List<DuoshuoChild> result = new ArrayList<DuoshuoChild>();
        List<DuoshuoChild> children = posts.getChildren();
        result.clear();
        if(children != null && children.size() > 0) {
            for(int i = 0; i < children.size(); i++) {
                DuoshuoChild child = children.get(i);
                // Direct replies answer the top-level post's author.
                child.setParentName(posts.getAuthor().getName());
                result.add(children.get(i));
                collectChildren(result,child);
            }
        }
		if(result != null && result.size() > 0) {
			holder.childContainer.setVisibility(View.VISIBLE);
			// childList is emptied before either branch fills it, so no replies from an earlier
			// row remain.
			childList.clear();
            // One to three replies are all shown with no "more" button; at four or more only the
            // first three show until the row is expanded.
            if (result.size() < 4) {
                childList.addAll(result);
                setupChildList(holder.childListView);
                // Sized after the adapter is set, so the measurement covers the
                // current childList.
                ListViewHeightUtil.setListHeightToContent(holder.childListView);
                holder.moreButton.setVisibility(View.GONE);
            } else {
                // A row expanded earlier keeps all its replies on later binds.
                if (containsPosition(position, expandedPositions)) {
                    holder.moreButton.setVisibility(View.GONE);
                    childList.clear();
                    childList.addAll(result);
                    setupChildList(holder.childListView);
                    ListViewHeightUtil.setListHeightToContent(holder.childListView);
                } else {
                    // result has at least four entries here, so the first three always exist.
                    for (int i = 0; i < 3; i++) {
                        childList.add(result.get(i));
                    }
                    setupChildList(holder.childListView);
                    ListViewHeightUtil.setListHeightToContent(holder.childListView);
                    holder.moreButton.setVisibility(View.VISIBLE);
                    // The "more" click reads the list view, the full reply list and the row
                    // position from these tags.
                    holder.moreButton.setTag(R.id.child_listView, holder.childListView);
                    holder.moreButton.setTag(R.id.child_list1, result);
                    holder.moreButton.setTag(R.id.child_position,Integer.valueOf(position));
                }
            }
		} else {
			// No replies hides the reply area.
			holder.childContainer.setVisibility(View.GONE);
		}

	}

	/**
	 *回复操作
	 */
	private void setReplyTarget(String postId, String threadId,String name) {
		//打开键盘
		DoubiDetailsActivity.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		((DoubiDetailsActivity)activity).getCommentInput().setFocusableInTouchMode(true);
		((DoubiDetailsActivity)activity).getCommentInput().requestFocus();
		// Only a non-empty name changes the hint; a call with null leaves the old hint.
		if(isNotEmpty(name))
			((DoubiDetailsActivity)activity).getCommentInput().setHint("回复：" + name);
		// The reply target is held in static fields; null ids mean a reply to the post itself.
		DoubiDetailsActivity.replyPostId = postId;
		DoubiDetailsActivity.replyThreadId = threadId;
	}

    /**
     * 上面并没有遍历二级以上的评论，这里就遍历
     */

    private void collectChildren(List<DuoshuoChild> result,DuoshuoChild child) {
            // Walks depth first and adds each reply right after its parent: A answered by B, B
            // answered by C, gives A, B, C.
            if(child == null) {
                return;
            }
            List<DuoshuoChild> children = child.getChildren();
            if(children != null && children.size() > 0) {
                for(DuoshuoChild reply : children) {
                    // Each reply is labelled with the name of the author it answers.
                    reply.setParentName(child.getAuthor().getName());
                    result.add(reply);
                    collectChildren(result,reply);
                }
            }
	}

	
	/**
	 * 绑定标签
	 */
	private void bindTags(String[] tags, int index, LinearLayout childLayout1,
			LinearLayout childLayout2, LinearLayout childLayout3,
			TextView firstTag1, TextView firstTag2, TextView firstTag3,
			TextView secondTag1, TextView secondTag2, TextView thirdTag1) {
		if (tags != null) {
			// Running width estimate of the tags placed so far, in pixels.
			int widthTemp = 0;
			for (int i = 0; i < tags.length; i++) {
				if (tags[i] != null && !tags[i].equals("")) {
					try {
						// The first tag always goes in the first slot of row one.
						if (i == 0) {
							int width = activity.getResources()
									.getDimensionPixelSize(R.dimen.textsize)
									* byteLength(tags[i]);
							widthTemp = widthTemp + width;
							if (widthTemp > 0) {
								childLayout1.setVisibility(View.VISIBLE);
								showText(firstTag1, tags[i]);
								firstTag1.setTag(tags[i]);
							}
						} else if (i == 1) {
							int width = activity.getResources()
									.getDimensionPixelSize(R.dimen.textsize)
									* byteLength(tags[i]) + tagSpacing;
							widthTemp = widthTemp + width;
							// The second tag goes to row two once the running width reaches half
							// the screen; otherwise it joins row one.
							if (widthTemp >= screenWidth / 2) {
								childLayout2.setVisibility(View.VISIBLE);
								showText(secondTag1, tags[i]);
								secondTag1.setTag(tags[i]);
							} else {
								showText(firstTag2, tags[i]);
								firstTag2.setTag(tags[i]);
							}
						} else if (i == 2) {
							// The third tag follows the second: on its row while that row stays
							// under half the screen, else on the row below.
							int width = activity.getResources()
									.getDimensionPixelSize(R.dimen.textsize)
									* byteLength(tags[i]) + tagSpacing;
							widthTemp = widthTemp + width;
							// secondTag1 was hidden by hideTextViews, so it is visible here only
							// if the second tag went to row two in this bind.
							if (secondTag1.getVisibility() != View.VISIBLE) {
								if (widthTemp >= screenWidth / 2) {
									childLayout2.setVisibility(View.VISIBLE);
									showText(secondTag1, tags[i]);
									secondTag1.setTag(tags[i]);
								} else {
									showText(firstTag3, tags[i]);
									firstTag3.setTag(tags[i]);
								}
							} else if (widthTemp - activity.getResources()
									.getDimensionPixelSize(R.dimen.textsize)
									* byteLength(tags[0]) >= screenWidth / 2) {
								// Taking the first tag's width away leaves row two's width.
								// Example: text size 40, spacing 10, half screen 540, tags of 8, 6
								// and 4 bytes: 320, then 570 (row two), then 740; 740 - 320 = 420
								// < 540, so the third tag joins row two.
								childLayout3.setVisibility(View.VISIBLE);
								showText(thirdTag1, tags[i]);
								thirdTag1.setTag(tags[i]);
							} else {
								showText(secondTag2, tags[i]);
								secondTag2.setTag(tags[i]);
							}
						}
					} catch (Exception e) {
						// A failure, such as the GBK charset being unavailable, skips just that
						// tag.
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 判断是否空
	 */
	private boolean isNotEmpty(String string) {
		// Null and "" are both treated as empty.
		return string != null && !string.equals("");
	}
	
	/**
	 * 获取字符的长度
	 */
	private int byteLength(String string) throws Exception {
		// GBK uses one byte for an ASCII character and two for a Chinese one, so this counts
		// roughly half-width character cells for the width estimate.
		return string.getBytes("GBK").length;
	}

    /**
     * Linear scan; each Integer is unboxed for the comparison.
     */
    private boolean containsPosition(int position, List<Integer> data) {
        for (Integer number : data) {
            if (position == number) {
                return true;
            }
        }
        return false;
    }
	/**
	 * Sends one vote off the UI thread; params are the post id and "1" for up or "2" for down.
	 */
	private class VoteTask extends PriorityAsyncTask<String, Void, Void> {
        private Context context;
		
		public VoteTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute(String... params) {
			super.onPreExecute(params);
		}
		
		@Override
		protected Void doInBackground(String... params) {
			DoubiApi api = new DoubiApi(context);
			// Fewer than two params, or any other vote code, sends nothing.
			if(params != null && params.length > 1) {
				if(params[1].equals("1")) {//digg
					api.sendDigg(params[0], AppConfig.uid, AppConfig.token);
				} else if(params[1].equals("2")) {//dislike
					api.sendDislike(params[0], AppConfig.uid, AppConfig.token);
				}
			}
			return null;
		}
		
	}    
	
	/**
	 * The keys name the tags bindView set on the clicked button: the opposite button, the label,
	 * the count and the model; index is 1 for up and 2 for down.
	 */
	public void vote(View view, int otherContainerKey, int labelKey,
			int countKey, int modelKey, List<RecordModel> recordModels, int index) {
		LastestFragmentModel model = (LastestFragmentModel) view
				.getTag(modelKey);
		// A button whose count was missing carries no tags, so there is nothing to vote on.
		if (model == null) {
			return;
		}
		// One vote per post, either way: any record with this id blocks a new vote and shows a
		// toast.
		boolean hasVote = hasVoted(model.getId(), recordModels);
		if (!hasVote) {
			RecordModel recordModel = new RecordModel();
			recordModel.setId(model.getId());
			recordModel.setIndex(index);
			// The chosen side is also left in a static field of the details activity.
			DoubiDetailsActivity.voteIndex = index;
			// The list passed in always gets the record; the source screen's list gets it too when
			// sourceTag names one of the four known screens.
			recordModels.add(recordModel);
			// 来源页面
			if (sourceTag != null && sourceTag.equals("LastestFragment")) {
				LastestFragment.getRecords().add(recordModel);
			}else if(sourceTag != null && sourceTag.equals("HotFragment")) {
				HotFragment.getRecords().add(recordModel);
			}else if(sourceTag != null && sourceTag.equals("DoubiLabelActivity")) {
				DoubiLabelActivity.getRecords().add(recordModel);
			}else if(sourceTag != null && sourceTag.equals("CollectActivity")) {
				CollectActivity.getRecords().add(recordModel);
			}
			// Both buttons lose their pressable background so the other side cannot be tried after
			// a vote.
			view.setBackgroundResource(R.drawable.normal_back);
			((RelativeLayout) view.getTag(otherContainerKey))
					.setBackgroundResource(R.drawable.normal_back);
			TextView labelView = (TextView) view.getTag(labelKey);
			TextView countView = (TextView) view.getTag(countKey);
			labelView.setTextColor(activity.getResources().getColor(
					R.color.comment_color));
			Drawable orginDrawable = null;
			// The voted side's label icon switches to its "new" drawable, with bounds set to its
			// size before use.
			if (index == 1) {
				orginDrawable = activity.getResources().getDrawable(
						R.drawable.head_new);
			} else if (index == 2) {
				orginDrawable = activity.getResources().getDrawable(
						R.drawable.head1_new);
			}
			if (orginDrawable != null) {
				orginDrawable.setBounds(0, 0,
						orginDrawable.getMinimumWidth(),
						orginDrawable.getMinimumHeight());
				labelView.setCompoundDrawables(orginDrawable, null, null,
						null);
			}
			countView.setTextColor(activity.getResources().getColor(
					R.color.number_color));
			// The shown count grows by one at once: a stored 12 becomes "(13)" and is written back
			// to the model before the request is sent.
			int number = -1;
			if (model != null) {
				if (index == 1) {
					number = model.getGood();
				} else if (index == 2) {
					number = model.getBad();
				}
			}
			if (number != -1) {
				number++;
				String text = "(" + number + ")";
				countView.setText(text);
				if (index == 1) {// 顶次数
					model.setGood(number);
				} else if (index == 2) {// 踩次数
					model.setBad(number);
				}
				// The id and side travel to VoteTask as strings.
				String [] params = new String[]{model.getId() + "", index + ""};
				new VoteTask(activity).execute(params);
			}
		}
	}

	/**
	 * Hides all six tag slots.
	 */
	public void hideTextViews(TextView tag1, TextView tag2, TextView tag3,
			TextView tag4, TextView tag5, TextView tag6) {
		tag1.setVisibility(View.GONE);
		tag2.setVisibility(View.GONE);
		tag3.setVisibility(View.GONE);
		tag4.setVisibility(View.GONE);
		tag5.setVisibility(View.GONE);
		tag6.setVisibility(View.GONE);
	}

	/**
	 * 显示textview控件
	 */
	public void showText(TextView textView, String text) {
		textView.setVisibility(View.VISIBLE);
		textView.setText(text);
	}

	/**
	 * Paints one side (1 up, 2 down) of the header's vote buttons from the records: a record with
	 * the same id and side shows it as voted; otherwise that side gets the normal colours and
	 * icon.
	 */
	public void restoreVoteState(DoubiViewHolder viewHolder,
			List<RecordModel> recordModels, int id, int index) {
		for (RecordModel model : recordModels) {
			if (id == model.getId() && index == model.getIndex()) {
				viewHolder.goodLayout.setBackgroundResource(R.drawable.normal_back);
				viewHolder.badLayout.setBackgroundResource(R.drawable.normal_back);
				if (index == 1) {
					viewHolder.goodText.setTextColor(activity.getResources()
							.getColor(R.color.comment_color));
					Drawable drawable = activity.getResources().getDrawable(
							R.drawable.head_new);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					viewHolder.goodText.setCompoundDrawables(drawable, null,
							null, null);
					viewHolder.goodCount.setTextColor(activity.getResources()
							.getColor(R.color.number_color));
				} else if (index == 2) {
					viewHolder.badText.setTextColor(activity.getResources()
							.getColor(R.color.comment_color));
					Drawable drawable = activity.getResources().getDrawable(
							R.drawable.head1_new);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					viewHolder.badText.setCompoundDrawables(drawable, null,
							null, null);
					viewHolder.badCount.setTextColor(activity.getResources()
							.getColor(R.color.number_color));
				}
				// Only the first matching record is used.
				return;
			}
		}
		// Without a matching record, only this side is reset; the other side's call sets its own
		// state.
		if (index == 1) {
			viewHolder.goodText.setTextColor(activity.getResources()
					.getColor(R.color.normal_color));
			Drawable drawable = activity.getResources().getDrawable(
					R.drawable.head);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHolder.goodText.setCompoundDrawables(drawable, null,
					null, null);
			viewHolder.goodCount.setTextColor(activity.getResources()
					.getColor(R.color.normal_color));
		} else if (index == 2) {
			viewHolder.badText.setTextColor(activity.getResources()
					.getColor(R.color.normal_color));
			Drawable drawable = activity.getResources().getDrawable(
					R.drawable.head1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHolder.badText.setCompoundDrawables(drawable, null,
					null, null);
			viewHolder.badCount.setTextColor(activity.getResources()
					.getColor(R.color.normal_color));
		}
	}

	/**
	 * 是否已经顶或者踩
	 */
	public boolean hasVoted(int id, List<RecordModel> recordModels) {
		// Matches on id alone, so an up vote also blocks a down vote; the toast names the side
		// recorded.
		for (RecordModel record : recordModels) {
			if (id == record.getId()) {
				if (record.getIndex() == 1) {
					Toast.makeText(activity, "您已经顶过了", Toast.LENGTH_SHORT).show();
				} else if (record.getIndex() == 2) {
					Toast.makeText(activity, "您已经踩过了", Toast.LENGTH_SHORT)
							.show();
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 头部的ViewHolder
	 */

	static class DoubiViewHolder {
		/**
		 * Fields are filled once when the header is inflated and reused when the row is recycled.
		 */
		ImageView headPic;// 头像
		TextView writerName;// 作者名
		TextView contentText;// 内容
		GifImageView userPicture;// 用户图片
		ImageView signPicture;// 指示图片
		ImageView tagIcon;// 标签图片
		ImageView noCommentBack;// 没有评论
		/**
		 * The six tag slots in three rows: three on row one, two on row two, one on row three.
		 */
		TextView firstTag1;
		TextView firstTag2;
		TextView firstTag3;
		TextView secondTag1;
		TextView secondTag2;
		TextView thirdTag1;
		/**
		 * Row containers for the tag slots; bindTags makes them visible as it fills them.
		 */
		LinearLayout childLayout1;
		LinearLayout childLayout2;
		LinearLayout childLayout3;
		LinearLayout fixLayout;// 固定布局
		LinearLayout noComment;// 没有评论
		TextView dateTime;// 时间
		RelativeLayout goodLayout;// 顶
		RelativeLayout badLayout;// 踩
		RelativeLayout thirdLayout;// 评论
		RelativeLayout shareLayout;// 分享
		TextView goodText;// 顶文字
		TextView badText;// 踩文字
		TextView goodCount;// 顶次数
		TextView badCount;// 踩次数
		TextView commentCountText;//评论数
	}
	
	/**
	 * Views of a comment row, filled when it is inflated and rebound by bindComment.
	 */
	static class CommentViewHolder {
		LinearLayout newLayout;//新增评论分隔
		LinearLayout clickLayout;//点击布局
		TextView newCommentCount;//新增评论数
		ImageView avatar;//头像
		TextView authorName;//用户名
		TextView postTime;//发布时间
		TextView replyButton;//回复按钮
		TextView content;//正文
		RelativeLayout childContainer;//子评论容器
		/**
		 * Shows the row's replies through its own CommentAdapter, with its height set to fit all
		 * items.
		 */
		ListView childListView;
		LinearLayout moreButton;//查看更多

	}

	/**
	 * Dispatches on view id; the data for each action comes from tags set during binding.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
			// Expands a comment row: remembers its position, swaps in a CommentAdapter over the
			// full reply list, resizes the list to fit and hides the button.
			case R.id.lookMore:
				ListView listView = (ListView) v.getTag(R.id.child_listView);
				List<DuoshuoChild> childList = (List<DuoshuoChild>) v.getTag(R.id.child_list1);
				Integer childPos = (Integer) v.getTag(R.id.child_position);
				expandedPositions.add(childPos);
				this.childList.clear();
				this.childList.addAll(childList);
				setupChildList(listView);
				ListViewHeightUtil.setListHeightToContent(listView);
				v.setVisibility(View.GONE);
			case R.id.huifu:// the 回复 link sets the reply target as a tap on the row does
			case R.id.clickLayout://评论
				// Replies are possible only when the details screen has comments enabled; the post
				// comes from the view's plain tag.
				if(DoubiDetailsActivity.commentEnabled){
					DuoshuoParentPosts parentPosts = (DuoshuoParentPosts) v.getTag();
					if(parentPosts != null) {
						setReplyTarget(parentPosts.getPost_id(), parentPosts.getThread_id(),parentPosts.getAuthor().getName());
					}
				}
				break;
			case R.id.userPicture:
				// The picture's model and position were stored by bindView.
				LastestFragmentModel imageModel = (LastestFragmentModel)v.getTag(R.id.image_item);
				String position = (String)v.getTag(R.id.image_position);
				if (imageModel != null) {
					showFullImage((ImageView)v, imageModel,position);
				}
				break;
			case R.id.firstDText1:
			case R.id.firstDText2:
			case R.id.firstDText3:
			case R.id.secondDText1:
			case R.id.secondDText2:
			case R.id.thirdDText1:
				// The tag text set in bindTags opens the label's list screen.
				String labelName = (String) v.getTag();
				Intent intent = DoubiLabelActivity.createIntent(activity, labelName,fromHome);
				activity.startActivity(intent);
				break;
			case R.id.doubicontent1:// 顶次数
				// Up vote; the keys match the tags set on goodLayout in bindView.
				vote(v, R.id.doubi_back2, R.id.lu, R.id.first_text, R.id.first,LastestListAdapter.getRecordModels(), 1);
				break;
			case R.id.doubicontent2:// 踩次数
				// Down vote; the keys match the tags set on badLayout in bindView.
				vote(v, R.id.doubi_back1, R.id.cai, R.id.second_text, R.id.second,
						LastestListAdapter.getRecordModels(), 2);
				break;
			case R.id.doubicontent3:// 评论
				if(DoubiDetailsActivity.commentEnabled){
					LastestFragmentModel model = (LastestFragmentModel) v.getTag();
					if(model != null) {
						// A reply to the post itself: null ids and no name, so the hint is left as
						// it is.
						setReplyTarget(null, null, null);
					}
				}
				break;
			case R.id.doubicontent4:// 分享
				// Shares the adapter's model with a fixed hashtag text.
				Intent shareIntent = ShareListActivity.getStartIntent(activity,
						this.model, "#逗比日记#");
				activity.startActivity(shareIntent);
			break;
	
			default:
				break;
			}
	}
}
