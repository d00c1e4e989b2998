/*
 * Shows the income details of one order passed in through the launching Intent. onCreate binds the
 * views, and initView calls getIntentData, which reads the bean, amount and status extras and then
 * runs initLayout. initLayout splits the order price into a platform part and a doctor-and-partner
 * part using the bean's platform percentage. It then writes the refund or success texts with their
 * amounts highlighted, fills the order fields and attaches the list adapter. The adapter shows
 * each partner's cut of the doctor-and-partner part, reading the statusStr and percentDocIncome
 * fields that initLayout filled, so it must be attached only after those are set.
 */
package com.meldenor.app2.activity.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.json.bean.MyIncomeDetailBean;
import com.meldenor.app2.json.bean.Percent_docBean;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.StringUtils;

import java.util.List;

/**
 * 我的收益详情页
 */
public class MyinComeDetailActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton ib_back;
    private TextView tv_title;
    private ListView listView;

    private TextView  tv_sucess,tv_howmuch,tv_orderid,tv_name,tv_phonenumber,tv_doctorname,tv_servicetype,tv_price,tv_reason,tv_dealtime,say1,tv_prompt;
    private String statusStr,howmuch,miaoshuIn,miaoshuOut,platformin,platformout;
    private int loginType;
    private  RelativeLayout rldoctorname,rl_reason;
    private MyIncomeDetailBean myIncomeDetailBean;
    private List<Percent_docBean> percent_docBeans;
    private DocPercentDetailAdapter adapter;
    private SpannableStringBuilder platforStylemout,styleOut,styleIn;
    private String phoneNumber,userName;
    /**
     * percentDocIncome is the doctor-and-partner part of the price, set in initLayout. perPercent
     * is scratch space that the adapter rewrites for each row it draws.
     */
    private double percentDocIncome,perPercent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_myincomedetail);

        // The three setup calls run in this order because initView reads the extras and writes
        // into the views found here, and initListener needs ib_back to be bound.
        findViewById();
        initView();
        initListener();

    }


    @Override
    protected void findViewById() {

        ib_back= (ImageButton) findViewById(R.id.ib_back);
        tv_title= (TextView) findViewById(R.id.tv_title);

        tv_sucess= (TextView) findViewById(R.id.tv_success);
        tv_howmuch= (TextView) findViewById(R.id.tv_howmuch);
        tv_orderid= (TextView) findViewById(R.id.tv_orderid);
        tv_name= (TextView) findViewById(R.id.tv_name);
        tv_phonenumber= (TextView) findViewById(R.id.tv_phonenumber);
        tv_doctorname= (TextView) findViewById(R.id.tv_doctorname);
        tv_servicetype= (TextView) findViewById(R.id.tv_serviceType);
        tv_price=(TextView) findViewById(R.id.tv_serviceprice);
        tv_reason=(TextView) findViewById(R.id.tv_reason);
        tv_dealtime=(TextView) findViewById(R.id.tv_dealTime);
        listView= (ListView) findViewById(R.id.listview);
        say1=(TextView) findViewById(R.id.say1);
        tv_prompt= (TextView) findViewById(R.id.tv_prompt);
        rl_reason= (RelativeLayout) findViewById(R.id.rl_reason);
        rldoctorname= (RelativeLayout) findViewById(R.id.rldoctorname);
    }
    @Override
    protected void initView() {
        ib_back.setVisibility(View.VISIBLE);
        tv_title.setText("收益详情");
        getIntentData();


    }

    public void getIntentData(){

        if(this.getIntent()!=null){
            // The extra must hold a MyIncomeDetailBean, because the next line dereferences it, so
            // a missing extra fails here. loginType falls back to 1 when it is absent.
            myIncomeDetailBean = (MyIncomeDetailBean)this.getIntent().getSerializableExtra("myincomeDetailBean");
           percent_docBeans= myIncomeDetailBean.getPercent_doc();
           loginType=this.getIntent().getIntExtra("loginType",1) ;
            howmuch=this.getIntent().getStringExtra("howmuch");
            statusStr=this.getIntent().getStringExtra("status");
            initLayout();


        }

    }

    private void initLayout(){

        // getPercent_yee is used as the platform's whole-number percentage of the price, and the
        // rest goes to the doctor and partners. Example: a price of 200 with 30 gives a platform
        // part of 60 and a doctor-and-partner part of 140.
        int percentyee=myIncomeDetailBean.getPercent_yee();

        double turnDouble=percentyee/100.0;
        double percentyeeincoem=myIncomeDetailBean.getPrice()*turnDouble;

         double bb=(100-percentyee)/100.0;
       percentDocIncome=myIncomeDetailBean.getPrice()*bb;
        LogUtil.i("MyinComeDetailActivity","--"+percentyee+"%"+"---"+turnDouble+"---"+percentyeeincoem+"----"+percentDocIncome);
        String percent1 = String.valueOf((100-percentyee));
        String tuikuan= StringUtils.keepTwoDecimal(percentDocIncome + "");
        // The highlight span covers only the refund amount. The text before the percentage is 19
        // characters and '%，共同收益需退回' adds 9, so the amount starts at the percentage's length + 28
        // and ends that plus the amount's length. With 70 percent it starts at index 30.
        miaoshuOut = "1、医生及合伙人（分成比例占订单金额的"+(100-percentyee)+"%，共同收益需退回"+StringUtils.keepTwoDecimal(percentDocIncome+"")+"元）按云诊所管理员设置的分配比例计算，其中：\n";
        styleOut = new SpannableStringBuilder(miaoshuOut);
        styleOut.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9933")), percent1.length()+ 28, tuikuan
                .length() + 28 + String.valueOf(100-percentyee).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The platform line's prefix is 18 characters and '%）需退回' adds 5, giving an offset of 23
        // plus the percentage's length. The success version below uses a 5-character '%）收益为' and
        // the same offset.
        platformout="2、义大夫平台（分成比例占订单金额的"+percentyee+"%）需退回"+ StringUtils.keepTwoDecimal(percentyeeincoem+"")+"元";
               platforStylemout=new SpannableStringBuilder(platformout);
        platforStylemout.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9933")),(percentyee+"").length()+23, StringUtils.keepTwoDecimal(percentyeeincoem+"").length()+23+(percentyee+"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String pecent2= String.valueOf((100-percentyee));
        String shouyi=StringUtils.keepTwoDecimal(percentDocIncome + "");
        // This follows the refund text's layout, but '%，共同收益为' is 7 characters, so the amount
        // starts at the percentage's length + 26.
        miaoshuIn = "1、医生及合伙人（分成比例占订单金额的"+(100-percentyee)+"%，共同收益为"+StringUtils.keepTwoDecimal(percentDocIncome+"")+"元）按云诊所管理员设置的分配比例计算，其中：\n";
        styleIn = new SpannableStringBuilder(miaoshuIn);
        styleIn.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9933")), pecent2.length()+ 26, shouyi
                .length() + 26 + String.valueOf(100-percentyee).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        platformin="2、义大夫平台（分成比例占订单金额的"+percentyee+"%）收益为"+StringUtils.keepTwoDecimal(percentyeeincoem+"")+"元";
        SpannableStringBuilder platforStylemin=new SpannableStringBuilder(platformin);
        platforStylemin.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9933")),(percentyee+"").length()+23, StringUtils.keepTwoDecimal(percentyeeincoem+"").length()+23+(percentyee+"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Status "2" shows the refund view with a minus sign and the refund texts. Status "1"
        // shows success with a plus sign and hides the reason row. Any other value leaves these
        // views as the layout set them.
        if(TextUtils.equals(statusStr,"2")){
            tv_sucess.setText("退款成功");
            tv_howmuch.setTextColor(Color.BLACK);

            tv_howmuch.setText("-"+ StringUtils.keepTwoDecimal(howmuch)+"元");
            tv_prompt.setText(platforStylemout);
            say1.setText(miaoshuOut);
            say1.setText(styleOut);
        }else if(TextUtils.equals(statusStr,"1")){
            tv_sucess.setText("交易成功");
            tv_howmuch.setText("+"+ StringUtils.keepTwoDecimal(howmuch)+"元");
            rl_reason.setVisibility(View.GONE);
            tv_prompt.setText(platforStylemin);
            say1.setText(miaoshuIn);
            say1.setText(styleIn);
        }
        // Masks the phone by keeping the first two characters and everything from index 8 on, so
        // 13812345678 becomes 13*****678. The phone must have at least 8 characters, or substring
        // throws.
        phoneNumber= myIncomeDetailBean.getPhone().substring(0,2)+"*****"+ myIncomeDetailBean.getPhone().substring(8);

        tv_doctorname.setText(myIncomeDetailBean.getDoctor_name());
        tv_price.setText(myIncomeDetailBean.getPrice()+"元");
        tv_orderid.setText(myIncomeDetailBean.getOrder_id());
        tv_phonenumber.setText(phoneNumber);
        tv_servicetype.setText(myIncomeDetailBean.getTitle());
        tv_reason.setText(myIncomeDetailBean.getReason());
        tv_dealtime.setText(myIncomeDetailBean.getUpdated_at());
        userName= myIncomeDetailBean.getUser_name();
        tv_name.setText(userName);
        // The adapter is attached last because its rows read the percentDocIncome and statusStr
        // values computed above.
        setAdapter();

    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
         }

    }

    /**
     * Creates the adapter only once, so later calls do nothing. The adapter reads percent_docBeans
     * directly, so it shows the list set in getIntentData.
     */
    public void setAdapter(){
      if(adapter==null){
          adapter=new DocPercentDetailAdapter();
          listView.setAdapter(adapter);


      }
    }

  /**
   * Adapter over percent_docBeans with one row per partner, showing the percentage, name and
   * income.
   */
  class  DocPercentDetailAdapter  extends BaseAdapter{

      @Override
      public int getCount() {
          return percent_docBeans.size();
      }

      @Override
      public Object getItem(int position) {
          return percent_docBeans.get(position);
      }

      @Override
      public long getItemId(int position) {
          return position;
      }

      /**
       * Reuses recycled rows through the ViewHolder kept in the tag. The income text is always
       * overwritten below, so only the other two fields are cleared on reuse.
       */
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
          final Percent_docBean percent_docBean = percent_docBeans.get(position);
          ViewHolder viewHolder;
          if(convertView==null){

              viewHolder=new ViewHolder();
              convertView=LayoutInflater.from(MyinComeDetailActivity.this).inflate(R.layout.item_docdividepercentdetail,null);

              viewHolder.tv_docpercent=(TextView)convertView.findViewById(R.id.tv_docpercent);
              viewHolder.tv_docname=(TextView) convertView.findViewById(R.id.tv_docname);
              viewHolder.tv_docincome=(TextView) convertView.findViewById(R.id.tv_docincome);
              convertView.setTag(viewHolder);
          }else{
              viewHolder=(ViewHolder)convertView.getTag();
                  viewHolder.tv_docpercent.setText("");
                  viewHolder.tv_docname.setText("");

          }

         viewHolder.tv_docpercent.setText(percent_docBean.getPercent()+"%");
          viewHolder.tv_docname.setText(percent_docBean.getName());
          // A row's income is the doctor-and-partner part times the row's percentage over 100, so
          // 140 at 40 percent gives 56. At 100 percent the multiplier is 1 and the full part is
          // shown. Refund status "2" adds a minus sign in front.
          if(percent_docBean.getPercent()!=100){

          perPercent=percent_docBean.getPercent()/100.0;
             if(TextUtils.equals(statusStr,"2")){

               viewHolder.tv_docincome.setText("-"+StringUtils.keepTwoDecimal((percentDocIncome*perPercent)+"")+"元");
                 viewHolder.tv_docincome.setText("-"+StringUtils.keepTwoDecimal((percentDocIncome*perPercent)+"")+"元");
             }else{

                 viewHolder.tv_docincome.setText(StringUtils.keepTwoDecimal((percentDocIncome*perPercent)+"")+"元");
             }
           }else{
              perPercent=1;
             if(TextUtils.equals(statusStr,"2")){

                 viewHolder.tv_docincome.setText("-"+StringUtils.keepTwoDecimal((percentDocIncome*perPercent)+"")+"元");
             }else{

                 viewHolder.tv_docincome.setText(StringUtils.keepTwoDecimal((percentDocIncome*perPercent)+"")+"元");
             }
          }

          return convertView;
      }


      /**
       * Caches the three text views of one inflated row so that recycled rows skip findViewById.
       */
      class ViewHolder {

          TextView tv_docpercent,tv_docname,tv_docincome;
      }
  }

}
