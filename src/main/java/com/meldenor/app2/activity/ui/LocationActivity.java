/*
 * Lets the user pick a location on a map for the doctor, clinic or service record passed in the
 * intent, then saves it to the server. Startup fills the address box and stored coordinates from
 * that record, and the map then asks this class for location updates. The first fix moves the
 * camera, and each camera move or drag runs a 500 m search for nearby places, which fill the lower
 * list; typing runs a keyword search, which fills a second list. Tapping either list copies that
 * place's title, coordinates and region into shared fields, and the OK button sends them through
 * one of three save routines chosen by the intent type.
 */
package com.meldenor.app2.activity.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.AddressAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Acts as its own location source, location listener, geocode and POI search listener, map touch
 * listener and click handler, so every callback reads and writes the shared fields below.
 */
public class LocationActivity extends BaseActivity implements LocationSource,
		AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener,
		PoiSearch.OnPoiSearchListener, AMap.OnMapTouchListener, AdapterView.OnItemClickListener {
	private ImageButton ib_back;
	private TextView tv_title;
	private EditText et_address;
	private ListView lv_address;
	private ImageView iv_location;
	private ImageView iv_pin;
	private EditText et_search;
	private ListView lv_addresses;
	private LinearLayout ll_map;
	private MapView mapView;
	private AMap aMap;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private GeocodeSearch geocoderSearch;
	/**
	 * Start empty, are filled from the incoming record and then from any tapped place; when both
	 * are non-empty, location fixes centre the map on them instead of on the device, and saving
	 * keeps the record's own value when they are empty.
	 */
	private String longitude = "";// 经度
	private String latitude = "";// 纬度
	/**
	 * Written only by the reverse-geocode callback.
	 */
	private String addressName;
	private ClinicBean clinicBean;
	private TextView ib_ok;
	/**
	 * Snapshot of the address box taken at startup; the OK handler compares against it to refuse
	 * saving an unchanged address.
	 */
	private String address;
	private RelativeLayout rl_address;
	/**
	 * Holds the most recent nearby or keyword query; search results whose query does not equal it
	 * are ignored, so a slower, older search cannot overwrite the list.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private PoiResult poiResult; // poi返回的结果
	private List<PoiItem> poiItems;
	private AddressAdapter adapter;
	/**
	 * Finger-down position, compared with the finger-up position in onTouch to tell a drag from a
	 * tap.
	 */
	private float startx;
	private float starty;
	private String province;// 省
	private DoctorBean doctorBean;
	private String city;// 市
	private String district;// 区
	private String country;// 国家
	private ServiceBean serviceBean;
	/**
	 * 1 means the last search was the nearby search around the map centre, 2 means a keyword
	 * search; onPoiSearched uses it to pick which list to fill.
	 */
	private int searchType = 1;
	/**
	 * Kept as a field because saveClinicLocation reads it after the OK handler sets it.
	 */
	private String endaddress;
	/**
	 * City of the first nearby place found, used to restrict keyword searches to that city.
	 */
	private String mapcity;
	/**
	 * Record kind from the intent: 0 doctor, 1 clinic, 2 service, defaulting to 1.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loacation);
		findViewById();
		initView();
		initListener();
		// The map view must receive onCreate with the saved state before init asks it for its map.
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState); // 此方法必须重写
		init();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null guard keeps the map from being configured twice.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// The location marker uses a transparent icon, and its accuracy circle gets zero-alpha
		// colours and zero width, so the location layer draws nothing visible while still driving
		// location updates.
		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.trans));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// Registering this class as the source makes the map call activate and deactivate below.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.getUiSettings().setScaleControlsEnabled(false);
		// Touch events drive a fresh nearby search whenever the map is dragged.
		aMap.setOnMapTouchListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each lifecycle step is forwarded to the map view so it can save and restore its own
		// state.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates and drops the manager, so the next activate builds a new one.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void findViewById() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_ok = (TextView) findViewById(R.id.ib_ok);
		et_address = (EditText) findViewById(R.id.et_address);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		lv_address = (ListView) findViewById(R.id.lv_address);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_pin = (ImageView) findViewById(R.id.iv_pin);
		et_search = (EditText) findViewById(R.id.et_search);
		lv_addresses = (ListView) findViewById(R.id.lv_addresses);
		ll_map = (LinearLayout) findViewById(R.id.ll_map);
	}

	@Override
	protected void initView() {
		tv_title.setText("设置地理位置");
		ib_ok.setVisibility(View.VISIBLE);
		// The record must be loaded first, because the snapshot below reads the address text it
		// sets.
		getIntentData();
		address = et_address.getText().toString().trim();
		if (StringUtils.isEmpty(address)) {
			// The address row stays hidden until there is an address to show; tapping a place
			// makes it visible.
			rl_address.setVisibility(View.GONE);
		} else {
			rl_address.setVisibility(View.VISIBLE);
		}
		// Every edit to the search box may start a keyword search through this watcher.
		et_search.addTextChangedListener(watcher);
	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only non-empty text searches, so clearing the box, as the keyword-list tap does,
			// does not start a new search.
			if (!StringUtils.isEmpty(et_search.getText().toString())) {
				search();//搜索
			}
		}

	};

	private void search() {
		// OK is hidden while keyword results are showing; tapping a result shows it again.
		ib_ok.setVisibility(View.GONE);
		searchType = 2;
		int currentPage = 0;
		String keyWord = et_search.getText().toString().trim();
		// Asks for the first page of up to 10 places matching the keyword in the city from the
		// last nearby search.
		query = new PoiSearch.Query(keyWord, "", mapcity);
		query.setPageSize(10);
		query.setPageNum(currentPage);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/** 获取传来的实体数据 */
	private void getIntentData() {
		type = getIntent().getIntExtra("type", 1);// 0医生1诊所2服务
		// Each case loads the record, puts its address in the box with the cursor at the end, and
		// copies its coordinates into the shared fields.
		switch (type) {
		case 0:// 医生
			doctorBean = (DoctorBean) getIntent().getSerializableExtra(
					"doctorBean");
			if (!StringUtils.isEmpty(doctorBean.getAddress())) {
				et_address.setText(doctorBean.getAddress());
				et_address.setSelection(doctorBean.getAddress().length());
			}
			latitude = doctorBean.getLatitude();
			longitude = doctorBean.getLongitude();
			break;
		case 1:// 诊所
			clinicBean = (ClinicBean) getIntent().getSerializableExtra(
					"clinicBean");
			if (!StringUtils.isEmpty(clinicBean.getAddress())) {
				et_address.setText(clinicBean.getAddress());
				et_address.setSelection(clinicBean.getAddress().length());
			}
			latitude = clinicBean.getLatitude();
			longitude = clinicBean.getLongitude();
			break;
		case 2:// 服务
			serviceBean = (ServiceBean) getIntent().getSerializableExtra(
					"serviceBean");
			if (!StringUtils.isEmpty(serviceBean.getAddress())) {
				et_address.setText(serviceBean.getAddress());
				et_address.setSelection(serviceBean.getAddress().length());
			}
			latitude = serviceBean.getLatitude();
			longitude = serviceBean.getLongitude();
			break;

		default:
			break;
		}

	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		ib_ok.setOnClickListener(this);
		et_address.setOnClickListener(this);
		lv_address.setOnItemClickListener(this);
		iv_location.setOnClickListener(this);
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The manager is created only when absent, so repeated activate calls do not register
		// twice.
		mListener = listener;
		// The 20000000 ms interval is about 5.6 hours (20000000 / 3600000), with a 10 m distance
		// step.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 参数依次为定位provider、时间间隔(毫秒)、距离间隔(米)、定位监听者
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 20000000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing the listener makes onLocationChanged ignore any fix that arrives after
		// deactivation.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * 定位后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Both the map's listener and the fix must be present, otherwise the fix is dropped.
		if (mListener != null && aLocation != null) {
			// 显示系统小蓝点
			mListener.onLocationChanged(aLocation);// 定位变化，会调用此方法
			LatLng point = null;
			// Stored coordinates win over the device fix. For example, a clinic saved at "31.2"
			// and "121.5" centres there even when the device is elsewhere, and after a list tap
			// every later fix recentres on the tapped place.
			if (!StringUtils.isEmpty(latitude)
					&& !StringUtils.isEmpty(longitude)) {
				point = new LatLng(Double.parseDouble(latitude),
						Double.parseDouble(longitude));
			} else {
				point = new LatLng(aLocation.getLatitude(),
						aLocation.getLongitude());
			}
			// Zoom 15, no tilt, no bearing.
			CameraUpdate cameraUpdate = CameraUpdateFactory
					.newCameraPosition(new CameraPosition(point, 15, 0, 0));
			aMap.moveCamera(cameraUpdate);// 地图中央移动到新位置（可能有瓦片加载过程，瓦块消失，再出现）
			// Runs after the camera move, so the search uses the new centre.
			doSearch();
		}
	}

	/**
	 * 逆地理编码查询
	 * 
	 * @param latLonPoint
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Asks for the address within 200 m of the point; the answer arrives in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Code 0 is treated as success; any other code, or a missing formatted address, shows a
		// failure message and leaves addressName unchanged.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress();
			} else {
				ToastUtils.showMessage("获取位置失败", this);
			}
		} else {
			ToastUtils.showMessage("获取位置失败", this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.iv_location:// 点击定位按钮 能够将地图的中心移动到定位点
			// No location is known before the first fix, so the button does nothing until then.
			Location aLocation = aMap.getMyLocation();
			if (aLocation == null) {
				break;
			}
			LatLng point = new LatLng(aLocation.getLatitude(),
					aLocation.getLongitude());
			CameraUpdate cameraUpdate = CameraUpdateFactory
					.newCameraPosition(new CameraPosition(point, 15, 0, 0));
			aMap.moveCamera(cameraUpdate);// 地图中央移动到新位置（可能有瓦片加载过程，瓦块消失，再出现）
			doSearch();
			break;
		case R.id.ib_ok:
			// A doctor whose publish value is 15 gets a message from the str_update_clinic string
			// and cannot save.
			if (doctorBean != null && doctorBean.getPublish() == 15) {
				ToastUtils.showMessage(getString(R.string.str_update_clinic,
						"医生"), getApplicationContext());
				return;
			}
			// The save only proceeds when the box is non-empty and differs from the startup
			// snapshot.
			endaddress = et_address.getText().toString().trim();
			if (StringUtils.isEmpty(endaddress)) {
				ToastUtils.showMessage("您还没有设置地址,请点击下面附近地点条目进行设置",
						this);
				return;
			} else {
				if (endaddress.equals(address)) {
					ToastUtils.showMessage("地址未改变,无需保存!", this);
					return;
				}
				// Types other than 0, 1 and 2 match no case, so OK does nothing for them.
				switch (type) {
				case 0:// 医生
					// The country falls back to "中国" when empty; the other location fields fall
					// back inside setDoctorUpdateInfo.
					setDoctorUpdateInfo(
							StringUtils.isEmpty(country) ? "中国" : country,
							province, city, district, endaddress, latitude,
							longitude);
					break;
				case 1:// 诊所
					saveClinicLocation();
					break;
				case 2:// 服务
					// Each picked value that is empty falls back to the service's current value,
					// so only picked fields change.
					serviceBean.setCountry(StringUtils.isEmpty(country) ? "中国"
							: country);
					serviceBean
							.setLatitude(StringUtils.isEmpty(latitude) ? serviceBean
									.getLatitude() : latitude);
					serviceBean
							.setLongitude(StringUtils.isEmpty(longitude) ? serviceBean
									.getLongitude() : longitude);
					serviceBean
							.setProvince(StringUtils.isEmpty(province) ? serviceBean
									.getProvince() : province);
					serviceBean.setCity(StringUtils.isEmpty(city) ? serviceBean
							.getCity() : city);
					serviceBean
							.setDistrict(StringUtils.isEmpty(district) ? serviceBean
									.getDistrict() : district);
					serviceBean
							.setAddress(StringUtils.isEmpty(endaddress) ? serviceBean
									.getAddress() : endaddress);
					serviceBean
							.setCountry(StringUtils.isEmpty(country) ? "中国"
									: country);
					setServiceAddress();
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	private void setServiceAddress() {
		// The progress dialog opens before the network check, so both branches must close it.
		ToastUtils.startProgressDialog(this, "正在处理，请稍后...");
		// A net type of 0 stops here with a message; any other value sends the request.
		switch (TUtils.getNetType(getApplicationContext())) {
		case 0:// 未连接网络
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			ToastUtils.stopProgressDialog();
			break;
		default: {
			// Any request still in flight is cancelled first, so only the latest save can report
			// back.
			if (httpRequest != null) {
				httpRequest.cancel();
			}
			httpRequest = NetworkTask.getInstance().updateDoctorService(
					serviceBean, MyApplication.getInstance().loginBean.getAccess_token(),
					new ResponseCallback<ServiceBean>(
							new TypeToken<JsonBean<ServiceBean>>() {
							}.getType()) {
						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							// The dialog closes once the request has finished, whatever the
							// outcome.
							ToastUtils.stopProgressDialog();
						}

						@Override
						public void onFail(String status, String msg) {
							ToastUtils.showMessage(
									TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail)
											: msg, getApplicationContext());
						}

						@Override
						public void onRequestFail() {
							ToastUtils.showMessage("服务器异常",
									getApplicationContext());

						}

						@Override
						public void onSuccess(ServiceBean obj) {
							ToastUtils.showMessage(
									getString(R.string.str_doSomeThingSuccess),
									getApplicationContext());
							// Publishes the server's updated service on the EventBus, then closes
							// the screen.
							EventBus.getDefault().post(obj);
							finish();

						}
					});
			break;
		}
		}
	}

	/**
	 * 保存地址
	 */
	private void setDoctorUpdateInfo(String country, String province,
			String city, String district, String address, String latitude,
			String longitude) {
		// Parameters shadow the fields of the same names; the call passes the picked values.
		ToastUtils.startProgressDialog(this, "正在处理，请稍后...");

		switch (TUtils.getNetType(getApplicationContext())) {
		case 0:// 未连接网络
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			ToastUtils.stopProgressDialog();
			break;
		default: {
			if (httpRequest != null) {
				httpRequest.cancel();
			}
			// Only the location arguments come from the picked values, each falling back to the
			// doctor's current value when empty; every other field is passed through unchanged.
			httpRequest = NetworkTask.getInstance().setDoctorUpdateInfo(
					MyApplication.getInstance().loginBean.getAccess_token(),
					"" + doctorBean.getId(),
					doctorBean != null ? doctorBean.getRealname() : "",
					doctorBean != null ? doctorBean.getTitle() : "",
					doctorBean != null ? doctorBean.getHospital() : "",
					doctorBean != null ? doctorBean.getDescriptions() : "",
					doctorBean != null ? doctorBean.getProjects() : "",
					doctorBean != null ? doctorBean.getEnabled() + "" : "",
					doctorBean != null ? doctorBean.getPublish() + "" : "",
					StringUtils.isEmpty(country) ? doctorBean.getCountry()
							: country,
					StringUtils.isEmpty(province) ? doctorBean.getProvince()
							: province,
					StringUtils.isEmpty(city) ? doctorBean.getCity() : city,
					StringUtils.isEmpty(district) ? doctorBean.getDistrict()
							: district,
					StringUtils.isEmpty(address) ? doctorBean.getAddress()
							: address,
					StringUtils.isEmpty(latitude) ? doctorBean.getLatitude()
							: latitude,
					StringUtils.isEmpty(longitude) ? doctorBean.getLongitude()
							: longitude,
					doctorBean != null ? doctorBean.getSuperioritys() : "",
					doctorBean != null ? doctorBean.getWinning() : "",
					new ResponseCallback<DoctorBean>(
							new TypeToken<JsonBean<DoctorBean>>() {
							}.getType()) {
						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							ToastUtils.stopProgressDialog();
						}

						@Override
						public void onFail(String status, String msg) {
							ToastUtils.showMessage(
									TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail)
											: msg, getApplicationContext());

						}

						@Override
						public void onRequestFail() {
							ToastUtils.showMessage("服务器异常",
									getApplicationContext());

						}

						@Override
						public void onSuccess(DoctorBean obj) {
							ToastUtils.showMessage(
									getString(R.string.str_doSomeThingSuccess),
									getApplicationContext());
							// Publishes the server's updated doctor on the EventBus, then closes
							// the screen.
							EventBus.getDefault().post(obj);
							finish();

						}
					});
			break;
		}
		}

	}

	/** 保存设置的坐标 */
	private void saveClinicLocation() {
		String access_token = MyApplication.getInstance().loginBean.getAccess_token();
		// With no network this branch returns silently, with no message and no dialog.
		switch (TUtils.getNetType(this)) {
		case 0:// 未连接网络
			break;

		default: {
			ToastUtils.startProgressDialog(this, "正在处理中,请稍后...");
			// The clinic record is changed in place before the request, so it keeps the new values
			// even if the save fails.
			clinicBean
					.setLatitude(StringUtils.isEmpty(latitude) ? clinicBean
							.getLatitude() : latitude);
			clinicBean
					.setLongitude(StringUtils.isEmpty(longitude) ? clinicBean
							.getLongitude() : longitude);
			clinicBean
					.setProvince(StringUtils.isEmpty(province) ? clinicBean
							.getProvince() : province);
			clinicBean.setCity(StringUtils.isEmpty(city) ? clinicBean.getCity()
					: city);
			clinicBean
					.setDistrict(StringUtils.isEmpty(district) ? clinicBean
							.getDistrict() : district);
			clinicBean
					.setAddress(StringUtils.isEmpty(endaddress) ? clinicBean
							.getAddress() : endaddress);
			clinicBean
					.setCountry(StringUtils.isEmpty(country) ? "中国" : country);

			NetworkTask.getInstance().updateClinic(
					clinicBean,
					access_token,
					new ResponseCallback<ClinicBean>(
							new TypeToken<JsonBean<ClinicBean>>() {
							}.getType()) {

						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							ToastUtils.stopProgressDialog();
						}

						@Override
						public void onSuccess(ClinicBean obj) {
							ToastUtils.showMessage("地址设置成功", LocationActivity.this);
							// On success the app-wide clinic copy is updated with the saved
							// fields. Listeners are then notified by posting 105 on the EventBus.
							MyApplication.getInstance().clinicBean.setLatitude(clinicBean.getLatitude());
							MyApplication.getInstance().clinicBean.setLongitude(clinicBean.getLongitude());
							MyApplication.getInstance().clinicBean.setProvince(clinicBean.getProvince());
							MyApplication.getInstance().clinicBean.setCity(clinicBean.getCity());
							MyApplication.getInstance().clinicBean.setDistrict(clinicBean.getDistrict());
							MyApplication.getInstance().clinicBean.setAddress(clinicBean.getAddress());
							EventBus.getDefault().post(105);
							finish();
						}

						@Override
						public void onFail(String status, String msg) {
							ToastUtils.showMessage("地址设置失败,请重试",
									getApplicationContext());
						}

						@Override
						public void onRequestFail() {
							ToastUtils.showMessage("程序异常",
									getApplicationContext());
						}
					});
		}
			break;

		}
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	@SuppressLint("NewApi")
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Code 0 is treated as success; otherwise, or when the query is missing, a retry message
		// is shown.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {
				// Results for any query other than the latest one are dropped without a message.
				if (result.getQuery().equals(query)) {
					poiResult = result;
					poiItems = poiResult.getPois();
					if (searchType == 1) {// 地图中心周边搜索
						if (poiItems != null && poiItems.size() > 0) {
							// Walking backwards lets removals skip nothing. For three places with
							// an untitled middle one: index 2 is kept, index 1 is removed, index 0
							// is kept, and no unvisited index shifts.
							for (int i = poiItems.size() - 1; i >= 0; i--) {
								if (StringUtils.isEmpty(poiItems.get(i)
										.getTitle())) {
									poiItems.remove(poiItems.get(i));
								}
							}
							if (poiItems.size() > 0) {
								// Remembered for later keyword searches; it stays unchanged if
								// every place was untitled.
								mapcity = poiItems.get(0).getCityName();
							}
							adapter = new AddressAdapter(this, poiItems);
							// Bounces the pin up 40 px and back down, 200 ms each, so 400 ms in
							// total, to signal a fresh result; older platforms skip the animation.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// 开启动画
								ObjectAnimator objectAnimator1 = ObjectAnimator
										.ofFloat(iv_pin, "translationY",
												new float[] { 0.0f, -40.0f })
										.setDuration(200);
								ObjectAnimator objectAnimator2 = ObjectAnimator
										.ofFloat(iv_pin, "translationY",
												new float[] { -40.0f, 0.0f })
										.setDuration(200);
								AnimatorSet animatorSet = new AnimatorSet();
								animatorSet
										.playSequentially(objectAnimator1, objectAnimator2);
								animatorSet.start();
							}
							lv_address.setAdapter(adapter);
						} else {
							ToastUtils.showMessage("获取地址信息失败,请重新移动地图",
									this);
						}
					} else {// 关键字搜索，点击列表条目后列表隐藏
						// Keyword results go to the second list, which overlays the map until a
						// row is tapped.
						if (poiItems != null && poiItems.size() > 0) {
							for (int i = poiItems.size() - 1; i >= 0; i--) {
								if (StringUtils.isEmpty(poiItems.get(i)
										.getTitle())) {
									poiItems.remove(poiItems.get(i));
								}
							}
							adapter = new AddressAdapter(this, poiItems);
							lv_addresses.setVisibility(View.VISIBLE);
							lv_addresses.setAdapter(adapter);
							// Any scroll hides the soft keyboard so it does not cover the results.
							lv_addresses
									.setOnScrollListener(new AbsListView.OnScrollListener() {
										@Override
										public void onScrollStateChanged(
												AbsListView view, int scrollState) {
											hintKb();
										}

										@Override
										public void onScroll(
												AbsListView view,
												int firstVisibleItem,
												int visibleItemCount,
												int totalItemCount) {

										}
									});
							lv_addresses
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// A tap fills the address, hides the list, shows OK
											// again, stores the place's coordinates and region,
											// and recentres the map.
											PoiItem item = (PoiItem) parent
													.getItemAtPosition(position);
											rl_address.setVisibility(View.VISIBLE);
											et_address.setText(""
													+ item.getTitle());
											lv_addresses
													.setVisibility(View.GONE);
											ib_ok.setVisibility(View.VISIBLE);
											// Clearing the box does not search again, because the
											// watcher ignores empty text.
											et_search.setText("");
											hintKb();
											LatLonPoint point = item
													.getLatLonPoint();
											LatLng latLng = new LatLng(point
													.getLatitude(), point
													.getLongitude());
											latitude = "" + point.getLatitude();
											longitude = ""
													+ point.getLongitude();
											province = "" + item.getProvinceName();
											city = "" + item.getCityName();
											district = "" + item.getAdName();
											CameraUpdate cameraUpdate = CameraUpdateFactory
													.newCameraPosition(new CameraPosition(
															latLng, 15, 0, 0));
											aMap.moveCamera(cameraUpdate);// 地图中央移动到新位置（可能有瓦片加载过程，瓦块消失，再出现）
											// Switches back to a nearby search around the tapped
											// place, refreshing the lower list.
											doSearch();
										}
									});
						} else {
							ToastUtils.showMessage("获取地址信息失败,请重新输入关键字",
									this);
						}
					}
				}
			} else {
				ToastUtils.showMessage("获取地址信息失败,请重试", this);
			}
		} else {
			ToastUtils.showMessage("获取地址信息失败,请重试", this);
		}
	}

	@Override
	public void onTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN://手指按下
			startx = event.getX();
			starty = event.getY();
			break;
		case MotionEvent.ACTION_UP://手指抬起，地图被拖动过则重新搜索
			float endx = event.getX();
			float endy = event.getY();
			// Any movement between down and up counts as a drag. For example, down at (100,200)
			// and up at (100,230) gives dy = 30, so a search runs; a tap that does not move does
			// not.
			if ((endx - startx) != 0 || (endy - starty) != 0) {
				doSearch();
			}
			break;
		}
	}

	private void doSearch() {
		// Marks the pending search as nearby and replaces the shared query, so any keyword results
		// still in flight are ignored.
		searchType = 1;
		int currentPage = 0;
		aMap.setOnMapClickListener(null);
		// An empty keyword and type, so the bound below alone limits the results; the first page
		// holds at most 6 places.
		query = new PoiSearch.Query("", "");
		query.setPageSize(6);// 每页6条
		query.setPageNum(currentPage);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		CameraPosition cameraPosition = aMap.getCameraPosition();
		LatLonPoint lp = new LatLonPoint(cameraPosition.target.latitude,
				cameraPosition.target.longitude);
		// The bound is centred on the camera target, so a search after a drag or camera move
		// covers the new view.
		poiSearch.setBound(new PoiSearch.SearchBound(lp, 500, true));// 地图中心500米范围
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		rl_address.setVisibility(View.VISIBLE);
		// Copies the tapped nearby place into the address box and the shared coordinate and region
		// fields used by the save routines; an untitled place leaves the box as it was.
		PoiItem poiItem = (PoiItem) parent.getItemAtPosition(position);
		if (!StringUtils.isEmpty(poiItem.getTitle())) {
			et_address.setText(poiItem.getTitle());
			et_address.setSelection(poiItem.getTitle().length());
		}

		LatLonPoint point = poiItem.getLatLonPoint();
		latitude = "" + point.getLatitude();
		longitude = "" + point.getLongitude();
		province = "" + poiItem.getProvinceName();
		city = "" + poiItem.getCityName();
		district = "" + poiItem.getAdName();
	}

	/**
	 * Hides the soft keyboard for the focused view, but only while the input method is active.
	 */
	private void hintKb() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
}
