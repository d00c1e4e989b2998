/*
 * Renders ArticleBean entries as rows with a title, an optional source and time, and a picture
 * area chosen by the article's image count. Each row's views are found once and cached in a
 * ViewHolder on the inflated view. Rows are recycled, so every branch of getView sets the
 * visibility of each optional view explicitly, leaving nothing visible from an earlier row.
 * Pictures load through Universal Image Loader's shared instance with the document image options
 * from MyApplication.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.ArticleBean;
import com.meldenor.app2.json.bean.UploadImgBean;
import com.meldenor.app2.yjk.utils.StringUtils;

import java.util.List;

public class InformationAdapter extends BaseAdapter {
    private Context mContext;
    private List<ArticleBean> list = null;

    /**
     * The list is held by reference and read on every getCount and getView call, so changes must
     * be followed by a notify call.
     */
    public InformationAdapter(Context mContext, List<ArticleBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ArticleBean articleBean = list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_information, null);
            viewHolder.img_pic = (ImageView) convertView
                    .findViewById(R.id.img_information_headlines_item_pic);
            viewHolder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            viewHolder.tv_source = (TextView) convertView
                    .findViewById(R.id.tv_source);
            viewHolder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            viewHolder.layout_information_imgs = (LinearLayout) convertView.findViewById(R.id.layout_information_imgs);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_title.setText(articleBean.getTitle());
        // Source and time each switch back to VISIBLE when they have text. A recycled row that hid
        // them for an earlier article would otherwise stay collapsed.
        if (!StringUtils.isEmpty(articleBean.getSource())) {
            viewHolder.tv_source.setText(articleBean.getSource());
            viewHolder.tv_source.setVisibility(View.VISIBLE);
        }else {
            viewHolder.tv_source.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(articleBean.getPulicTime())) {
            viewHolder.tv_time.setText(articleBean.getPulicTime());
            viewHolder.tv_time.setVisibility(View.VISIBLE);
        }else {
            viewHolder.tv_time.setVisibility(View.GONE);
        }

        // The image count picks the layout. A count of 1 shows one large picture from the first
        // image entry, and 0 shows no picture area. Any other value, including a negative one,
        // shows the multi-image strip. For example, imgcount 1 with an empty image list hides both
        // areas, and imgcount 4 shows the strip.
        if (articleBean.getImgcount()==1) {
            if (articleBean.getImage().size()>0) {
                viewHolder.img_pic.setVisibility(View.VISIBLE);
                viewHolder.layout_information_imgs.setVisibility(View.GONE);
                // Only the first entry is used, even when the image list holds more.
                ImageLoader.getInstance().displayImage(articleBean.getImage().get(0).getFile_url(),viewHolder.img_pic,MyApplication.getDocImgOption());
            }else {
                viewHolder.img_pic.setVisibility(View.GONE);
                viewHolder.layout_information_imgs.setVisibility(View.GONE);
            }
        } else if(articleBean.getImgcount()==0) {
            // Both picture areas are hidden, not just left as they were, because the recycled row
            // may have shown either one.
            viewHolder.img_pic.setVisibility(View.GONE);
            viewHolder.layout_information_imgs.setVisibility(View.GONE);
        } else {
            viewHolder.img_pic.setVisibility(View.GONE);
            viewHolder.layout_information_imgs.setVisibility(View.VISIBLE);
            // Shows the first min(imgcount, childCount) children. With 3 children, imgcount 5
            // shows 3, and imgcount 2 shows 2 and hides the third. getImage() should hold at least
            // that many entries, else the children past its size are hidden too. Each child must be an ImageView.
            for (int i = 0; i < viewHolder.layout_information_imgs.getChildCount(); i++) {
                if (articleBean.getImgcount()>i && articleBean.getImage().size()>i) {
                    viewHolder.layout_information_imgs.getChildAt(i).setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(articleBean.getImage().get(i).getFile_url(), (ImageView) viewHolder.layout_information_imgs.getChildAt(i), MyApplication.getDocImgOption());
                }else {
                    viewHolder.layout_information_imgs.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * Holds the views looked up once when a row is inflated, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView img_pic;
        TextView tv_title;
        TextView tv_source;
        TextView tv_time;
        LinearLayout layout_information_imgs;
    }

}
