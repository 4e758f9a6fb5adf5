/*
 * Builds one list row for each LastestFragmentModel: avatar, HTML text, a picture or gif scaled to
 * the row width, up to three tags spread over three rows, like and dislike counts, a comment count
 * and a share button. Each row's views are found once and kept in a ViewHolder under the tag key
 * R.id.key_viewHolder. getView also stores the model and sibling views on the clickable views as
 * tags, and onClick and onVote read them back by the same keys. Votes live in a static list shared
 * by every adapter instance. A new vote is also added to the hosting screen's list and sent by a
 * background VoteTask.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplus.os.PriorityAsyncTask;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.common.ui.PageStateManager;
import com.veltavo.lol.doubi.common.ui.zoomable.ShowDoubiImageActivity;
import com.veltavo.lol.doubi.module.data.DataManager;
import com.veltavo.lol.doubi.module.details.ui.DoubiDetailsActivity;
import com.veltavo.lol.doubi.module.homepage.api.DoubiApi;
import com.veltavo.lol.doubi.module.homepage.bean.LastestFragmentModel;
import com.veltavo.lol.doubi.module.homepage.bean.RecordModel;
import com.veltavo.lol.doubi.module.homepage.bean.TucaoModel;
import com.veltavo.lol.doubi.module.homepage.collect.CollectActivity;
import com.veltavo.lol.doubi.module.homepage.text.ClickPayload;
import com.veltavo.lol.doubi.module.homepage.text.HtmlImageGetter;
import com.veltavo.lol.doubi.module.homepage.text.LinkTouchMovement;
import com.veltavo.lol.doubi.module.homepage.text.ListTagHandler;
import com.veltavo.lol.doubi.module.setting.ShareListActivity;
import com.veltavo.lol.doubi.util.image.BitmapUtils;
import com.veltavo.lol.doubi.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class LastestListAdapter extends BaseAdapter
implements View.OnClickListener{
	
	private LayoutInflater inflater;
	/**
	 * Equal to width/2. Each newly inflated row uses it as the width of fixLayout.
	 */
	private int halfWidth=0;
	/**
	 * The full row width passed to the constructor. The avatar side is itemWidth/7, and bindTags
	 * checks tag widths against itemWidth/2.
	 */
	private int itemWidth;
	/**
	 * The row width minus the left and right item margins. Pictures are laid out at this width.
	 */
	private int contentWidth;
	/**
	 * Names the hosting screen. It decides which screen's record list receives a new vote, and
	 * whether a tag tap opens a new DoubiLabelActivity or reloads the current one.
	 */
	private String source;
	private int tagSpacing=0;
	private Activity activity;
	private List<LastestFragmentModel> models;
	/**
	 * Static, so every adapter in the process shares it. A vote survives a new adapter unless that
	 * adapter is built with keepVotes false.
	 */
	private static List<RecordModel> recordModels=new ArrayList<RecordModel>();
	/**
	 * Static list of comment counts. An entry whose id matches a row overrides that row's comment
	 * count in setTucaoCount.
	 */
	private static List<TucaoModel> tucaoModels=new ArrayList<TucaoModel>();
	private ImageLoader imageLoader;
	private DataManager dataManager;
	private PageStateManager emptyView;
	private HtmlImageGetter imageGetter;
	private ListTagHandler tagHandler;
	/**
	 * Together with gifTarget, holds the url and view of the gif most recently tapped, as recorded
	 * by openImage.
	 */
	private String gifUrl = null;
	private ImageView gifTarget = null;
	private GifImageLoader imageDisplayer = null;
	/**
	 * Passed unchanged to DoubiDetailsActivity and DoubiLabelActivity when they are opened.
	 */
	private boolean showDetails;
	private int maxHeight;
	/**
	 * Recomputed for each row in getView before the picture layout params are built, so it holds
	 * the value for the row bound last.
	 */
	private int imageHeight;
	
	public LastestListAdapter(Activity activity,
			ImageLoader imageLoader,DataManager dataManager,PageStateManager emptyView,
			List<LastestFragmentModel> lastestModels,int width,
                              String source,boolean keepVotes,boolean showDetails) {
		this.activity=activity;
		this.imageDisplayer=AppConfig.getGifImageLoader();
		this.imageLoader=imageLoader;
		this.dataManager=dataManager;
		this.emptyView=emptyView;
		this.models=lastestModels;
		inflater=LayoutInflater.from(activity);
		// The width drives all row sizes. For example, a width of 1080 gives halfWidth 540 and an
		// avatar side of 154 (1080/7, rounded down).
		itemWidth=width;
		halfWidth=width/2;
		this.showDetails = showDetails;
		tagHandler = new ListTagHandler();
		// The shared vote list is cleared only when keepVotes is false. Passing true keeps the votes
		// recorded by earlier instances.
		if(!keepVotes)
		recordModels.clear();
		this.source=source;
		//得到整点imageview的长度
		maxHeight=activity.getResources().getDimensionPixelSize(R.dimen.maxheight);
		//得到标签之间空隙的大小
		tagSpacing=activity.getResources().getDimensionPixelSize(R.dimen.tagSpace);
		// With 30px margins on each side, a width of 1080 gives a contentWidth of 1020.
		contentWidth=width-activity.getResources().getDimensionPixelSize(R.dimen.list_item_left)-activity.getResources().getDimensionPixelSize(R.dimen.list_item_right);
	}
	
	/**
	 * Returns the static list itself, so a caller's changes to it show the next time getView binds
	 * a row.
	 */
	public static List<RecordModel> getRecordModels() {
		return recordModels;
	}
	
	/**
	 * Acts only when the model has a non-empty image type and the view is not null. For a gif it
	 * records the url and view in fields and starts no activity. For any other type it opens
	 * ShowDoubiImageActivity with the big picture url as the "image" extra.
	 */
	private void openImage(ImageView view,LastestFragmentModel model,String position){
		// 如果是gif格式的图片类型
		if(isNotEmpty(model.getImgtpye()) && view != null){
			if (model.getImgtpye().equals("gif")) {
				gifUrl = model.getBigpic();
				gifTarget = view;
			}
			// 普通图片类型
			else {
				Intent mIntent=new Intent();
				mIntent.putExtra("image",model.getBigpic());
				mIntent.setClass(activity,ShowDoubiImageActivity.class);
				activity.startActivity(mIntent);
			}
		}
	}
	/**
	 * Places at most the first three tags by estimating their widths as textsize times GBK byte
	 * length and keeping a running total in firstLength. Tag 0 always goes to tv1. Tag 1 joins the
	 * first row (tv2) while the total stays under itemWidth/2; otherwise it moves to the second
	 * row (tv4). The method only ever sets rows visible and never hides them.
	 */
	private void bindTags(String[]tags,int width,LinearLayout first,LinearLayout second,LinearLayout third,
			TextView tv1,TextView tv2,TextView tv3,TextView tv4,TextView tv5,TextView tv6){
		if(tags!=null){
			int firstLength=0;
			for(int i=0;i<tags.length;i++){
				// Blank entries are skipped but still use up their index, so a blank tag 0 leaves
				// tv1 empty and tag 1 is measured from zero.
				if(tags[i]==null||tags[i].equals("")) continue;
				try {
					if(i==0){
						firstLength+=activity.getResources().getDimensionPixelSize(R.dimen.textsize)*byteLength(tags[i]);
						if(firstLength>0){
							first.setVisibility(View.VISIBLE);
							showText(tv1,tags[i]);
							tv1.setTag(tags[i]);
						}
					}
					else if(i==1){
						// Only this step adds tagSpacing. For example, with textsize 30 and
						// spacing 10, tags of 2 and 10 bytes give 60+300+10=370, which is under
						// 540 for a 1080 width, so tag 1 goes to tv2.
						firstLength+=activity.getResources().getDimensionPixelSize(R.dimen.textsize)*byteLength(tags[i])+tagSpacing;
						if(firstLength>=itemWidth/2){
							second.setVisibility(View.VISIBLE);
							showText(tv4,tags[i]);
							tv4.setTag(tags[i]);
						}
						else{
							showText(tv2,tags[i]);
							tv2.setTag(tags[i]);
						}
					}
					else if(i==2){
						//计算区域
						int firstTagLength=activity.getResources().getDimensionPixelSize(R.dimen.textsize)*byteLength(tags[0]);
						firstLength+=activity.getResources().getDimensionPixelSize(R.dimen.textsize)*byteLength(tags[i]);
						if(firstLength<itemWidth/2){
							showText(tv3,tags[i]);
							tv3.setTag(tags[i]);
						}
						else if(firstLength-firstTagLength>=itemWidth/2){
							third.setVisibility(View.VISIBLE);
							showText(tv6,tags[i]);
							tv6.setTag(tags[i]);
						}
						else{
							showText(tv5,tags[i]);
							tv5.setTag(tags[i]);
						}
					}
				} catch (Exception e) {
					// byteLength throws when the GBK charset is unavailable. The exception is
					// caught for each tag, so the remaining tags are still tried.
					e.printStackTrace();
				}	
			}
		}
	}
	private boolean isNotEmpty(String text){
		return text!=null && !text.equals("");
	}
	/**
	 * In GBK a CJK character takes two bytes and an ASCII character one, so Chinese tags are
	 * estimated at twice the width.
	 */
	private int byteLength(String data) throws Exception{
		byte[]temp=data.getBytes("GBK");
		return temp.length;
	}
	public static List<TucaoModel> getTucaoModels() {
		return tucaoModels;
	}
	
	//处理赞或者踩的对应状态
	public void onVote(View view,int otherContainerKey,int labelKey,int countKey,int modelKey,List<RecordModel> records,int index){
			//修改样式
			final LastestFragmentModel model=(LastestFragmentModel)view.getTag(modelKey);
			// view is the tapped container. The four keys name the tags getView stored on it: the
			// sibling container, the label, the count and the model. hasVoted matches on id alone,
			// so each item accepts one vote, either like or dislike. A new vote goes into records
			// and into the hosting screen's list chosen by source; any other source updates only
			// the shared list.
			if(!hasVoted(model.getId(),records)){
				RecordModel record=new RecordModel();
				record.setId(model.getId());
				record.setIndex(index);
				records.add(record);
				//添加到外面的集合和显示状态同时改变
				if(source!=null&&source.equals("LastestFragment")){
					LastestFragment.getRecords().add(record);
				}
				else if(source!=null&&source.equals("HotFragment")){
					HotFragment.getRecords().add(record);
				}
				else if(source!=null&&source.equals("DoubiLabelActivity")){
					DoubiLabelActivity.getRecords().add(record);
				} else if(source!=null && source.equals("CollectActivity")){
                    CollectActivity.getRecords().add(record);
                }
				// Both containers get the voted background, so the opposite button also looks
				// used.
				view.setBackgroundResource(R.drawable.normal_back);
				((RelativeLayout)view.getTag(otherContainerKey)).setBackgroundResource(R.drawable.normal_back);
				TextView text=(TextView)view.getTag(labelKey);
				TextView textNum=(TextView)view.getTag(countKey);
				text.setTextColor(activity.getResources().getColor(R.color.comment_color));
				Drawable head=null;
				if(index==1){
					head=activity.getResources().getDrawable(R.drawable.head_new);
				}
				else if(index==2){
					head=activity.getResources().getDrawable(R.drawable.head1_new);
				}
				if(head!=null){
					head.setBounds(0, 0, head.getMinimumWidth(), head.getMinimumHeight());
					text.setCompoundDrawables(head, null, null, null);
				}
				textNum.setTextColor(activity.getResources().getColor(R.color.number_color));
				// The value stays -1 when the model is null or index is neither 1 nor 2. In that
				// case the count and the server are left alone.
				int number=-1;
				if(model!=null){
					if(index==1){
						number=model.getGood();
					}
					else if(index==2){
						number=model.getBad();
					}
				}
				if(number!=-1){
					// Raised locally before the request is sent. For example, a good count of 12
					// shows "(13)", setGood(13) is stored on the model, and a VoteTask is started
					// with the id and "1".
					number++;
					textNum.setText("("+number+")");
					if(index==1){
						model.setGood(number);
					}
					else if(index==2)
						model.setBad(number);
					// Both values are sent as text; VoteTask treats "1" as a like and anything
					// else as a dislike.
					String[] str=new String[]{model.getId()+"",index+""};
					new VoteTask(activity).execute(str);
				}
			}
	}
	//隐藏所有标签
	public void hideTags(TextView tv1,TextView tv2,TextView tv3,TextView tv4,TextView tv5,TextView tv6){
		// getView calls this before bindTags so a reused row starts with none of the previous
		// item's tags showing. Only the six text views are hidden, not their row layouts.
		tv1.setVisibility(View.GONE);
		tv2.setVisibility(View.GONE);
		tv3.setVisibility(View.GONE);
		tv4.setVisibility(View.GONE);
		tv5.setVisibility(View.GONE);
		tv6.setVisibility(View.GONE);
	}
	//显示相应文本框的内容
	public void showText(TextView view,String data){
		view.setVisibility(View.VISIBLE);
		view.setText(data);
	}
	//获取每一条评论对应的坨腥的数字
	public void setTucaoCount(TextView view,List<TucaoModel> tucaoList,int id,String data){
		// The first entry with a matching id sets the text. With no match, the caller's text is
		// shown, which is the model's comment count or "(0)".
		for(TucaoModel model:tucaoList){
			if(id==model.getId()){
				view.setText("("+model.getTucaoNumber()+")");
				return;
			}
		}
		view.setText(data);
	}
	//根据投票记录设置赞或者踩的颜色
	public void updateVoteColors(ViewHolder holder,List<RecordModel> records,int id,int index){
		// Handles one side (1 like, 2 dislike) per call and looks for a record matching both id
		// and index. With a match, that side gets the voted colour and the _new icon. Without one,
		// that side is reset to the normal colour and plain icon, so a reused row loses the
		// previous item's voted look.
		for(RecordModel model:records){
			if(id==model.getId()&&index==model.getIndex()){
				holder.likeContainer.setBackgroundResource(R.drawable.normal_back);
				holder.dislikeContainer.setBackgroundResource(R.drawable.normal_back);
				if(index==1){
					holder.likeLabel.setTextColor(activity.getResources().getColor(R.color.comment_color));
					Drawable head=activity.getResources().getDrawable(R.drawable.head_new);
					head.setBounds(0, 0, head.getMinimumWidth(), head.getMinimumHeight());
					holder.likeLabel.setCompoundDrawables(head, null, null, null);
					holder.likeCount.setTextColor(activity.getResources().getColor(R.color.number_color));
				}
				else if(index==2){
					holder.dislikeLabel.setTextColor(activity.getResources().getColor(R.color.comment_color));
					Drawable head=activity.getResources().getDrawable(R.drawable.head1_new);
					head.setBounds(0, 0, head.getMinimumWidth(), head.getMinimumHeight());
					holder.dislikeLabel.setCompoundDrawables(head, null, null, null);
					holder.dislikeCount.setTextColor(activity.getResources().getColor(R.color.number_color));
				}
				return;
			}
		}
		if(index==1){
			holder.likeLabel.setTextColor(activity.getResources().getColor(R.color.normal_color));
			Drawable head=activity.getResources().getDrawable(R.drawable.head);
			head.setBounds(0, 0, head.getMinimumWidth(), head.getMinimumHeight());
			holder.likeLabel.setCompoundDrawables(head, null, null, null);
			holder.likeCount.setTextColor(activity.getResources().getColor(R.color.normal_color));
		}
		else if(index==2){
			holder.dislikeLabel.setTextColor(activity.getResources().getColor(R.color.normal_color));
			Drawable head=activity.getResources().getDrawable(R.drawable.head1);
			head.setBounds(0, 0, head.getMinimumWidth(), head.getMinimumHeight());
			holder.dislikeLabel.setCompoundDrawables(head, null, null, null);
			holder.dislikeCount.setTextColor(activity.getResources().getColor(R.color.normal_color));
		}
	}
	/**
	 * Matches on id only and returns on the first hit. A toast says which vote was already given;
	 * record indexes other than 1 and 2 still return true, without a toast.
	 */
	public boolean hasVoted(int id,List<RecordModel> records){
		for(RecordModel model:records){
			if(id==model.getId()){
				if(model.getIndex()==1){
					Toast.makeText(activity,"您已经顶过了",Toast.LENGTH_SHORT).show();
				}
				else if(model.getIndex()==2){
					Toast.makeText(activity,"您已经踩过了",Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		}
		return false;
	}
	@Override
	public int getCount() {
		// models is the caller's list held by reference, so changes to it show after
		// notifyDataSetChanged.
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( int position,  View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A new row is inflated once. Its tag texts, picture, like, dislike and share views are
		// all wired to this adapter's onClick, and the holder is stored so the row can be reused
		// without lookups.
		if (convertView == null) {
			holder=new ViewHolder();
			final View myConvertView=inflater.inflate(R.layout.fragment_lastest_list_item, null);
			holder.headPortrait=(ImageView)myConvertView.findViewById(R.id.headPortrait);
			holder.listSpace=(ImageView)myConvertView.findViewById(R.id.listSpace);
			// The avatar is a square with side itemWidth/7, for example 154px for a width of 1080.
			holder.headPortrait.setLayoutParams(new LinearLayout.LayoutParams(itemWidth/7, itemWidth/7));
			holder.userName=(TextView)myConvertView.findViewById(R.id.name);
			holder.content=(TextView)myConvertView.findViewById(R.id.content);
			holder.time=(TextView)myConvertView.findViewById(R.id.time);
			holder.likeLabel=(TextView)myConvertView.findViewById(R.id.lastest_lu);
			holder.likeCount=(TextView)myConvertView.findViewById(R.id.dingNum);
			holder.dislikeLabel=(TextView)myConvertView.findViewById(R.id.lastest_cai);
			holder.dislikeCount=(TextView)myConvertView.findViewById(R.id.caiNum);
			holder.tucaoCount=(TextView)myConvertView.findViewById(R.id.tucaoNum);
			holder.firstText1=(TextView)myConvertView.findViewById(R.id.firstText1);
			holder.firstText1.setOnClickListener(this);
			holder.firstText2=(TextView)myConvertView.findViewById(R.id.firstText2);
			holder.firstText2.setOnClickListener(this);
			holder.firstText3=(TextView)myConvertView.findViewById(R.id.firstText3);
			holder.firstText3.setOnClickListener(this);
			holder.secondText1=(TextView)myConvertView.findViewById(R.id.secondText1);
			holder.secondText1.setOnClickListener(this);
			holder.secondText2=(TextView)myConvertView.findViewById(R.id.secondText2);
			holder.secondText2.setOnClickListener(this);
			holder.thirdText1=(TextView)myConvertView.findViewById(R.id.thirdText1);
			holder.thirdText1.setOnClickListener(this);
			holder.biIcon=(ImageView)myConvertView.findViewById(R.id.bi);
			holder.signPic=(ImageView)myConvertView.findViewById(R.id.signPic);
			holder.userPic=(GifImageView)myConvertView.findViewById(R.id.userPic);
			holder.userPic.setOnClickListener(this);
			holder.fixLayout=(LinearLayout)myConvertView.findViewById(R.id.fixlayout);
			holder.fixLayout.setLayoutParams(new LinearLayout.LayoutParams(halfWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.childLayout1=(LinearLayout)myConvertView.findViewById(R.id.childlayout1);
			holder.childLayout2=(LinearLayout)myConvertView.findViewById(R.id.childlayout2);
			holder.childLayout3=(LinearLayout)myConvertView.findViewById(R.id.childlayout3);
			holder.likeContainer=(RelativeLayout)myConvertView.findViewById(R.id.doubiContent1);
			holder.dislikeContainer=(RelativeLayout)myConvertView.findViewById(R.id.doubiContent2);
			holder.container3=(RelativeLayout)myConvertView.findViewById(R.id.doubiContent3);
			holder.shareContainer = (RelativeLayout)myConvertView.findViewById(R.id.doubiContent4);
			// 增加监听
			holder.likeContainer.setOnClickListener(this);
			holder.dislikeContainer.setOnClickListener(this);
			holder.shareContainer.setOnClickListener(this);
			myConvertView.setTag(R.id.key_viewHolder,holder);
			convertView=myConvertView;
		}else {
			holder=(ViewHolder)convertView.getTag(R.id.key_viewHolder);
		}
		// 显示内容
		final LastestFragmentModel lastestModel=models.get(position);

		//最后一项的空隙
		if(position==models.size()-1){
			holder.listSpace.setVisibility(View.VISIBLE);
		}
		else{
			holder.listSpace.setVisibility(View.GONE);
		}
		if(lastestModel!=null){
			// relation is height divided by width, and stays 0 when either value is missing or the
			// width is 0, which makes the picture height 0. For example, 600x900 gives 1.5, and
			// with contentWidth 1020 an imageHeight of 1530.
			double relation=0;
			if(lastestModel.getWidth()!=null&&lastestModel.getHeight()!=null
					&&lastestModel.getWidth()!=0){
				relation=lastestModel.getHeight()*1.0f/lastestModel.getWidth();
			}
			imageHeight=(int)(relation*(contentWidth*1.0f));
			holder.userName.setText(lastestModel.getWriter());
			//如果不为文本
			if(isNotEmpty(lastestModel.getBody2())){
				Bitmap headImage = BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.comment_head);
				holder.headPortrait.setImageBitmap(BitmapUtils.toRounded(activity,headImage, 3));
				holder.content.setVisibility(View.VISIBLE);
				// A new getter is made on each bind, tied to this row's TextView and sized to
				// itemWidth.
				imageGetter=new HtmlImageGetter(activity,holder.content,itemWidth);
				holder.content.setText(Html.fromHtml(lastestModel.getBody2(),imageGetter,tagHandler));
				final View rootView=convertView;
				// Created on the thread calling getView, so it runs there. Message 200 carries a
				// ClickPayload whose payload is an array of spans, and each ImageSpan opens the
				// image viewer with its source. Message 100 opens details for this row's model,
				// after the row's view is handed to MainTabActivity, with request code 1.
				Handler handler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						// 200: 打开内容中的图片
						if(msg.what==200){
							// 处理一条的点击
							ClickPayload payload=(ClickPayload)msg.obj;
							Object[] content=(Object[])payload.getPayload();
							for(Object item:content){
								if(item instanceof ImageSpan){
									Intent mIntent=new Intent();
									mIntent.putExtra("image",((ImageSpan)item).getSource());
									mIntent.setClass(activity,ShowDoubiImageActivity.class);
									activity.startActivity(mIntent);
								}
							}
						} 
						// 100: 打开详情
						else if(msg.what==100){
							Intent intent = DoubiDetailsActivity.createIntent(activity, lastestModel,"LastestFragment",showDetails);
							MainTabActivity.setView(rootView);
							intent.putExtra("isLastest", 1);
							activity.startActivityForResult(intent,1);
						}						
					}
				};
				holder.content.setMovementMethod(LinkTouchMovement.getInstance(handler, ImageSpan.class));
			}
			else if(isNotEmpty(lastestModel.getBody())){
				// Plain body rows load the writer's avatar from the network, with tou_xiang shown
				// until it arrives.
				imageLoader.setDefaultImage(R.drawable.tou_xiang);
				//显示头像
				imageLoader.loadRounded(lastestModel.getAvatar(), holder.headPortrait, itemWidth/7, itemWidth/7,3);

				if(isNotEmpty(lastestModel.getBody())){
					holder.content.setVisibility(View.VISIBLE);
					holder.content.setText(Html.fromHtml(lastestModel.getBody()));
					// a reused row may still carry a body2 row's link handler; taps go to the row
					holder.content.setMovementMethod(null);
				}
				else holder.content.setVisibility(View.GONE);
			}
			else {
				// With neither body2 nor body, only the avatar shows and the text view is hidden.
				imageLoader.setDefaultImage(R.drawable.tou_xiang);
				//显示头像
				imageLoader.loadRounded(lastestModel.getAvatar(), holder.headPortrait, itemWidth/7, itemWidth/7,3);
				holder.content.setVisibility(View.GONE);
			}
			// The picture block runs only when an image type is given. Otherwise both the picture
			// and the gif badge are hidden.
			if(isNotEmpty(lastestModel.getImgtpye())){
				holder.userPic.setTag(R.id.url, lastestModel.getBigpic());
				// A gif is shown by the gif loader at contentWidth by imageHeight, with the dongtu
				// badge over it. Without a big picture url nothing is shown.
				if (lastestModel.getImgtpye().equals("gif")) {
					if(isNotEmpty(lastestModel.getBigpic())){
						holder.userPic.setVisibility(View.VISIBLE);
						holder.signPic.setVisibility(View.VISIBLE);
						holder.signPic.setBackgroundResource(R.drawable.dongtu);
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(contentWidth, imageHeight);
						holder.userPic.setLayoutParams(layoutParams);
						imageDisplayer.display(holder.userPic, lastestModel.getBigpic(), R.drawable.main_back);
						holder.userPic.setTag(R.id.image_position,position+"" );
						holder.userPic.setTag(R.id.image_item, lastestModel);
					}
					else {
						holder.userPic.setVisibility(View.GONE);
						holder.signPic.setVisibility(View.GONE);
					}
				}
				else {
					if(isNotEmpty(lastestModel.getBigpic())){
						holder.userPic.setVisibility(View.VISIBLE);
						holder.signPic.setVisibility(View.GONE);
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(contentWidth, imageHeight);
						holder.userPic.setLayoutParams(layoutParams);
						// The default image is state on the shared loader, so each branch sets it
						// right before its own load call.
						imageLoader.setDefaultImage(R.drawable.main_back);
						if(isNotEmpty(lastestModel.getFirstframe())){
							// Uses integer maths: width*300/height < 200 means width/height is
							// below 2/3, so the big picture is loaded. For example, 400x900 gives
							// 133 and loads bigpic, while 800x600 gives 400 and loads the first
							// frame.
							if (lastestModel.getWidth() != null && lastestModel.getHeight() != null && lastestModel.getHeight() != 0
									&& lastestModel.getWidth() * 300 / lastestModel.getHeight() < 200) {
								imageLoader.load(lastestModel.getBigpic(), holder.userPic, contentWidth, imageHeight);
							} else{
								imageLoader.load(lastestModel.getFirstframe(), holder.userPic, contentWidth, imageHeight);
							}
						}else{
							imageLoader.load(lastestModel.getBigpic(), holder.userPic, contentWidth, imageHeight);
						}
						// The position is stored as a string and the model as an object; onClick
						// reads both when the picture is tapped.
						holder.userPic.setTag(R.id.image_position,position+"" );
						holder.userPic.setTag(R.id.image_item, lastestModel);
					}
					else {
						holder.userPic.setVisibility(View.GONE);
						holder.signPic.setVisibility(View.GONE);
					}
				}

			}
			else {
				holder.userPic.setVisibility(View.GONE);
				holder.signPic.setVisibility(View.GONE);
			}

			// Tags arrive as one comma-separated string. The bi icon shows whenever that string is
			// non-empty.
			String tags=lastestModel.getTag();
			//隐藏
			hideTags(holder.firstText1, holder.firstText2, holder.firstText3, holder.secondText1, holder.secondText2, holder.thirdText1);
			if(isNotEmpty(tags)){
				String[] data=tags.split(",");
				if(data!=null&&data.length>0){
					holder.biIcon.setVisibility(View.VISIBLE);
					bindTags(data, -1, holder.childLayout1, holder.childLayout2, holder.childLayout3, holder.firstText1, 
							holder.firstText2, holder.firstText3, holder.secondText1, holder.secondText2, holder.thirdText1);
				}
				else {
					holder.biIcon.setVisibility(View.GONE);
				}
			}
			else {
				holder.biIcon.setVisibility(View.GONE);
			}
			if(isNotEmpty(lastestModel.getDatetime()))
				holder.time.setText(lastestModel.getDatetime());
			// The like side is bound only for a non-null, non-negative count. The keys
			// doubi_back2, lu, first_text and first must match those in the doubiContent1 case of
			// onClick.
			if(lastestModel.getGood()!=null&&lastestModel.getGood()>=0){
				holder.likeCount.setText("("+lastestModel.getGood()+")");
				updateVoteColors(holder,recordModels, lastestModel.getId(),1);
				holder.likeContainer.setTag(R.id.doubi_back2,holder.dislikeContainer);
				holder.likeContainer.setTag(R.id.lu,holder.likeLabel);
				holder.likeContainer.setTag(R.id.first_text, holder.likeCount);
				holder.likeContainer.setTag(R.id.first, lastestModel);
			}
			// The same binding for the dislike side, using the keys doubi_back1, cai, second_text
			// and second read in the doubiContent2 case.
			if(lastestModel.getBad()!=null&&lastestModel.getBad()>=0){
				holder.dislikeCount.setText("("+lastestModel.getBad()+")");
				updateVoteColors(holder, recordModels,lastestModel.getId(),2);
				holder.dislikeContainer.setTag(R.id.doubi_back1,holder.likeContainer);
				holder.dislikeContainer.setTag(R.id.cai,holder.dislikeLabel);
				holder.dislikeContainer.setTag(R.id.second_text, holder.dislikeCount);
				holder.dislikeContainer.setTag(R.id.second, lastestModel);
			}
			String text="(0)";
			if(lastestModel.getComments()!=null){
				text="("+lastestModel.getComments()+")";
			}
			setTucaoCount(holder.tucaoCount,tucaoModels, lastestModel.getId(),text);
			// The model goes in the plain tag here; the share case of onClick reads it back.
			holder.shareContainer.setTag(lastestModel);
		}

		return convertView;
	}
//处理事件监听
	@Override
	public void onClick(View view) {
		// Dispatches on view id. Each case reads back the tags getView stored on that view.
		switch (view.getId()) {
		case R.id.userPic:
			//只用通过方法中转一次点击事件
			LastestFragmentModel model=(LastestFragmentModel)view.getTag(R.id.image_item);
			String position=(String)view.getTag(R.id.image_position);
			if(model!=null){
				System.out.println("image_position:"+position);
				openImage((ImageView)view, model,position);
			}
			break;
		case R.id.firstText1:
		case R.id.firstText2:
		case R.id.firstText3:
		case R.id.secondText1:
		case R.id.secondText2:
		case R.id.thirdText1:
			// The text was stored as the view's tag by bindTags. Inside DoubiLabelActivity the
			// hosting activity is cast and reloaded in place; on other screens a new one is
			// opened; a null source does nothing.
			String tag=(String)view.getTag();
			if(source!=null){
				if(!source.equals("DoubiLabelActivity")){
					Intent intent=DoubiLabelActivity.createIntent(activity, tag,showDetails);
				activity.startActivity(intent);
				}
				else{
					((DoubiLabelActivity)activity).loadData(DoubiLabelActivity.LoadMode.FIRST_GET,tag,showDetails);
				}
			}
			break;
		case R.id.doubiContent1:
			// Both vote cases pass the shared static list, so a vote made here counts in every
			// adapter instance.
			onVote(view, R.id.doubi_back2, R.id.lu, R.id.first_text, R.id.first, recordModels, 1);
			break;
		case R.id.doubiContent2:
			onVote(view, R.id.doubi_back1, R.id.cai, R.id.second_text, R.id.second, recordModels, 2);
			break;

		case R.id.doubiContent4:
			LastestFragmentModel lastestFragmentModel = (LastestFragmentModel)view.getTag();
			// Opens the share screen for this row's model with a fixed hashtag text.
			Intent intent = ShareListActivity.getStartIntent(activity,lastestFragmentModel,"#逗比日记#");
			
			activity.startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	//赞或踩的异步任务
	private class VoteTask extends PriorityAsyncTask<String, Void, Void>{
		/**
		 * The activity given at creation, used to build DoubiApi on the background thread.
		 */
		private Context context;
		public VoteTask(Context context){
			this.context=context;
		}
		@Override
		protected void onPreExecute(String... params) {
			super.onPreExecute(params);
		}

		@Override
		protected Void doInBackground(String... params) {
			DoubiApi api=new DoubiApi(context);
			// params[0] is the item id. params[1] "1" sends a like and any other value a dislike.
			// User id and token come from AppConfig at send time.
			if(params!=null&&params.length>1){
				if(params[1].equals("1"))
					api.sendDigg(params[0], AppConfig.uid,AppConfig.token);
				else api.sendDislike(params[0], AppConfig.uid,AppConfig.token);
			}
			// The result is not used; onVote has already raised the count on screen before the
			// task starts.
			return null;
		}
		
	}
	/**
	 * One per inflated row, stored on its root view, so rebinding a reused row needs no view
	 * lookups.
	 */
	static class ViewHolder{
		 ImageView headPortrait;
		 TextView userName;
		 TextView content;
		 TextView time;
		 TextView likeCount;
		 TextView dislikeCount;
		 TextView tucaoCount;
		 TextView firstText1;
		 TextView firstText2;
		 TextView firstText3;
		 TextView secondText1;
		 TextView secondText2;
		 TextView thirdText1;
		 ImageView signPic;
		 GifImageView userPic;
		 ImageView listSpace;
		 ImageView biIcon;
		 TextView likeLabel;
		 TextView dislikeLabel;
		 LinearLayout fixLayout;
		 LinearLayout childLayout1;
		 LinearLayout childLayout2;
		 LinearLayout childLayout3;
		 /**
		  * The like and dislike containers carry each other as tags so a vote can restyle both
		  * buttons.
		  */
		 RelativeLayout likeContainer;
		 RelativeLayout dislikeContainer;
		 RelativeLayout container3;
		 RelativeLayout shareContainer;
		
	}

}
