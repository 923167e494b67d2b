/*
 * Backs a list of social feed posts: row 0 is a header with the signed-in user's avatar, and each
 * later row shows feeds.get(position - 1) with its author, time, pictures or video, linked text,
 * likes and comments. Each row wires click handlers that call ApiClient to like, unlike, comment,
 * delete a comment or delete the post. Each success callback changes the in-memory list it was
 * handed and rebuilds the affected TextView through showLikes or showComments. All rows share the
 * activity's comment bar, and the current user's id and name, read once in the constructor, decide
 * which posts, likes and comments count as the user's own.
 */
package com.sydafen.app.main.moments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;
import com.sydafen.app.DemoApplication;
import com.sydafen.app.R;
import com.sydafen.app.main.activity.WebViewActivity;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ImageLoader2;
import com.sydafen.app.main.session.KClassFeedManager;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.main.model.KClassFeed;
import com.sydafen.app.main.model.KClassFeedComment;
import com.sydafen.app.main.model.KClassFeedLike;
import com.sydafen.app.main.model.User;
import com.sydafen.app.utils.DateUtils;
import com.sydafen.app.widget.RoundImageView;
import com.sydafen.app.widget.imgpreview.GPreviewActivity;
import com.sydafen.app.widget.imgpreview.ThumbViewInfo;

import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 动态的Adapter
 * 
 */
public class MomentsAdapter extends BaseAdapter {

	/**
	 * Posts shown from row 1 on; getView and showDeleteDialog remove entries from this same list
	 * object, so the caller's list shrinks too.
	 */
	private List<KClassFeed> feeds;

	/**
	 * Hosts every dialog, toast and started activity; the menu handler in getView casts it to
	 * SocialMainActivity, so the host must be of that type for the popup to open.
	 */
	private Activity activity;

	private LayoutInflater inflater;

	// 图片加载器
	private ImageLoader2 imageLoader;
	/**
	 * Current user's id as text, parsed back with Integer.parseInt wherever it is compared with a
	 * liker's or committer's id.
	 */
	private String userIdText;
	/**
	 * Current user's name: a post whose creator has this name gets the delete button, and the
	 * user's own likes and comments are shown under it.
	 */
	private String username, avatarUrl;

	/** 输入框布局 **/
	public RelativeLayout editBar;
	/**
	 * Read once here; the header row takes its avatar from this user.
	 */
	private User currentUser;

	public MomentsAdapter(Activity activity, List<KClassFeed> feeds) {
		this.activity = activity;
		this.feeds = feeds;
		inflater = LayoutInflater.from(activity);
		// Looked up in the activity's layout, so the activity must have set its content view
		// before building this adapter; showCommentBox looks the bar up again on each call.
		editBar = (RelativeLayout) activity.findViewById(R.id.re_edittext);

		// findCurrentUser must return a user here, since getId and getUsername are called on it
		// straight away.
		userIdText = String
				.valueOf(UserCache.getInstance().findCurrentUser().getId());
		username = UserCache.getInstance().findCurrentUser().getUsername();
		avatarUrl = DemoApplication.getInstance().getUserInfo().getString("avatar");

		// Shared by all rows; loadImage asks its cache before fetching.
		imageLoader = new ImageLoader2(activity);

		currentUser = UserCache.getInstance().findCurrentUser();
	}

	@Override
	public int getCount() {
		// One extra row for the header at position 0, so an empty feed list still gives a count of
		// 1.
		return feeds.size() + 1;
	}

	/**
	 * Maps an adapter position to a feed: 0 gives null for the header, and position 3 gives
	 * feeds.get(2).
	 */
	public KClassFeed getFeed(int position) {
		if (position == 0) {
			return null;
		} else {
			return feeds.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id shifts when a feed before it is removed.
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Null for the header row, the feed otherwise.
		return getFeed(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The header is inflated anew on each call and ignores convertView; with a null or empty
		// avatar it falls back to the default drawable.
		if (position == 0) {
			convertView = inflater.inflate(R.layout.fx_item_moments_header,
					null, false);
			RoundImageView avatarView = (RoundImageView) convertView
					.findViewById(R.id.iv_avatar);
			String avatar = currentUser.getAvatar();
			if (avatar != null && avatar.length() > 0) {
				loadImage(avatarView, avatar);
			} else {
				avatarView.setImageResource(R.drawable.fx_default_useravatar);
			}
			return convertView;
		}

		// A fresh row view is inflated on every call, so the tag read next is null and a new
		// holder is built each time; all visibility changes below start from the layout's
		// defaults.
		convertView = inflater.inflate(R.layout.item_social_main, parent, false);

		final MomentViewHolder holder = (MomentViewHolder) convertView.getTag();
		if (null == holder) {
			final MomentViewHolder momentViewHolder = new MomentViewHolder();

			momentViewHolder.nickView =  convertView.findViewById(R.id.tv_nick);
			momentViewHolder.timeView = convertView.findViewById(R.id.tv_time);
			momentViewHolder.avatarView = convertView.findViewById(R.id.sdv_image);

			// The 21 picture slots are stored in id order, so imageViews.get(i) is image_(i+1);
			// getView indexes them by this order.
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_1));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_2));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_3));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_4));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_5));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_6));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_7));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_8));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_9));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_10));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_11));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_12));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_13));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_14));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_15));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_16));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_17));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_18));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_19));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_20));
			momentViewHolder.imageViews.add(convertView.findViewById(R.id.image_21));

			momentViewHolder.rowOneLayout = convertView.findViewById(R.id.ll_one);
			momentViewHolder.rowTwoLayout = convertView.findViewById(R.id.ll_two);
			momentViewHolder.rowThreeLayout = convertView.findViewById(R.id.ll_three);
			momentViewHolder.contentView = convertView.findViewById(R.id.tv_content);
			momentViewHolder.locationView = convertView.findViewById(R.id.tv_location);
			momentViewHolder.popIcon = convertView.findViewById(R.id.iv_pop);

			// 点赞评论显示
			momentViewHolder.goodMembersText = (TextView) convertView
					.findViewById(R.id.tv_goodmembers);
			momentViewHolder.goodMembersLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_goodmembers);
			momentViewHolder.commentMembersText = (TextView) convertView
					.findViewById(R.id.tv_commentmembers);
			momentViewHolder.popView = convertView.findViewById(R.id.view_pop);
			momentViewHolder.deleteView = (TextView) convertView
					.findViewById(R.id.tv_delete);
			convertView.setTag(momentViewHolder);

		}

		// Reads back the holder that was just stored as the tag.
		MomentViewHolder vHolder = (MomentViewHolder) convertView.getTag();
		final View feedPopView = vHolder.popView;
		// Rows start at 1 because of the header, so the feed index is position - 1.
		KClassFeed kClassFeed = feeds.get(position - 1);

		// Removing the entry shifts every later feed down by one index.
		if (kClassFeed == null) {
			feeds.remove(position - 1);
			notifyDataSetChanged();
			// The list is drawn again without it; this row has nothing to show.
			return convertView;
		}

		// Every feed must have a creator, as its name and avatar are read without a check.
		final String username = kClassFeed.getCreator().getUsername();
		final String avatarUrl = kClassFeed.getCreator().getAvatar();
		final String content = kClassFeed.getContent();

		List<String> klassFeedimgList = kClassFeed.getPictures();

		List<String> klassFeedimgUrls = new ArrayList<>();

		List<String> klassFeedvideoUrls = new ArrayList<>();

		// Splits pictures into image URLs and video ids. An entry holding "_VFID" adds the part
		// before the marker as an image and the part after it as a video, and the loop then stops,
		// so later entries are left out. Example: "p/1.jpg_VFIDabc" gives image "p/1.jpg" and
		// video "abc".
		for (String picture : klassFeedimgList) {
			if (picture.contains("_VFID")) {
				int index = picture.indexOf("_VFID");
				klassFeedimgUrls.add(picture.substring(0, index));
				// index + 5 skips the five characters of "_VFID".
				klassFeedvideoUrls.add(picture.substring(index + 5));
				break;
			}
			klassFeedimgUrls.add(picture);
		}

		final String feedId = String.valueOf(kClassFeed.getId());
		// getCreatedAt holds seconds as text; times 1000 gives milliseconds, e.g. "1500" becomes
		// 1500000. Non-numeric text makes parseLong throw.
		long time = Long.parseLong(kClassFeed.getCreatedAt()) * 1000;

		// 点赞和评论
		// 点赞列表
		final List<KClassFeedLike> likes = kClassFeed.getLikes();
		// 评论列表
		final List<KClassFeedComment> comments = kClassFeed.getComments();
		final LinearLayout goodLayout = vHolder.goodMembersLayout;
		final TextView commentText = vHolder.commentMembersText;
		final TextView goodText = vHolder.goodMembersText;

		// 删除按钮判断显示
		if (username.equals(this.username)) {
			// The button passes the feed index (position - 1), not the row position, because
			// showDeleteDialog removes from feeds directly.
			vHolder.deleteView.setVisibility(View.VISIBLE);
			vHolder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(position - 1, feedId);
				}
			});
		} else {
			vHolder.deleteView.setVisibility(View.GONE);
		}

		vHolder.nickView.setText(username);

		if (avatarUrl != null && avatarUrl.length() > 0) {
			loadImage(vHolder.avatarView, avatarUrl);
		} else {
			vHolder.avatarView.setImageResource(R.drawable.fx_default_useravatar);
		}

		// Tapping the name does nothing; the listener is empty.
		vHolder.nickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// 如果有上传图片
		if (klassFeedimgUrls.size() > 0) {

			int imgNumb = klassFeedimgUrls.size();
			// The first picture always goes to slot 0; the other slots depend on how many pictures
			// there are.
			vHolder.imageViews.get(0).setVisibility(View.VISIBLE);
			loadImage(vHolder.imageViews.get(0), klassFeedimgUrls.get(0));
			vHolder.imageViews.get(0)
					.setOnClickListener(
							new PictureClickListener(klassFeedimgUrls,klassFeedvideoUrls, 0));
			Log.e("imNumb--->>", String.valueOf(imgNumb));

			// 根据不同数量的图片展示不同的布局
			if (imgNumb == 4) {
				// With exactly four pictures slot 2 is skipped, so pictures 0 to 3 land in slots
				// 0, 1, 3 and 4; each listener still gets the picture's own index so the preview
				// opens on the tapped one.
				vHolder.imageViews.get(1).setVisibility(View.VISIBLE);
				loadImage(vHolder.imageViews.get(1), klassFeedimgUrls.get(1));
				vHolder.imageViews.get(1).setOnClickListener(
						new PictureClickListener(klassFeedimgUrls,klassFeedvideoUrls, 1));

				vHolder.imageViews.get(3).setVisibility(View.VISIBLE);
				loadImage(vHolder.imageViews.get(3), klassFeedimgUrls.get(2));
				vHolder.imageViews.get(3).setOnClickListener(
						new PictureClickListener(klassFeedimgUrls,klassFeedvideoUrls, 2));

				vHolder.imageViews.get(4).setVisibility(View.VISIBLE);
				loadImage(vHolder.imageViews.get(4), klassFeedimgUrls.get(3));
				vHolder.imageViews.get(4).setOnClickListener(
						new PictureClickListener(klassFeedimgUrls,klassFeedvideoUrls, 3));
			} else if (imgNumb > 1) {
				// For any other count above one, picture i goes to slot i; three pictures, for
				// example, fill slots 0, 1 and 2.
				for (int i = 1; i < imgNumb; i++) {
					if (imgNumb > i) {
						SimpleDraweeView vImg = vHolder.imageViews.get(i);
						if (vImg != null) {
							vImg.setVisibility(View.VISIBLE);
							loadImage(vImg, klassFeedimgUrls.get(i));
							vImg.setOnClickListener(new PictureClickListener(
									klassFeedimgUrls,klassFeedvideoUrls, i));
						}
					}
				}
			}
		}

		// The location view is hidden for every post but keeps its space, being INVISIBLE rather
		// than GONE.
		vHolder.locationView.setVisibility(View.INVISIBLE);
		// 格式化内容 // 发送人所在定位
		setLinkText(content, vHolder.contentView);

		final ImageView popIcon = vHolder.popIcon;

		// 设置popwindow点击事件
		popIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Action 1 toggles the like according to popIcon's tag at tap time; any other
				// action opens the comment bar for this post.
				MomentsPopupWindow popupWindow = new MomentsPopupWindow(
						(SocialMainActivity) activity, popIcon,
						new MomentsPopupWindow.PopupActionListener() {
							@Override
							public void onActionSelected(int action) {
								if (action == 1) {
									// 点赞
									if (((String) popIcon.getTag()).equals("赞")) {
										// The tag flips as soon as the request is sent, not when
										// the server answers.
										likePost(feedId, goodText, likes,
												goodLayout, feedPopView,
												comments.size());
										popIcon.setTag("取消");
									} else {
										unlikePost(feedId, goodText, likes,
												goodLayout, feedPopView,
												comments.size());
										popIcon.setTag("赞");
									}
								} else {
									// 评论
									showCommentBox(feedId, commentText,
											comments, feedPopView,
											likes.size());
								}
							}
						});
				popupWindow.toggleAtView(popIcon);
			}
		});

		// 动态赞和评论者显示
		showLikes(vHolder.goodMembersText, likes, vHolder.goodMembersLayout, feedPopView, likes.size());

		// isShowLike ends false when any like was made by the current user; it only sets popIcon's
		// tag below, which the menu listener reads when tapped.
		boolean isShowLike = true;
		for (int i = 0; i < likes.size(); i++) {
			User likedBy = likes.get(i).getLikedBy();
			if (likedBy != null
					&& likedBy.getUserId() == Integer.parseInt(userIdText)) {
				isShowLike = false;
			}
		}

		// 有评论才显示评论图标
		if (null != comments && comments.size() != 0) {
			// Reached only for a non-empty list; showComments also sets the separator and builds
			// the text.
			vHolder.commentMembersText.setVisibility(View.VISIBLE);
			showComments(vHolder.commentMembersText, comments, feedPopView, comments.size());
		}
		// "赞" marks a post the user can still like, "取消" one the user has already liked.
		String str = isShowLike ? "赞" : "取消";
		popIcon.setTag(str);

		vHolder.timeView.setText(DateUtils.formatTime(time));

		vHolder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		return convertView;
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 */
	private void loadImage(final ImageView imageView, String url) {
		// The cache is looked up by the bare url; a hit is shown at once.
		Bitmap bitmap = imageLoader.getCachedBitmap(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.empty_photo);
			imageLoader.loadBitmap("http://" + url, 160, 160,
					new ImageLoader2.ImageLoadCallback() {
						@Override
						public void onImageLoader(Bitmap bitmap) {
							if (imageView != null) {
								if (bitmap != null) {
									imageView.setImageBitmap(bitmap);
								}

							}
						}
					});
		}
	}

	/**
	 * 显示点赞列表
	 * 
	 * @param goodMembers
	 * @param likes
	 * @param goodLayout
	 */
	private void showLikes(TextView goodMembers, List<KClassFeedLike> likes,
			LinearLayout goodLayout, View feedPopView, int comments) {
		// The like block is shown only when there is at least one like.
		if (null != likes && likes.size() != 0) {
			goodLayout.setVisibility(View.VISIBLE);
		} else {
			goodLayout.setVisibility(View.GONE);
		}

		// The separator is shown only when both counts are above zero; the caller passes the other
		// count in `comments`.
		if (comments > 0 && likes.size() > 0) {
			feedPopView.setVisibility(View.VISIBLE);
		} else {
			feedPopView.setVisibility(View.GONE);
		}

		// Builds "name1,name2": each name gets a type-0 CommentSpan over the name only, not its
		// comma, and lastIndex moves to the end so the next span starts after the comma. Example:
		// likes by Ann and Bo give "Ann,Bo" with spans 0 to 3 and 4 to 6.
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		int lastIndex = 0;
		for (int i = 0; i < likes.size(); i++) {
			KClassFeedLike likeLine = likes.get(i);
			// Likes with no liker are skipped.
			if (likeLine.getLikedBy() == null) {
				continue;
			}
			int userId = likeLine.getLikedBy().getId();
			String nickname = "";
			// The current user's like is shown under the name cached in this adapter.
			if (userId == Integer.parseInt(userIdText)) {
				nickname = username;
			} else {
				if (likeLine.getLikedBy() != null) {
					nickname = likeLine.getLikedBy().getUsername();
				}
			}
			// Only the last name goes without a trailing comma.
			if (i == likes.size() - 1 || likes.size() <= 1) {
				spannable.append(nickname);
			} else {
				spannable.append(nickname + ",");
			}

			spannable.setSpan(new CommentSpan(nickname, String.valueOf(userId),
					      0), lastIndex, lastIndex + nickname.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			lastIndex = spannable.length();
		}
		goodMembers.setText(spannable);
		// LinkMovementMethod lets the spans receive taps.
		goodMembers.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 显示评论列表
	 * 
	 * @param comments
	 */
	private void showComments(TextView commentMembers,
			List<KClassFeedComment> comments, View feedPopView, int likes) {
		// Same rule as in showLikes, with the roles of the counts swapped.
		if (likes > 0 && comments.size() > 0) {
			feedPopView.setVisibility(View.VISIBLE);
		} else {
			feedPopView.setVisibility(View.GONE);
		}
		if (comments.size() == 0) {
			commentMembers.setVisibility(View.GONE);
		} else {
			commentMembers.setVisibility(View.VISIBLE);
		}

		// Builds one line per comment, "name: content", with "\n" after every line but the last.
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		int lastIndex = 0;
		for (int i = 0; i < comments.size(); i++) {
			KClassFeedComment comment = comments.get(i);
			if (comment != null) {
				String userId = String.valueOf(comment.getCommitter()
						.getUserId());
				String nickname = "";
				if (userId.equals(userIdText)) {
					nickname = username;
				} else {
					if (comment.getCommitter() != null) {
						nickname = comment.getCommitter().getUsername();
					} else {
						nickname = userId;
					}
				}
				String content = comment.getContent();
				String commentId = String.valueOf(comment.getId());
				String contentText = ": " + content;
				String contentText2 = ": " + content + "\n";
				// Both tests mark the last comment; for the others contentText is swapped to the
				// newline form so the span length below counts the newline.
				if (i == comments.size() - 1
						|| (comments.size() == 1 && i == 0)) {
					spannable.append(nickname + contentText);
				} else {
					spannable.append(nickname + contentText2);
					contentText = contentText2;
				}

				// The current user's comments get a type-2 span over the whole line, newline
				// included, carrying what the copy/delete menu needs; others get a type-1 span
				// over the name only. Example: own "me: hi" then "bo: yo" give "me: hi\nbo: yo"
				// with spans 0 to 7 and 7 to 9.
				if (userId.equals(userIdText)) {
					spannable.setSpan(new CommentSpan(nickname, userId, i,
							commentId, 2, commentMembers, comments,
							feedPopView, likes), lastIndex,
							lastIndex + nickname.length() + contentText.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					spannable.setSpan(new CommentSpan(nickname, userId, 1),
							lastIndex, lastIndex + nickname.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				// lastIndex becomes the start of the next line.
				lastIndex = spannable.length();
			}
		}
		commentMembers.setText(spannable);
		commentMembers.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 显示评论框
	 */
	public void showCommentBox(final String feedId,
			final TextView commentText, final List<KClassFeedComment> comments,
			final View feedPopView, final int likes) {
		// The bar is set up on every call, also when it is open already, so the send button is
		// bound to the feed it was opened for last.
		// 初始化评论栏
		editBar = (RelativeLayout) activity
				.findViewById(R.id.re_edittext);
		// Shown on each call; the bar stays up until a comment is sent or hideCommentBox runs.
		editBar.setVisibility(View.VISIBLE);
		final EditText editText = (EditText) editBar
				.findViewById(R.id.et_comment);
		Button button = (Button) editBar.findViewById(R.id.btn_send);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so whitespace-only input counts as empty and only shows a toast.
				String content = editText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(activity, "请输入评论", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The request is sent, then the field is cleared and the bar hidden straight
					// away, before the server answers.
					submitComment(feedId, content, commentText, comments,
							feedPopView, likes);
					editText.setText("");
					hideCommentBox();
				}
			}
		});
	}

	/**
	 * Does nothing when the bar was never found or is already hidden.
	 */
	public void hideCommentBox() {
		if (editBar != null && editBar.getVisibility() == View.VISIBLE) {
			editBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 提交消息评论 *
	 */
	private void submitComment(final String feedId,final String contentText,
			final TextView commentText,final List<KClassFeedComment> comments, final View feedPopView,
			final int likes) {
		String commentId = String.valueOf(System.currentTimeMillis());
		// Integer.parseInt requires feedId to be numeric text.
		ApiClient.getInstance().createFeedComment(contentText, Integer.parseInt(feedId), 0, new ApiClient.ResponseCallback() {
			@Override
			public void onResponse(String response) {
				// The response body is parsed as the created comment and appended, so the redraw
				// shows it last.
				KClassFeedComment newComment = new GsonBuilder().create().fromJson(response, KClassFeedComment.class);
				comments.add(newComment);
				showComments(commentText, comments, feedPopView, likes);
				Toast toast = Toast.makeText(activity, "成功提交评论!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			@Override
			public void onFailure(String error) {
				Toast toast = Toast.makeText(activity, "修改评论失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * 赞
	 */
	public void likePost(final String feedId,final TextView goodMembers,final List<KClassFeedLike> likes,
						 final LinearLayout goodLayout,final View feedPopView,final int comments) {
		ApiClient.getInstance().likeFeed(Integer.parseInt(feedId), new ApiClient.ResponseCallback() {
			@Override
			public void onResponse(String response) {
				// The server's like is parsed and appended, then the like line is rebuilt with it.
				KClassFeedLike newLike = new GsonBuilder().create().fromJson(response, KClassFeedLike.class);
				likes.add(newLike);
				showLikes(goodMembers, likes, goodLayout, feedPopView, comments);
				Toast toast = Toast.makeText(activity, "点赞成功!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			@Override
			public void onFailure(String error) {
				Toast toast = Toast.makeText(activity, "点赞失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * 取消赞
	 * 
	 * @param feedId
	 *            动态Id
	 */
	public void unlikePost(final String feedId,final  TextView goodMembers,final List<KClassFeedLike> likes,
						   final LinearLayout goodLayout,final  View feedPopView,final int comments) {
		// Finds the id of the current user's like; likeId stays 0 when none matches, and that 0 is
		// still sent.
		int likeId = 0;
		for (int i = 0; i < likes.size(); i++) {
			KClassFeedLike feedLike = likes.get(i);
			User likedBy = feedLike.getLikedBy();
			if (likedBy != null && likedBy.getUserId() == Integer.parseInt(userIdText)) {
				likeId = feedLike.getId();
				break;
			}
		}
		final int finalLikeId = likeId;
		ApiClient.getInstance().unlikeFeed(likeId, 0, new ApiClient.ResponseCallback() {
			@Override
			public void onResponse(String response) {
				// On success only the first like with that id is removed locally.
				for (int i = 0; i < likes.size(); i++) {
					if (likes.get(i).getId() == finalLikeId) {
						likes.remove(i);
						break;
					}
				}
				showLikes(goodMembers, likes, goodLayout, feedPopView, comments);
				Toast toast = Toast.makeText(activity, "取消点赞成功!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			@Override
			public void onFailure(String error) {
				Toast toast = Toast.makeText(activity, "取消点赞失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * 显示每条评论对应的AlertDialog
	 */
	private void showCommentMenu(final String userId, final int index,
			final String commentId, final int type,
			final TextView commentMember, final List<KClassFeedComment> comments,
			final View feedPopView, final int likes) {
		// Shown first, then its window's content is replaced with the two-entry layout whose
		// entries are bound below.
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.fx_dialog_social_main);
		TextView one = (TextView) window.findViewById(R.id.tv_content1);
		one.setText("复制");
		one.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the comment at the index recorded when its line was built.
				clipboard.setText(comments.get(index).getContent().trim());
				dlg.cancel();
			}
		});
		TextView two = (TextView) window.findViewById(R.id.tv_content2);
		two.setText("删除");
		two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes as soon as the delete request is sent.
				deleteComment(userId, index, commentId, type, commentMember,
						comments, feedPopView, likes);
				dlg.cancel();
			}
		});
	}

	/**
	 * 删除每条评论
	 * 
	 * @param userId
	 * @param index
	 * @param commentId
	 * @param type
	 * @param commentMembers
	 * @param comments
	 */
	private void deleteComment(final String userId, final int index,
			final String commentId, final int type,
			final TextView commentMembers, final List<KClassFeedComment> comments,
			final View feedPopView, final int likes) {
		// Nothing happens for a null commentId.
		if (commentId != null) {
			String commentRemarks = String.valueOf(System.currentTimeMillis());

			// serverCommentId is the matching comment's id, or 0 when no comment has that id;
			// index goes to the request as its second argument.
			int serverCommentId = 0;
			for (KClassFeedComment comment : comments) {
				if (comment.getId() == Integer.parseInt(commentId)) {
					serverCommentId = comment.getId();
					break;
				}
			}

			ApiClient.getInstance().deleteFeedComment(serverCommentId, index, new ApiClient.ResponseCallback() {
				@Override
				public void onResponse(String response) {
					// Removes the first comment with that id; the break right after remove stops
					// the for-each before its iterator steps over the changed list and throws
					// ConcurrentModificationException.
					for (KClassFeedComment comment : comments) {
						if (comment.getId() == Integer.parseInt(commentId)) {
							comments.remove(comment);
							break;
						}
					}
					// The separator and comment text are rebuilt from the shortened list.
					showComments(commentMembers, comments, feedPopView, likes);
					Toast toast = Toast.makeText(activity, "删除提交评论!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

				@Override
				public void onFailure(String error) {
					Toast toast = Toast.makeText(activity, "删除评论失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});

		}
	}

	/**
	 * Holder for one row; imageViews keeps the 21 picture views in layout order.
	 */
	public static class MomentViewHolder {
		RoundImageView avatarView;
		TextView nickView;
		TextView timeView;
		LinearLayout rowOneLayout;
		LinearLayout rowTwoLayout;
		LinearLayout rowThreeLayout;
		/**
		 * Filled in getView with the 21 picture views.
		 */
		List<SimpleDraweeView> imageViews=new ArrayList<>();

		TextView contentView;
		TextView deleteView;
		TextView locationView;
		ImageView popIcon;
		LinearLayout goodMembersLayout;
		TextView goodMembersText;
		TextView commentMembersText;
		/**
		 * Separator shown only when the post has both likes and comments.
		 */
		View popView;

	}

	/**
	 * 点击照片查看大图
	 *
	 */
	class PictureClickListener implements View.OnClickListener {
		/**
		 * All image URLs of the post, without scheme.
		 */
		List<String> imageUrls;
		List<String> videoUrls;
		/**
		 * Index of the tapped picture, used as the preview's start page.
		 */
		int index;

		public PictureClickListener(List<String> imageUrls,List<String> videoUrls, int index) {
			this.imageUrls = imageUrls;
			this.videoUrls=videoUrls;
			this.index = index;
		}

		@Override
		public void onClick(View v) {

			// A post counts as video when its first image URL contains "vedio"; the first video id
			// then opens in VedioPlaySSTActivity with extras "vid" and type "vidsts", and nothing
			// opens without a non-empty id.
			if (imageUrls.get(0).contains("vedio")) {
				if (videoUrls.size() > 0) {
					String videoUrl = videoUrls.get(0);
					if (videoUrl != null && videoUrl.length() > 0) {
						Intent intent = new Intent();
						intent.setClass(activity, VedioPlaySSTActivity.class);
						intent.putExtra("vid", videoUrl);
						intent.putExtra("type", "vidsts");
						activity.startActivity(intent);
					}
				}
			} else {
				ArrayList<ThumbViewInfo> activities = new ArrayList<>();

				for (int i = 0; i < imageUrls.size(); i++) {
					activities.add(new ThumbViewInfo("http://"+imageUrls.get(i)));
				}

				GPreviewActivity.launch(activity,GPreviewActivity.class,
						activities, index);
			}
		}
	}

	private void setLinkText(String url, TextView textView) {
		if (url != null
				&& (url.contains("http://") || url.contains("https://") || url
						.contains("www."))) {
			// start counts the characters dropped from the front until the rest begins with one of
			// the three markers, which is the offset of the earliest marker; the contains test
			// above makes sure one is found.
			int start = 0;
			String newUrl = url;
			while (start <= url.length()) {
				if (newUrl != null && !newUrl.startsWith("http://")
						&& !newUrl.startsWith("https://")
						&& !newUrl.startsWith("www.")) {
					newUrl = newUrl.substring(1);
					start++;
				} else {
					break;
				}
			}
			int i;
			int deta = 0;
			for (i = 0; i < newUrl.length(); i++) {
				char c = newUrl.charAt(i);
				if (!isCjkChar(c) && c != ' ') {
					deta = i;
				} else {
					break;
				}
			}

			String finalUrl = url.substring(start, start + deta + 1);
			if (finalUrl != null) {
				SpannableStringBuilder spannable = new SpannableStringBuilder();
				// The whole text is shown; only the address range gets a LinkSpan.
				spannable.append(url);
				spannable.setSpan(new LinkSpan(finalUrl), start, start + deta
						+ 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(spannable);
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		} else {
			// Text with no address is set as it is.
			textView.setText(url);
		}
	}

	/**
	 * 点击链接跳到系统的网页
	 */
	private class LinkSpan extends ClickableSpan {

		/**
		 * The address opened, passed as both the page title and the "schoolUrl" extra.
		 */
		private String url;

		public LinkSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			// The tapped text is highlighted gray, and a Handler clears the highlight one second
			// later.
			if (widget instanceof TextView) {
				((TextView) widget).setHighlightColor(activity.getResources()
						.getColor(android.R.color.darker_gray));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						((TextView) widget).setHighlightColor(activity
								.getResources().getColor(
										android.R.color.transparent));
					}
				}, 1000);
			}

			// 内嵌网页打开
			activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("title", url)
					.putExtra("schoolUrl", url));
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false); // 去掉下划线
		}
	}

	/**
	 * 点击消息上的评论跳转
	 * 
	 * 
	 */
	private class CommentSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			// Types 0 and 1 are drawn in text_color; type 2 keeps the paint's current color, since
			// super.updateDrawState is never called. The underline is off for every type.
			if (type != 2) {
				ds.setColor(activity.getResources().getColor(
						R.color.text_color));
			}
			ds.setUnderlineText(false);
		}

		private int type = 0; // 0是点赞者，1是他人的评论，2是自己的评论
		private String userId;

		/**
		 * Used for likers (type 0) and others' comments (type 1); the menu fields stay unset, and
		 * a tap only flashes the highlight.
		 */
		public CommentSpan(String nickName, String userId, int type) {
			super();
			this.userId = userId;
			this.type = type;
		}

		private TextView commentView;
		private List<KClassFeedComment> comments;
		private int index;
		private View feedPopView;
		private String commentId;
		private int likes;

		/**
		 * Used for the current user's comments (type 2), carrying everything showCommentMenu
		 * needs.
		 */
		public CommentSpan(String nickName, String userId, int index,
						   String commentId, int type, TextView commentMember,
						   List<KClassFeedComment> comments, View feedPopView, int likes) {
			super();
			this.userId = userId;
			this.type = type;
			this.commentView = commentMember;
			this.comments = comments;
			this.feedPopView = feedPopView;
			this.likes = likes;
			this.commentId = commentId;
			this.index = index;
		}

			@Override
			public void onClick(final View widget) {
				if (widget instanceof TextView) {
					((TextView) widget).setHighlightColor(activity.getResources()
							.getColor(android.R.color.darker_gray));
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							((TextView) widget)
									.setHighlightColor(activity
											.getResources()
											.getColor(
													android.R.color.transparent));
						}
					}, 1000);
				}
				// 只有自己的评论带有评论数据，才弹出复制/删除菜单
				if (type == 2) {
					showCommentMenu(userId, index, commentId, type, commentView,
							comments, feedPopView, likes);
				}
		}
	}

	/**
	 * 判断是否为中文字符
	 * 
	 */
	private static boolean isCjkChar(char c) {
		// True for CJK ideographs, CJK symbols and punctuation, full-width forms and general
		// punctuation; setLinkText ends a link at any such character.
		UnicodeBlock ub = UnicodeBlock.of(c);
		if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == UnicodeBlock.GENERAL_PUNCTUATION) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除弹出框
	 * 
	 * @param position
	 * @param feedId
	 */
	private void showDeleteDialog(final int position, final String feedId) {
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.show();
		Window window = dlg.getWindow();
		// Its cancel and ok entries are bound after the custom layout is set.
		window.setContentView(R.layout.fx_dialog_social_delete);
		TextView cancel = (TextView) window.findViewById(R.id.tv_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.tv_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the feed index, not the row position; the dialog closes right after
				// the request is sent, whatever the outcome.
				ApiClient.getInstance().deleteKlassFeed(activity, Integer.parseInt(feedId), position, new ApiClient.ResponseCallback() {
					@Override
					public void onResponse(String response) {
						// On success the feed is removed from this list and from
						// KClassFeedManager, and the list redraws without it.
						feeds.remove(position);
						notifyDataSetChanged();
						KClassFeedManager.getInstance().deleteFeed(Integer.parseInt(feedId));
						Toast.makeText(activity, "删除成功...", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(String error) {
						Toast toast = Toast.makeText(activity, "删除失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
				dlg.cancel();
			}
		});
	}

}
