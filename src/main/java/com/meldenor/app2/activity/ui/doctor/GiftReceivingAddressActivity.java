/*
 * Collects a gift recipient's name, phone, province, city, district, detailed address, postal code
 * and a profile text, then submits them with a create-gift request. On create, the views are
 * bound, the doctor and gift beans are read from the launching intent, and the province_data.xml
 * asset is parsed into name arrays and lookup maps that feed three cascading wheel pickers.
 * Picking a province refills the city wheel, and picking a city refills the district wheel. The
 * mCurrent* fields hold the chosen names, which the wheels, the labels and onClick all share. A
 * successful submit opens the receipt screen for result 99, and when that screen returns this one
 * closes with result 98.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.widget.wheelview.ArrayWheelAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.GiftBean;
import com.meldenor.app2.json.bean.GiftDetailsBean;
import com.meldenor.app2.json.bean.base.CityBean;
import com.meldenor.app2.json.bean.base.DistrictBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.ProvinceBean;
import com.meldenor.app2.widget.OnWheelChangedListener;
import com.meldenor.app2.widget.wheelview.WheelView;
import com.meldenor.app2.yjk.utils.PublicUtil;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;
import com.meldenor.app2.yjk.utils.XmlParserHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 添加收货地址
 */
@SuppressLint("NewApi")
public class GiftReceivingAddressActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
	private LinearLayout layout_select_address;
	private RelativeLayout layout_submit, layout_preview, layout_province, layout_city, layout_district;
	private ImageButton ib_back;
	private TextView tv_title, tv_province_name, tv_city_name, tv_district_name, tv_prompt;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private EditText et_giftreceivingname, et_giftreceivingphone, et_filladdress, et_zipcode, et_profile;
	private ScrollView sv_Maximum;
	private TextView tv_str_expertise;
	
	/**
	 * Reused for both outgoing screens: the preview launched from onClick and the receipt screen
	 * launched after a successful submit.
	 */
	private Intent intent;
	private DoctorBean doctorBean;
	private GiftBean giftBean;

	/**
	 * Province names in XML order; updateCities reads mProvinceDatas at the province wheel's
	 * current row, so wheel rows and array indices must stay aligned.
	 */
	protected String[] mProvinceDatas;
	/**
	 * Maps a province name to its city names, so the city list is always looked up through the
	 * province name just chosen on the wheel above.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * Maps a city name to its district names; keys are names only, so two cities with the same
	 * name in different provinces share one entry, and the one parsed later overwrites the
	 * earlier.
	 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/**
	 * Maps a district name to its postal code; read when the district wheel changes to fill
	 * mCurrentZipCode.
	 */
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

	protected String mCurrentProviceName = ""; // 省份
	protected String mCurrentCityName = ""; // 城市
	protected String mCurrentDistrictName = ""; // 区县
	protected String mCurrentZipCode = ""; // 邮编

	/**
	 * Parsed tree from the XML, kept so that setAdapter can find the row of the starting province.
	 */
	private List<ProvinceBean> provinceList = null;
	private List<CityBean> cityList = null;
	private List<DistrictBean> districtList = null;
	private int maxNumber =100;
	/**
	 * True while the slide-down animation runs, so repeated touches do not start a second
	 * animation on the same layout.
	 */
	private boolean isHidingAddress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_giftreceivingaddress);
		// Views must be bound before initView and initListener, because both dereference the
		// fields filled here.
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		layout_submit = (RelativeLayout) findViewById(R.id.layout_submit);
		layout_preview = (RelativeLayout) findViewById(R.id.layout_preview);
		layout_select_address = (LinearLayout) findViewById(R.id.layout_select_address);
		layout_province = (RelativeLayout) findViewById(R.id.layout_province);
		layout_city = (RelativeLayout) findViewById(R.id.layout_city);
		layout_district = (RelativeLayout) findViewById(R.id.layout_district);
		tv_province_name = (TextView) findViewById(R.id.tv_province_name);
		tv_city_name = (TextView) findViewById(R.id.tv_city_name);
		tv_district_name = (TextView) findViewById(R.id.tv_district_name);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		mViewProvince = (WheelView) findViewById(R.id.wv_province);
		mViewCity = (WheelView) findViewById(R.id.wv_city);
		mViewDistrict = (WheelView) findViewById(R.id.wv_district);
		tv_str_expertise = (TextView) findViewById(R.id.tv_str_expertise);
		et_giftreceivingname = (EditText) findViewById(R.id.et_giftreceivingname);
		et_giftreceivingphone = (EditText) findViewById(R.id.et_giftreceivingphone);
		et_filladdress = (EditText) findViewById(R.id.et_filladdress);
		et_zipcode = (EditText) findViewById(R.id.et_zipcode);
		et_profile = (EditText) findViewById(R.id.et_profile);
		sv_Maximum = (ScrollView) findViewById(R.id.sv_Maximum);
	}

	@Override
	protected void initView() {
		tv_title.setText(getString(R.string.str_giftreceivingaddress));
		getIntentData();
		// Parses the address asset and, through its finally block, fills the wheels, so the
		// pickers already have adapters before initListener attaches any listener.
		initProvinceDatas();
	}

	/* 获得上一页传递过来的值 */
	public void getIntentData() {
		// Either extra can come back null; giftBean is dereferenced later when the form is
		// submitted, while doctorBean is only forwarded to the next screens.
		if (getIntent() != null) {
			doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
			giftBean=(GiftBean) getIntent().getSerializableExtra("giftBean");
		}
	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		layout_submit.setOnClickListener(this);
		layout_preview.setOnClickListener(this);
		layout_province.setOnClickListener(this);
		layout_city.setOnClickListener(this);
		layout_district.setOnClickListener(this);
		// All three wheels report to onChanged, which tells them apart by reference.
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
		
		et_giftreceivingname.setOnFocusChangeListener(new MyAnntitleOnFocusChangeListener());
		et_giftreceivingphone.setOnFocusChangeListener(new MyAnntitleOnFocusChangeListener());
		et_filladdress.setOnFocusChangeListener(new MyAnntitleOnFocusChangeListener());
		et_zipcode.setOnFocusChangeListener(new MyAnntitleOnFocusChangeListener());
		et_profile.setOnFocusChangeListener(new MyAnntitleOnFocusChangeListener());
		// Touching the scroll view collapses the address picker.
		sv_Maximum.setOnTouchListener(new MyOnTouchListener());
	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A change on one wheel clears the labels of every lower level and the detailed address,
		// so the form never shows a city or district from a different province.
		if (wheel == mViewProvince) {
			updateCities();
			// updateCities runs first because it sets mCurrentProviceName from the wheel; it also
			// refreshes the district wheel through updateAreas.
			tv_province_name.setText(mCurrentProviceName);
			tv_city_name.setText("");
			tv_district_name.setText("");
			et_filladdress.setText("");
		} else if (wheel == mViewCity) {
			
			
			// Sets mCurrentCityName from the city wheel and rebuilds the district wheel for that
			// city.
			updateAreas();
			tv_city_name.setText(mCurrentCityName);
			tv_district_name.setText("");
			et_filladdress.setText("");
		} else if (wheel == mViewDistrict) {
			// newValue indexes the district names of the current city; for example, newValue 2
			// picks the third district of mCurrentCityName, and the next line looks up that
			// district's postal code.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
			tv_district_name.setText(mCurrentDistrictName);
			et_filladdress.setText("");
		}
	}

	/**
	 * Called from the finally block of initProvinceDatas to fill the province wheel and position
	 * all three wheels on the starting province, city and district.
	 */
	public void setAdapter() {
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		// Selects the row whose name equals mCurrentProviceName, which initProvinceDatas set to
		// the first province, so this normally lands on row 0.
		for (int i = 0; i < provinceList.size(); i++) {
			if (provinceList.get(i).getName().equals(mCurrentProviceName)) {
				mViewProvince.setCurrentItem(i);
			}
		}
		// updateCities rebuilds the city wheel and, through updateAreas, the district wheel, each
		// keeping the previously chosen name when it is still present.
		updateCities();
		updateAreas();
		mViewProvince.setVisibleItems(7);// 设置显示行数
		mViewCity.setVisibleItems(7);// 设置显示行数
		mViewDistrict.setVisibleItems(7);// 设置显示行数
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// Reads the city row, so the city wheel's adapter must already hold the current province's
		// cities; updateCities sets that adapter before calling here.
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		// A city with no district list gets a single blank row, so the wheel still has an adapter
		// to show.
		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		// Row 0 is the default; the loop then moves to the row matching the previous district
		// name, so a name that also exists in the new city stays selected.
		mViewDistrict.setCurrentItem(0);
		for (int i = 0; i < areas.length; i++) {
			if (areas[i].equals(mCurrentDistrictName)) {
				mViewDistrict.setCurrentItem(i);
			}
		}
	}

	/**
	 * 根据当前的省，更新市 WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		// The province wheel row indexes mProvinceDatas directly, and this sets the shared
		// province name that the city and district lookups use.
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// Same default-then-match rule as updateAreas: row 0 unless the previous city name appears
		// among the new province's cities.
		mViewCity.setCurrentItem(0);
		for (int i = 0; i < cities.length; i++) {
			if (cities[i].equals(mCurrentCityName)) {
				mViewCity.setCurrentItem(i);
			}
		}
		// The district wheel depends on the city just chosen, so it is refreshed after the city
		// wheel.
		updateAreas();
	}

	/**
	 * 解析省市区的XML数据
	 */
	protected void initProvinceDatas() {
		AssetManager asset = getAssets();// 获取assets资源管理器
		try {
			// Reads the province, city and district tree from the app's assets with a SAX parser;
			// XmlParserHandler builds the ProvinceBean list.
			InputStream input = asset.open("province_data.xml");// 通过管理器打开文件并读取
			SAXParserFactory spf = SAXParserFactory.newInstance();// 创建SAXParserFactory对象
			SAXParser parser = spf.newSAXParser(); // 创建SAXParser对象
			XmlParserHandler handler = new XmlParserHandler();// 实例化xml解析类
			parser.parse(input, handler);// 开始解析文件
			input.close();
			provinceList = handler.getDataList();// 获得解析完的数据

			// The starting selection is the first district of the first city of the first
			// province, together with that district's postal code.
			if (provinceList != null && !provinceList.isEmpty()) {
				mCurrentProviceName = provinceList.get(0).getName();// 获取第一个省的名字
				cityList = provinceList.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					mCurrentCityName = cityList.get(0).getName();// 获取第一个省里面的第一个城市的名字
					districtList = cityList.get(0).getDistrictList();
					mCurrentDistrictName = districtList.get(0).getName();// 获取第一个城市里面的第一个地区的名字
					mCurrentZipCode = districtList.get(0).getZipcode();// 获取第一个地区的邮编
				}
			}
			// Flattens the tree into arrays and maps: each province name leads to its city array
			// and each city name to its district array, keeping XML order so wheel rows match
			// array indices.
			mProvinceDatas = new String[provinceList.size()];// 获取省的数组大小
			for (int i = 0; i < provinceList.size(); i++) {
				mProvinceDatas[i] = provinceList.get(i).getName();// 赋值数组
				List<CityBean> cityList = provinceList.get(i).getCityList();// 获取某个省的市
				String[] cityNames = new String[cityList.size()];// 获取市的数组大小
				for (int j = 0; j < cityList.size(); j++) {
					cityNames[j] = cityList.get(j).getName();// 赋值市的数组
					List<DistrictBean> districtList = cityList.get(j).getDistrictList();// 获取某个市的地区
					String[] distrinctNameArray = new String[districtList.size()];// 申明地区的数组
					DistrictBean[] distrinctArray = new DistrictBean[districtList.size()];// 地区对象的大小
					// Each district's postal code is keyed by district name alone, so a repeated
					// district name keeps the postal code of the last one parsed.
					for (int k = 0; k < districtList.size(); k++) { // 遍历该市下面的地区
						// 实例化每个地区对象
						DistrictBean districtModel = new DistrictBean(districtList.get(k).getName(), districtList.get(k).getZipcode());
						// 把对应地区名称与地区的邮编对应起来
						this.mZipcodeDatasMap.put(districtList.get(k).getName(), districtList.get(k).getZipcode());
						// 把该地区名称和对象对应
						distrinctArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
					}
					// 把城市里面的地区，以城市名字对应起来
					mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
				}
				// 把省里面的城市，以省的名字对应起来
				mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// setAdapter sits in finally, so it runs after the try block on both the normal and
			// the exception path.
			setAdapter();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself hides the keyboard for each of the five input
		// fields and collapses the address picker.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_filladdress.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_giftreceivingname.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_giftreceivingphone.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_zipcode.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_profile.getWindowToken(), 0);
		hideLayout();
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.layout_submit:
			// Validation shows the message for the first missing field and stops; only a complete
			// form reaches the request.
			if(check()){
				/* 赠送礼品地址 */
				createGift(giftBean.getId(), giftBean.getType());
			}
			break;
		case R.id.layout_preview:
			// Preview needs no validation; it passes the doctor and the current profile text as
			// typed.
			intent = new Intent(GiftReceivingAddressActivity.this, ExquisitegiftPreviewActivity.class);
			intent.putExtra("doctorBean", doctorBean);
			intent.putExtra("doctorexpertise", et_profile.getText().toString());
			startActivity(intent);
			break;
		case R.id.layout_province:
			hintKb();
			// Each picker case shows one wheel and hides the other two, so the shared layout acts
			// as a single picker for whichever level was tapped.
			tv_prompt.setText(getString(R.string.str_pleaseselect_province));
			tv_province_name.setText(mCurrentProviceName);
			mViewProvince.setVisibility(View.VISIBLE);
			mViewCity.setVisibility(View.GONE);
			mViewDistrict.setVisibility(View.GONE);
			// When the layout is hidden, it slides up into place from 220 dp below over 400 ms; if
			// it is already open, only the visible wheel changes.
			if (layout_select_address.getVisibility() == View.GONE) {
				layout_select_address.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(layout_select_address, "translationY",
						PublicUtil.dip2px(getApplicationContext(), 220), 0).setDuration(400).start();
			}
			break;
		case R.id.layout_city:
			hintKb();
			// The province label stays empty until the province picker has been opened or its
			// wheel changed, so the city picker is refused until then.
			if ("".equals(tv_province_name.getText().toString())) {
				ToastUtils.showMessage(getString(R.string.str_pleaseselect_province), GiftReceivingAddressActivity.this);
			} else {
				tv_prompt.setText(getString(R.string.str_pleaseselect_city));
				tv_city_name.setText(mCurrentCityName);
				mViewProvince.setVisibility(View.GONE);
				mViewCity.setVisibility(View.VISIBLE);
				mViewDistrict.setVisibility(View.GONE);
				if (layout_select_address.getVisibility() == View.GONE) {
					layout_select_address.setVisibility(View.VISIBLE);
					ObjectAnimator.ofFloat(layout_select_address, "translationY",
							PublicUtil.dip2px(getApplicationContext(), 220), 0).setDuration(400).start();
				}
			}
			break;
		case R.id.layout_district:
			hintKb();
			if ("".equals(tv_province_name.getText().toString())) {
				ToastUtils.showMessage(getString(R.string.str_pleaseselect_province), GiftReceivingAddressActivity.this);
			} else if ("".equals(tv_city_name.getText().toString())) {
				ToastUtils.showMessage(getString(R.string.str_pleaseselect_city), GiftReceivingAddressActivity.this);
			} else {
				tv_prompt.setText(getString(R.string.str_pleaseselect_district));
				// Opening the district picker resets the chosen district to the first district of
				// the current city and shows it in the label.
				mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
				tv_district_name.setText(mCurrentDistrictName);
				mViewProvince.setVisibility(View.GONE);
				mViewCity.setVisibility(View.GONE);
				mViewDistrict.setVisibility(View.VISIBLE);
				if (layout_select_address.getVisibility() == View.GONE) {
					layout_select_address.setVisibility(View.VISIBLE);
					ObjectAnimator.ofFloat(layout_select_address, "translationY",
							PublicUtil.dip2px(getApplicationContext(), 220), 0).setDuration(400).start();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when all eight fields are non-empty after trimming, checked in form order;
	 * the first empty one shows its message and ends the check. For example, with a name but no
	 * phone, only the phone message appears and false is returned.
	 */
	public boolean check() {
		boolean flag = false;
		if ("".equals(et_giftreceivingname.getText().toString().trim())) {
			ToastUtils.showMessage("收货人姓名不能为空", getApplicationContext());
		} else if ("".equals(et_giftreceivingphone.getText().toString().trim())) {
			ToastUtils.showMessage("收货人电话不能为空", getApplicationContext());
		} else if ("".equals(tv_province_name.getText().toString().trim())) {
			ToastUtils.showMessage(getString(R.string.str_pleaseselect_province), GiftReceivingAddressActivity.this);
		} else if ("".equals(tv_city_name.getText().toString().trim())) {
			ToastUtils.showMessage(getString(R.string.str_pleaseselect_city), GiftReceivingAddressActivity.this);
		} else if ("".equals(tv_district_name.getText().toString().trim())) {
			ToastUtils.showMessage(getString(R.string.str_pleaseselect_district), GiftReceivingAddressActivity.this);
		} else if ("".equals(et_filladdress.getText().toString().trim())) {
			ToastUtils.showMessage("详细地址不能为空", getApplicationContext());
		} else if ("".equals(et_zipcode.getText().toString().trim())) {
			ToastUtils.showMessage("邮箱不能为空", getApplicationContext());
		}else if ("".equals(et_profile.getText().toString().trim())) {
            ToastUtils.showMessage("擅长领域不能为空", getApplicationContext());
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 隐藏选择地区动画
	 */
	private void hideLayout() {
		if (layout_select_address.getVisibility() == View.VISIBLE && !isHidingAddress) {
			// The selector slides 220 dp down over 400 ms and becomes GONE only when the animation
			// ends. Until then further calls leave the running slide alone.
			isHidingAddress = true;
			ObjectAnimator animator = ObjectAnimator.ofFloat(layout_select_address, "translationY", 0, PublicUtil.dip2px(getApplicationContext(), 220)).setDuration(400);
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The flag is cleared before the layout is hidden, so the next open and close
					// cycle can animate again.
					isHidingAddress = false;
					layout_select_address.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animator.start();
		}
	}

	/**
	 * 创建礼品
	 */
	private void createGift(int id, int type) {
		// The progress dialog is shown first and closed on both paths: in onRequestFinish once the
		// request ends, or right away in the no-network branch.
		ToastUtils.startProgressDialog(this, "正在处理，请稍后...");
		// A network type of 0 takes the else branch, which shows the no-network message and sends
		// nothing.
		if (TUtils.getNetType(getApplicationContext()) != 0) {
			// Any request still held in httpRequest is cancelled first, so only one create-gift
			// call is pending at a time.
			if (httpRequest != null) {
				httpRequest.cancel();
			}
			// The country is fixed to 中国, and province, city and district come from the labels.
			// The other fields are sent as typed, without the trimming that check applied.
			httpRequest = NetworkTask.getInstance().createGift(id, type, et_giftreceivingname.getText().toString(), et_giftreceivingphone.getText().toString(), "中国", tv_province_name.getText().toString(),
					tv_city_name.getText().toString(), tv_district_name.getText().toString(), et_filladdress.getText().toString(), et_zipcode.getText().toString(), et_profile.getText().toString(),
					new ResponseCallback<GiftDetailsBean>(new TypeToken<JsonBean<GiftDetailsBean>>() {
					}.getType()) {
						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							ToastUtils.stopProgressDialog();
						}

						@Override
						public void onFail(String status, String msg) {
							// A failure status shows the server's message, or a generic failure
							// text when that message is empty.
							ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg, getApplicationContext());
						}

						@Override
						public void onRequestFail() {
							ToastUtils.showMessage("服务器异常", getApplicationContext());
						}

						@Override
						public void onSuccess(GiftDetailsBean obj) {
							ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
							intent = new Intent(GiftReceivingAddressActivity.this, ReceiveagiftActivity.class);
							intent.putExtra("doctorBean", doctorBean);
							// The gift is marked received before it is passed on, so the receipt
							// screen gets the updated bean together with the returned details.
							giftBean.setReceive(1); //设置已领取
							intent.putExtra("giftBean", giftBean);
							intent.putExtra("giftDetailsBean", obj);
							intent.putExtra("isReceive", true);
							// Request code 99 is matched in onActivityResult, which closes this
							// screen when the receipt screen returns.
							startActivityForResult(intent, 99);
						}
					});
		} else {
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			ToastUtils.stopProgressDialog();
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hintKb() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			// Hides the keyboard through the window of the currently focused view, and only while
			// the input method is active.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Whatever the result code, returning from the receipt screen sets result 98 with an
		// intent carrying an empty bundle and finishes, so the caller learns the address step is
		// done.
		case 99:
			try {
				intent = new Intent(this, ReceiveagiftActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				setResult(98, intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

    /**
     * 输入框获得焦点时光标移到末尾，失去焦点时移到第一个字符之后
     */
	class MyAnntitleOnFocusChangeListener implements android.view.View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The five branches differ only in the field they act on.
			if(v.getId()==et_giftreceivingname.getId()){
				if(!hasFocus){
		            // The emptiness check matters because setSelection(1) on empty text would be
		            // outside the text and throw. For example, focus leaving a field holding 13800
		            // puts the cursor at 1, and focus returning puts it at 5.
		            if(!et_giftreceivingname.getText().toString().equals("")){
		                et_giftreceivingname.setSelection(1);
		            }
		        }else{
		            if(!et_giftreceivingname.getText().toString().equals("")){
		                et_giftreceivingname.setSelection(et_giftreceivingname.getText().toString().length());
		            }
		        }
			}else if(v.getId()==et_profile.getId()){
				if(!hasFocus){
		            if(!et_profile.getText().toString().equals("")){
		            	et_profile.setSelection(1);
		            }
		        }else{
		            if(!et_profile.getText().toString().equals("")){
		            	et_profile.setSelection(et_profile.getText().toString().length());
		            }
		        }
			}else if(v.getId()==et_zipcode.getId()){
				if(!hasFocus){
		            if(!et_zipcode.getText().toString().equals("")){
		            	et_zipcode.setSelection(1);
		            }
		        }else{
		            if(!et_zipcode.getText().toString().equals("")){
		            	et_zipcode.setSelection(et_zipcode.getText().toString().length());
		            }
		        }
			}else if(v.getId()==et_giftreceivingphone.getId()){
				if(!hasFocus){
		            if(!et_giftreceivingphone.getText().toString().equals("")){
		            	et_giftreceivingphone.setSelection(1);
		            }
		        }else{
		            if(!et_giftreceivingphone.getText().toString().equals("")){
		            	et_giftreceivingphone.setSelection(et_giftreceivingphone.getText().toString().length());
		            }
		        }
			}else if(v.getId()==et_filladdress.getId()){
				if(!hasFocus){
		            if(!et_filladdress.getText().toString().equals("")){
		            	et_filladdress.setSelection(1);
		            }
		        }else{
		            if(!et_filladdress.getText().toString().equals("")){
		            	et_filladdress.setSelection(et_filladdress.getText().toString().length());
		            }
		        }
			}
		}
	}

	/**
	 * 隐藏动画
	 *
	 */
	class MyOnTouchListener implements android.view.View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideLayout();
			// Returning false leaves the touch to the scroll view, so the same touch that
			// collapses the picker still scrolls.
			return false;
		}
	}
}
