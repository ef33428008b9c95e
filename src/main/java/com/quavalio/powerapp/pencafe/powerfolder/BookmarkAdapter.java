/*
 * Draws each bookmark row with its image, title and URL, in one of two modes set by the owning
 * screen. In browsing mode the action label offers sharing through the ShareListener, and a row
 * tap opens the URL through BookMarkActivity, so the context must be that activity. In select mode
 * the label opens an edit dialog and a toggle marks the item selected. Items are read from the
 * list handed in, which the activity keeps changing, and images load through Glide with a
 * placeholder.
 */
package com.quavalio.powerapp.pencafe.powerfolder;

import com.bumptech.glide.Glide;

import app.bookmark.BookMarkDialog;
import util.AppConfig;
import util.AppUtils;
import app.util.FontProvider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bottomSheetLayout.BookmarkItem;

import com.quavalio.powerapp.pencafe.R;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.ArrayList;

public class BookmarkAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Holder of the row bound most recently; getView replaces it on each call.
	 */
	private ViewHolder holder;
	/**
	 * Same list the activity fills; getCount and the row listeners read it live.
	 */
	private ArrayList items;

	private boolean selectMode;

	private Context context;
	private ShareListener listener;

	public BookmarkAdapter(Context context, ArrayList items, ShareListener listener){
		inflater = LayoutInflater.from(context);
		this.items = items;
		AppUtils.init(context);

		this.context = context;
		this.listener = listener;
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
		// The row position serves as the id.
		return position;
	}
	/**
	 * Lets the screen show its share menu anchored at the tapped view.
	 */
	public static interface ShareListener {
		void onShareClick(BookmarkItem item, View view);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Typeface typeface = FontProvider.getTypeface(context, FontProvider.FontStyle.TITLE_FONT);
		// New rows get a holder stored as the view tag and recycled rows reuse it, so every view
		// field below has to be set again on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_bookmark, null);
			convertView.setTag(holder);

			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.titleView = (TextView) convertView.findViewById(R.id.bookmarkTitle);
			holder.actionView = (TextView) convertView.findViewById(R.id.actionView);
			holder.urlView = (TextView) convertView.findViewById(R.id.urlView);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.rowLayout);
			holder.selectView = (TextView) convertView.findViewById(R.id.selectView);
			holder.selectView.setTypeface(typeface);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Sizes are read once, at the first draw after binding, and the listener then removes
		// itself; later binds skip this while the width is non-zero.
		if(imageWidth == 0){
			final ViewTreeObserver observer= holder.imageView.getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
				public boolean onPreDraw(){
					// the image view has been measured at this point
					imageWidth = holder.imageView.getMeasuredWidth();
					imageHeight = holder.imageView.getMeasuredHeight();

					if(observer.isAlive())observer.removeOnPreDrawListener(this);
					return true;
				}
			});
		}

		final BookmarkItem item = (BookmarkItem)items.get(position);
		final int id = item.getId();
		final String title = item.getTitle();
		final String url = item.getUrl();
		final String imageUrl = item.getImageUrl();
		final boolean selected = item.isSelected();

		holder.actionView.setTypeface(typeface);
		holder.actionView.setTextColor(Color.parseColor("#000000"));
		// In select mode the action label edits the bookmark and row taps do nothing.
		if (selectMode) {
			holder.selectView.setVisibility(View.VISIBLE);

			holder.actionView.setVisibility(View.VISIBLE);
			holder.actionView.setText(R.string.editor);
			holder.actionView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					LayoutInflater inflater = (LayoutInflater) getContext(BookmarkAdapter.this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.slayout_dialog_add, null);
					BookMarkDialog dialog = new BookMarkDialog(getContext(BookmarkAdapter.this), view);

					// The dialog gets the id, title and URL, with null for the image argument and
					// false.
					dialog.setBookmark(id, title, url, null,  false);
					dialog.show();
				}
			});
			holder.rowLayout.setOnClickListener(null);
		} else {
			holder.selectView.setVisibility(View.GONE);

			String menuKakaolink = AppConfig.settings.get(AppConfig.menuKakaoLink);
			String menuFacebook = AppConfig.settings.get(AppConfig.menuFacebook);
			String menuTwitter = AppConfig.settings.get(AppConfig.menuTwitter);
			String menuKakaoStory = AppConfig.settings.get(AppConfig.menuKakaoStory);
			// Sharing is hidden only when all four share flags are exactly the text false; the
			// wishlist flag is not part of this check.
			if(menuKakaolink.equals("false") && menuFacebook.equals("false") && menuTwitter.equals("false")&& menuKakaoStory.equals("false")){
				holder.actionView.setVisibility(View.GONE);
			}else{
				holder.actionView.setText(R.string.share_text);
				holder.actionView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Checked at tap time, since the mode can change after the row was bound.
						if(!isSelectMode(BookmarkAdapter.this)) {
							getListener(BookmarkAdapter.this).onShareClick(item, view);
						}
					}
				});
			}

			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((BookMarkActivity) getContext(BookmarkAdapter.this)).openInMain(url);
				}
			});
		}

		if (selected) {
			holder.selectView.setText(R.string.unselect);
		} else {
			holder.selectView.setText(R.string.select);
		}

		// Toggles the item at this position in the live list and redraws so the label follows.
		holder.selectView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((BookmarkItem) getItems(BookmarkAdapter.this).get(position)).setSelected(!((BookmarkItem)getItems(BookmarkAdapter.this).get(position)).isSelected());
				notifyDataSetChanged();
			}
		});

		if (imageUrl != null && !imageUrl.isEmpty()) {
			// URLs containing .gif load through a drawable target, which can play animated images.
			if(imageUrl.contains(".gif")){
				GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(holder.imageView);
				Glide.with(context).load(imageUrl).placeholder(R.drawable.default_product_img).into(imageViewTarget);
			} else {
				Glide.with(context).load(imageUrl).placeholder(R.drawable.default_product_img).into(holder.imageView);
			}

		} else {
			// A recycled row drops the picture and any load it still had for an earlier bookmark.
			Glide.clear(holder.imageView);
			holder.imageView.setImageDrawable(null);
			holder.imageView.setBackgroundResource(R.drawable.default_product_img);
		}

		holder.titleView.setText(title);
		holder.urlView.setText(url);

		return convertView;
	}

	/**
	 * Swaps the list reference and redraws.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Does not redraw; the caller notifies afterwards.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	class ViewHolder {
		ImageView imageView;
		TextView titleView;
		TextView actionView;
		TextView selectView;
		TextView urlView;
		LinearLayout rowLayout;
	}

	/**
	 * Static accessors that the row listeners use to read the adapter's current fields.
	 */
	private static Context getContext(BookmarkAdapter adapter) {
		return adapter.context;
	}

	private static ArrayList getItems(BookmarkAdapter adapter) {
		return adapter.items;
	}

	private static ShareListener getListener(BookmarkAdapter adapter) {
		return adapter.listener;
	}

	private static boolean isSelectMode(BookmarkAdapter adapter) {
		return adapter.selectMode;
	}

	/**
	 * Static, so the first measured size is shared by every adapter instance and every row.
	 */
	private static int imageWidth = 0;
	private static int imageHeight = 0;

}
