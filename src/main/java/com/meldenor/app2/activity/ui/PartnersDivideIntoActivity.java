/*
 * Shows one cooperative service taken from the launching Intent, with its partners listed by
 * share, largest first. getIntentData fills the service header and calls Sort, which rounds each
 * partner's percentage to two decimals. Sort then either posts the list as it is or sorts it on a
 * worker thread before posting. Both paths send a "paixu_OK" message to MyHandler, which on the
 * main thread copies the list into SortList, rebuilds the partner rows and closes the progress
 * dialog that Sort opened. Tapping the service block opens a web preview for the service id.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.json.bean.CooperativeBean;
import com.meldenor.app2.json.bean.PartnerBean;
import com.meldenor.app2.widget.BorderTextView;
import com.meldenor.app2.widget.FTextView;
import com.meldenor.app2.yjk.utils.PublicUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PartnersDivideIntoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate before initView, because initView ends in Sort, which posts to it. Since
     * it is made on the main thread, handleMessage runs there, where views may be touched.
     */
    private MyHandler handler;
    private TextView tv_title;
    private ImageButton ib_back;
    private FTextView tv_role;
    private TextView tv_name, tv_proportion, tv_money, tv_clinicName, tv_doctorName, tv_serviceName;
    private ImageView img_service;
    private CooperativeBean cooperativeBean;
    /**
     * Main-thread copy of the partner list that initLayout draws.
     */
    private List<PartnerBean> SortList;
    private LinearLayout layout_service, layout_partnersdivideinto;
    private Intent intent;
    private BorderTextView tv_serviceState;
    /**
     * Format string with two colored parts, a green label and a grey value. It is filled through
     * String.format and rendered by Html.fromHtml.
     */
    private String strHtmlPhone = "<font color='#89c997'>%1$s</font><font color='#999999'>%2$s</font>";
    /**
     * Partner percentages rounded to two decimals, passed to PublicUtil.hasSame to decide whether
     * to sort.
     */
    private List<Double> dlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_partnersdivideinto);
        SortList = new ArrayList<>();
        handler = new MyHandler();
        findViewById();
        initView();
        initListener();
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Messages other than "paixu_OK" are ignored, and the dialog stays open.
            String info = msg.getData().getString("info");

            if ("paixu_OK".equals(info)) {
                SortList.clear();
                // The list's elements are copied into SortList rather than keeping the list by
                // reference, so SortList changes only here, on the main thread.
                SortList.addAll((List<PartnerBean>) msg.getData().getSerializable("list"));
                initLayout();
                disMissDialog();
            }

        }

    }

    /**
     * 加载layout布局
     */
    public void initLayout() {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Old rows are removed first so that a second message does not duplicate the partners.
            layout_partnersdivideinto.removeAllViews();
            for (int i = 0; i < SortList.size(); i++) {
                final PartnerBean partnerBean = SortList.get(i);
                View view = layoutInflater.inflate(R.layout.item_partnersdivideinto, null);
                // Each row gets its list index as id and its PartnerBean as tag. The tv_name,
                // tv_proportion and tv_role fields are rebound to the current row, so they end up
                // pointing at the last one.
                view.setId(i);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_proportion = (TextView) view.findViewById(R.id.tv_proportion);
                tv_role = (FTextView) view.findViewById(R.id.tv_role);
                tv_name.setText(partnerBean.getRealname());
                tv_proportion.setText(partnerBean.getPercent() + "%");
                // Type 1 shows as administrator, type 2 as doctor, and any other type as partner.
                if (partnerBean.getType() == 1) {
                    tv_role.setText("管理员");
                } else if (partnerBean.getType() == 2) {
                    tv_role.setText("医生");
                } else {
                    tv_role.setText("合作伙伴");
                }
                view.setTag(SortList.get(i));
                layout_partnersdivideinto.addView(view);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_serviceState = (BorderTextView) findViewById(R.id.tv_serviceState);
        img_service = (ImageView) findViewById(R.id.img_service);
        tv_serviceName = (TextView) findViewById(R.id.tv_serviceName);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_clinicName = (TextView) findViewById(R.id.tv_clinicName);
        tv_doctorName = (TextView) findViewById(R.id.tv_doctorName);
        layout_service = (LinearLayout) findViewById(R.id.layout_service);
        layout_partnersdivideinto = (LinearLayout) findViewById(R.id.layout_partnersdivideinto);
    }

    @Override
    protected void initView() {
        tv_title.setText(getString(R.string.str_divideinto));
        getIntentData();
    }

    public void getIntentData() {
        // Without the extra, cooperativeBean stays null, so the header keeps its layout values and
        // Sort does nothing.
        if (getIntent() != null) {
            cooperativeBean = (CooperativeBean) getIntent().getSerializableExtra("cooperativeBean");
        }
        if (cooperativeBean != null) {
            ImageLoader.getInstance().displayImage(cooperativeBean.getService_avatar(), img_service, MyApplication.getOptions());
            tv_serviceName.setText(cooperativeBean.getService_name());
            tv_money.setText(cooperativeBean.getPrice() + "元");
            tv_clinicName.setText(Html.fromHtml(String.format(strHtmlPhone, "诊所：", cooperativeBean.getClinic_name())));
            tv_doctorName.setText(Html.fromHtml(String.format(strHtmlPhone, "医生：", cooperativeBean.getDoctor_name())));
            //状态
            setStateText(cooperativeBean.getPublish(), tv_serviceState);

        }
        Sort();
    }

    /**
     * 设置状态名称及颜色
     *
     * @param state
     * @param tv
     */
    public void setStateText(int state, BorderTextView tv) {
        // Maps publish codes to a label and a border color. Codes not listed leave the view
        // unchanged.
        switch (state) {
            case 0:// 未审核
                tv.setText(getString(R.string.str_noexamine));
                tv.setBorderColor(getResources().getColor(R.color.oldlace));
                break;
            case 5:// 平台审核中
                tv.setText(getString(R.string.str_audit));
                tv.setBorderColor(getResources().getColor(R.color.orange));
                break;
            case 10:
                // 审核失败
                tv.setText(getString(R.string.str_examine_fail));
                tv.setBorderColor(getResources().getColor(R.color.oldlace));
                break;
            case 15:
                // 已上架
                tv.setText(getString(R.string.str_examine_success));
                tv.setBorderColor(getResources().getColor(R.color.main_color));
                break;
            case 18:// 待更新
                tv.setText(getString(R.string.str_apply_update));
                tv.setBorderColor(getResources().getColor(R.color.orange));
                break;
            case 20:// 更新中
                tv.setText(getString(R.string.str_apply_updating));
                tv.setBorderColor(getResources().getColor(R.color.orange));
                break;
        }
    }


    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        layout_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.layout_service:
                intent = new Intent(this, PubWebViewActivity.class);
                intent.putExtra("title", getString(R.string.str_preview));
                // Builds the preview address from the service id. cooperativeBean must be set,
                // because it is dereferenced here.
                intent.putExtra("url", "http://app.clinic-service.example/preview/service/" + cooperativeBean.getId());
                startActivity(intent);
                break;
        }
    }

    /**
     * 分成比例排序
     */
    private void Sort() {
        // The dialog opened here is closed by MyHandler once the list arrives.
        if (cooperativeBean != null) {
            showDialog();
            dlist = new ArrayList<>();
            for (int i = 0; i < cooperativeBean.getDividend().size(); i++) {
                // Rounds half up to two decimals through BigDecimal, then parses back to a double,
                // so 12.5 becomes "12.50" and then 12.5 again.
                String str = new BigDecimal(cooperativeBean.getDividend().get(i).getPercent()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                dlist.add(Double.parseDouble(str));
            }
            // When PublicUtil.hasSame returns true for the rounded values, the partner list is
            // posted in its current order without sorting.
            if (PublicUtil.hasSame(dlist)) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", (Serializable) cooperativeBean.getDividend());
                bundle.putString("info", "paixu_OK");
                message.setData(bundle);
                handler.sendMessage(message);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sorts the bean's own list in place, largest rounded percentage first.
                        // compare returns 1 when the first value is smaller and -1 otherwise, so
                        // equal values never compare as 0.
                        Collections.sort(cooperativeBean.getDividend(), new Comparator<PartnerBean>() {
                            @Override
                            public int compare(PartnerBean arg0, PartnerBean arg1) {
                                BigDecimal bg1 = new BigDecimal(arg0.getPercent());
                                String str1 = bg1.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                BigDecimal bg2 = new BigDecimal(arg1.getPercent());
                                String str2 = bg2.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                return Double.parseDouble(str1) < Double.parseDouble(str2) ? 1 : -1;
                            }
                        });
                        // The result goes back through the handler because this code runs off the
                        // main thread, and views may only be changed on the main thread.
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", (Serializable) cooperativeBean.getDividend());
                        bundle.putString("info", "paixu_OK");
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }).start();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
