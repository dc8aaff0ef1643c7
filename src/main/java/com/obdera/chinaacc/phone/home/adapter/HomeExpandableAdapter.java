/*
 * Displays home sections as expandable groups whose children are HomeSectionItems of three kinds,
 * chosen by item type: a course with a thumbnail, an experience title, or a question summary.
 * Every child uses one home_cware_item layout, and each bind toggles its course, essence and ask
 * blocks, so one recycled row can show any kind. Course thumbnails go through the shared
 * ImageLoader, with options built once in initialize and a listener that fades a URI in only the
 * first time it completes. loadDescription turns question content into a title and picks its
 * leading icon.
 */
package com.obdera.chinaacc.phone.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.faq.image.HtmlUtils;
import com.obdera.chinaacc.phone.faq.entity.QuestionDetail;
import com.obdera.chinaacc.phone.home.model.HomeSection;
import com.obdera.chinaacc.phone.home.model.HomeSectionItem;
import com.obdera.chinaacc.phone.home.model.ReviewExp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HomeExpandableAdapter extends BaseExpandableListAdapter {

	private List<HomeSection> groups = new ArrayList<HomeSection>();
	private Context context;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener imageListener;

	/**
	 * The sections list is kept by reference, not copied, so changes to it appear once the list
	 * view redraws.
	 */
	public HomeExpandableAdapter(Context context, List<HomeSection> groups) {
		super();
		this.context = context;
		this.groups = groups;
		initialize();
	}

	/**
	 * Runs from the constructor, before any child bind uses imageLoader, displayOptions and
	 * imageListener. The stub, empty-URI and failure images are all main_class_icon. Results are
	 * cached in memory and on disc and scaled EXACTLY, and the view is reset before each load so a
	 * recycled row does not show the old thumbnail while loading.
	 */
	private void initialize() {
		imageLoader = ImageLoader.getInstance();
		// 各状态下均以默认图标占位
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.main_class_icon)
				.showImageForEmptyUri(R.drawable.main_class_icon)
				.showImageOnFail(R.drawable.main_class_icon)
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置显示比例类型
				.resetViewBeforeLoading()
				.build(); // 创建配置过得DisplayImageOption对象
		imageListener = new CourseImageListener();
	}

	@Override
	public int getGroupCount() {
		// A null sections list counts as zero groups. getChildrenCount, getGroup and getChild have
		// no such guard and depend on this count to stay unreached.
		return this.groups == null ? 0 : this.groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.groups.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.groups.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public static class GroupViewHolder {
		public TextView titleView;
		public ImageView iconView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		// The group holder lives on the row's tag. Each bind sets the title to the section name,
		// and the icon is always list_into2, whatever isExpanded is.
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = View.inflate(context, R.layout.home_group_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.major_name);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.group_icon);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.titleView.setText(this.groups.get(groupPosition).getName());
		holder.iconView.setImageResource(R.drawable.list_into2);
		return convertView;
	}

	public static class CourseViewHolder {
		LinearLayout essenceLayout;//精华
		LinearLayout courseLayout;//课程
		LinearLayout askLayout;//提问
		LinearLayout askQuestionLayout;//提问
		ImageView typeImage;// 显示标题或内容前面的图片
		TextView experienceTitle;// 经验标题
		TextView questionTitle;// 提问标题
		FrameLayout leftLayout;// 左侧框布局
		TextView teacherName;// 老师名字
		TextView courseTitle;// 课程名字

		ImageView courseImage;// 课程图片
		ImageView openIcon;// 已开通图标
		ImageView newIcon;// 最新图片
		View arrowView;// 进入到下一页标识符
		ProgressBar progressBar;// 进度条
		TextView progressText;// 进度条文字
		View progressContainer;
	
		RelativeLayout divider;//课程分割线
	}

	/**
	 * 按类型显示课程、经验或提问
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CourseViewHolder holder = null;
		// Every child row inflates the same layout, and all its parts are looked up once into the
		// holder so a rebind needs no findViewById.
		if (convertView == null) {
			holder = new CourseViewHolder();
			convertView = View.inflate(context, R.layout.home_cware_item, null);
			holder.essenceLayout = (LinearLayout) convertView
					.findViewById(R.id.essence_layout);
			holder.courseLayout = (LinearLayout) convertView
					.findViewById(R.id.course_layout);
			holder.askLayout = (LinearLayout) convertView
					.findViewById(R.id.ask_layout);
			holder.askQuestionLayout = (LinearLayout) convertView
					.findViewById(R.id.ask_question_layout);
			holder.typeImage = (ImageView) convertView
					.findViewById(R.id.type_imageveiw);
			holder.experienceTitle = (TextView) convertView.findViewById(R.id.rexper_tview);
			holder.questionTitle = (TextView) convertView.findViewById(R.id.title_tview);

			holder.leftLayout = (FrameLayout) convertView
					.findViewById(R.id.left_relayout);
			holder.teacherName = (TextView) convertView.findViewById(R.id.teachername);
			holder.courseTitle = (TextView) convertView
					.findViewById(R.id.course_listview_title);
			holder.courseImage = (ImageView) convertView.findViewById(R.id.teacher_img);
			holder.openIcon = (ImageView) convertView.findViewById(R.id.main_class_open);
			holder.newIcon = (ImageView) convertView.findViewById(R.id.main_class_new);
			holder.arrowView = convertView.findViewById(R.id.arrow);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			holder.progressText = (TextView) convertView.findViewById(R.id.tv_progress);
			holder.progressContainer = convertView.findViewById(R.id.bar_container);
			holder.divider=(RelativeLayout)convertView.findViewById(R.id.line);
			convertView.setTag(holder);
}else{
			holder = (CourseViewHolder) convertView.getTag();
		}
		// Only a non-null item is bound; a null item returns the row exactly as it was.
		HomeSectionItem item = (HomeSectionItem) this.groups.get(groupPosition).getItems()
				.get(childPosition);
		if (item!=null){
		String type = item.getType();
		// The type is compared as a string. "0" binds a course, "1" an experience, and any other
		// value, null included, falls to the question branch.
		if ("0".equals(type)) {
			// 课程信息
			CwareInfo cware = item.getCourse();
			// The course branch never sets askLayout, askQuestionLayout or experienceTitle, so they
			// keep whatever state the last bind of this recycled row left.
			holder.divider.setVisibility(View.VISIBLE);
			holder.essenceLayout.setVisibility(View.GONE);
			holder.courseLayout.setVisibility(View.VISIBLE);
			holder.courseTitle.setText(cware.getBoardId2());
			holder.teacherName.setText(cware.getBoardId());
			String imageUrl = cware.getThumbnail();
			// A null or empty thumbnail URL sets the default icon directly; any other URL is
			// loaded by the loader. Exceptions on either path are caught, so one bad row does not
			// stop the rest of the list binding.
			if (!TextUtils.isEmpty(imageUrl)) {
				try {
					imageLoader.displayImage(imageUrl, holder.courseImage, displayOptions,
							imageListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					holder.courseImage.setImageResource(R.drawable.main_class_icon);
				} catch (Exception e) {
					// 可能因为OOM发生异常
				}
			}
			
		} else if ("1".equals(type)){
			// 经验
			ReviewExp review = item.getReview();
			// Experiences show the essence block with only the experience title, and hide the
			// course block and both ask blocks.
			holder.divider.setVisibility(View.VISIBLE);
			holder.essenceLayout.setVisibility(View.VISIBLE);
			holder.courseLayout.setVisibility(View.GONE);
			holder.askLayout.setVisibility(View.GONE);
			holder.askQuestionLayout.setVisibility(View.GONE);
			holder.experienceTitle.setVisibility(View.VISIBLE);
			holder.experienceTitle.setText(review.getTitle());
		}else{
			//提问
			QuestionDetail question = item.getTopic();
			// Questions hide the divider, while courses and experiences show it.
			holder.divider.setVisibility(View.GONE);
			// Questions show the essence block and both ask blocks and hide the experience title;
			// the type icon and title are then filled from the question content.
			holder.essenceLayout.setVisibility(View.VISIBLE);
			holder.courseLayout.setVisibility(View.GONE);
			holder.askLayout.setVisibility(View.VISIBLE);
			holder.askQuestionLayout.setVisibility(View.VISIBLE);
			holder.experienceTitle.setVisibility(View.GONE);
			try {
				loadDescription(holder.typeImage, holder.questionTitle, question.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The progress container is hidden for every item type on each bind.
		holder.progressContainer.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 加载提问内容的图标和文字
	 *
	 */
	private void loadDescription(ImageView v, TextView tv, String content) {
		// Null or empty content returns without touching either view. Otherwise one of three paths
		// picks the icon and trims the text, and then the text is rendered.
		String text = content;
		if (text != null) {
			boolean isEmpty = "".equals(text);
			try {
				if (!isEmpty) {
					// When HtmlUtils.hasImg reports an image, img tags with a src attribute are
					// removed from the text and the image icon is shown.
					if (HtmlUtils.hasImg(text)) {
						text = text
								.replaceAll(
										"(<img[^>]*src\\s*=\\s*(.*?)[^>]*?>)",
										"");
						v.setVisibility(View.VISIBLE);
						v.setImageResource(R.drawable.faq_list_img_big);
					} else {
						if (text.contains("<cdel_voice>")) {
							// The text is cut from the start of the opening tag up to the closing
							// tag, keeping the opening tag. For example,
							// "<cdel_voice>abc</cdel_voice>x" becomes "<cdel_voice>abc". If the
							// closing tag is missing, indexOf gives -1, substring throws, and the
							// catch below skips setText.
							text = text
									.substring(
											text.indexOf("<cdel_voice>"),
											text
													.indexOf("</cdel_voice>"));
							v.setVisibility(View.VISIBLE);
							v.setImageResource(R.drawable.faq_list_voice_big);
						} else {
							v.setVisibility(View.GONE);
						}
					}
					// HTML entities are decoded first, and the result is rendered as HTML into the
					// title.
					tv.setText(Html.fromHtml(HtmlUtils.decodeHtmlEntities(text)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The static list is shared by every instance of this adapter and keeps each distinct URI that
	 * has completed, in a synchronized wrapper.
	 */
	private static class CourseImageListener extends SimpleImageLoadingListener {
		static final List<String> loadedUris = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is ignored. A loaded one fades in over 1000 ms only when its URI is
			// not yet in the list, and the URI is then recorded, so later loads of it show without
			// the fade.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					loadedUris.add(imageUri);
				}
			}
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
