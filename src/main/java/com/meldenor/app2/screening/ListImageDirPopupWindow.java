package com.meldenor.app2.screening;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.ImageFloder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pop-up list of the image folders of the picture picker: each row shows the folder's first
 * picture, its name and picture count, and a mark on the selected folder. A tap reports the
 * folder to the OnImageDirSelected listener.
 */
public class ListImageDirPopupWindow extends PopupWindow {

	/** Told the folder the user tapped. */
	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}

	private final List<ImageFloder> datas;
	private final DirAdapter adapter = new DirAdapter();
	private OnImageDirSelected onImageDirSelected;

	/** convertView must hold a ListView with the id id_list_dir. */
	public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View convertView) {
		super(convertView, width, height, true);
		this.datas = datas;
		// a background lets a touch outside close the pop-up
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		ListView listView = (ListView) convertView.findViewById(R.id.id_list_dir);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onImageDirSelected != null) {
					onImageDirSelected.selected(ListImageDirPopupWindow.this.datas.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected onImageDirSelected) {
		this.onImageDirSelected = onImageDirSelected;
	}

	/** Shows the folders with their current selection marks. */
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		adapter.notifyDataSetChanged();
		super.showAsDropDown(anchor, xoff, yoff);
	}

	private class DirAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_list_dir_item, parent, false);
			}
			ImageFloder floder = datas.get(position);
			ImageLoader.getInstance().displayImage("file://" + floder.getFirstImagePath(),
					(ImageView) convertView.findViewById(R.id.list_dir_item_image));
			((TextView) convertView.findViewById(R.id.list_dir_item_name)).setText(floder.getName());
			((TextView) convertView.findViewById(R.id.list_dir_item_count)).setText(floder.getCount() + "张");
			convertView.findViewById(R.id.list_dir_item_choose).setVisibility(floder.isSelected() ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
