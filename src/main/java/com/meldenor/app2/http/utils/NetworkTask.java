/*
 * Wraps each server endpoint the client calls in a method that builds a string-to-string parameter
 * map, creates an HttpRequest for a fixed endpoint path and sends it at once, returning what
 * sendPostRequest or sendGetRequest gives back. Most methods start from getParams, which puts the
 * logged-in user's access token from the shared application object into a fresh map, and then add
 * their own keys. A few replace that token with one the caller passes, start from an empty or
 * bean-derived map, or send no map at all. Responses reach the caller through the callback, whose
 * generic type names the bean the response is parsed into. One shared instance is reached through
 * getInstance, and it also lazily owns a fixed thread pool.
 */
package com.meldenor.app2.http.utils;

import com.meldenor.app2.MyApplication;
import com.meldenor.app2.json.bean.AppointmentBean;
import com.meldenor.app2.json.bean.ArticleBean;
import com.meldenor.app2.json.bean.ArticleTypeBean;
import com.meldenor.app2.json.bean.AuthenticationInfoBean;
import com.meldenor.app2.json.bean.BankCardBean;
import com.meldenor.app2.json.bean.BrokersBean;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.ClinicListBean;
import com.meldenor.app2.json.bean.ClinicTypeBean;
import com.meldenor.app2.json.bean.CooperativeBean;
import com.meldenor.app2.json.bean.DivideBean;
import com.meldenor.app2.json.bean.DocReceivedInvitationBean;
import com.meldenor.app2.json.bean.DoctorAllIncomeBeam;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.FriendInvitationBean;
import com.meldenor.app2.json.bean.GetBrokerIncomeBean;
import com.meldenor.app2.json.bean.GiftBean;
import com.meldenor.app2.json.bean.GiftDetailsBean;
import com.meldenor.app2.json.bean.HospitalBean;
import com.meldenor.app2.json.bean.InformationChannelBean;
import com.meldenor.app2.json.bean.InviteLinkBean;
import com.meldenor.app2.json.bean.JudgeBean;
import com.meldenor.app2.json.bean.ManagerBean;
import com.meldenor.app2.json.bean.MedicineMergeBean;
import com.meldenor.app2.json.bean.MeetingBean;
import com.meldenor.app2.json.bean.MemberBean;
import com.meldenor.app2.json.bean.MessagerecordBean;
import com.meldenor.app2.json.bean.MyIncomeDetailBean;
import com.meldenor.app2.json.bean.MyincomeBean;
import com.meldenor.app2.json.bean.OnLineStatusBean;
import com.meldenor.app2.json.bean.OrderBean;
import com.meldenor.app2.json.bean.OrderMessage;
import com.meldenor.app2.json.bean.PartnerBean;
import com.meldenor.app2.json.bean.Project;
import com.meldenor.app2.json.bean.PubServiceBean;
import com.meldenor.app2.json.bean.ReferralDoctorBean;
import com.meldenor.app2.json.bean.ReferralHistoryBean;
import com.meldenor.app2.json.bean.ReferralIncomeBean;
import com.meldenor.app2.json.bean.ReferralOrderDetailsBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.ServiceMobileCommunicationBean;
import com.meldenor.app2.json.bean.UserWaiRevenueBreakDownBean;
import com.meldenor.app2.json.bean.VermicelliBean;
import com.meldenor.app2.json.bean.WeekBean;
import com.meldenor.app2.json.bean.audio.AudioBean;
import com.meldenor.app2.json.bean.base.DoctorScreeningBean;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.json.bean.base.PagingJsonBean;
import com.meldenor.app2.json.bean.base.UserRevenueBreakdownBean;
import com.meldenor.app2.json.bean.base.VermicelliPagingJsonBean;
import com.meldenor.app2.json.bean.message.GetTimeIdInfoBean;
import com.meldenor.app2.json.bean.message.SystemMsgBean;
import com.meldenor.app2.yjk.utils.JsonBeanUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求帮助类
 */
public class NetworkTask {

    /**
     * The single shared instance. It is created on the first getInstance call and kept for the
     * life of the process.
     */
    private static NetworkTask networkTask;

    /**
     * Private, so every caller goes through getInstance and shares one instance and its one thread
     * pool.
     */
    private NetworkTask() {
    }

    /**
     * Number of threads in the pool getThreadPool builds. A change only reaches a pool created
     * after it, because the pool is built once and then reused.
     */
    private int threadCount = 5;
    /**
     * Null until the first getThreadPool call. After that, the same executor is handed out every
     * time.
     */
    private ExecutorService mThreadPool;

    /**
     * Builds a fixed pool of threadCount threads on first use. With five tasks already running,
     * further tasks wait in the executor's queue. The field is never reset, so a caller that shuts
     * this pool down makes every later submission through it be rejected.
     */
    public ExecutorService getThreadPool() {
        if (mThreadPool == null) {
            mThreadPool = Executors.newFixedThreadPool(threadCount);
        }
        return mThreadPool;
    }

    /**
     * Synchronized on the class, so two threads calling at the same moment cannot each create an
     * instance. The null check and the creation run as one step.
     */
    public synchronized static NetworkTask getInstance() {
        if (networkTask == null) {
            networkTask = new NetworkTask();
        }
        return networkTask;
    }

    /**
     * 获取部分必要参数
     */
    public HashMap<String, String> getParams() {
        // A new map is built for each call, so every request method can add its own keys without
        // touching another request's parameters.
        HashMap<String, String> params = new HashMap<>();
        // When no user is logged in (loginBean is null), the token is sent as an empty string
        // rather than left out, so the access_token key is always present. login calls this before
        // a token exists, so it sends that empty value.
        params.put("access_token", MyApplication.getInstance().loginBean != null ? MyApplication.getInstance().loginBean.getAccess_token() : "");
        return params;
    }

    /**
     * 诊所详情
     */
    public HttpRequest getClinicInfo(HashMap<String, String> params, ResponseCallback<ClinicBean> responseCallback) {
        // Sends the caller's map unchanged. Nothing is added here, so the caller must include
        // access_token, for example by starting from getParams.
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/info", responseCallback).sendPostRequest();
    }

    /**
     * 设为默认
     *
     * @return
     */
    public HttpRequest setClinicLoginLog(HashMap<String, String> params, ResponseCallback<Object> responseCallback) {
        // Like getClinicInfo, no token is added, so the caller's map must already carry whatever
        // the endpoint needs.
        return new HttpRequest(params, "http://app.clinicapp.example/api/manager/login-log", responseCallback).sendPostRequest();
    }

    /**
     * 诊所医生列表
     */
    public HttpRequest getClinicDoctorList(int clinic_id, ResponseCallback<List<DoctorBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // The int id becomes text through string concatenation, so 12 is sent as "12". Every int
        // parameter in this class is converted the same way.
        params.put("clinic_id", clinic_id + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/doctor/list", responseCallback).sendPostRequest();
    }

    /**
     * 医生执业协议结构。需将邀请信息传回服务器端
     */
    public HttpRequest doAgreeNatiation(int invite_id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // Accepting here and rejecting in doRefuseNatiation send the same invite_id key. Only the
        // endpoint path decides which action the server takes.
        params.put("invite_id", invite_id + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/doctor/join", responseCallback).sendPostRequest();
    }

    /**
     * 在线状态
     *
     * @param token
     * @param im_online 在线/离线
     */
    public HttpRequest onLineStatus(String token, int im_online, ResponseCallback<OnLineStatusBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // Only im_online is added to the map. The access token comes from getParams.
        params.put("im_online", im_online + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/doctor/online-status", responseCallback).sendPostRequest();
    }

    /**
     * 医生拒绝任职协议
     */
    public HttpRequest doRefuseNatiation(int invite_id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // Same key and value shape as doAgreeNatiation; only the path differs.
        params.put("invite_id", invite_id + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/doctor/reject", responseCallback).sendPostRequest();
    }


    /**
     * 获取邀请
     */
    public HttpRequest getInvitationList(ResponseCallback<List<DocReceivedInvitationBean>> responseCallback) {
        // Sends no parameters besides the access token, so the server can only tell whose
        // invitations to return from that token.
        return new HttpRequest(getParams(), "http://app.clinicapp.example/api/doctor/invites", responseCallback).sendPostRequest();
    }


    /**
     * 获取医生提供某诊所的服务列表
     */
    public HttpRequest getDoctorServiceList(int doctor_id, int clinic_id, ResponseCallback<List<ServiceBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // Both ids are always sent, because an int has no absent value.
        params.put("doctor_id", doctor_id + "");
        params.put("clinic_id", clinic_id + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/doctor/service/list", responseCallback).sendPostRequest();
    }

    /**
     * 删除服务
     *
     * @param serviceId
     * @return
     */
    public HttpRequest deleteService(String serviceId, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // The id is passed through as given. A null serviceId is stored as a null value in the
        // map.
        params.put("id", serviceId);
        return new HttpRequest(params, "http://app.clinicapp.example/api/doctor/service/delete", responseCallback).sendPostRequest();
    }

    /**
     * 公有服务列表
     */
    public HttpRequest getPubServiceList(ResponseCallback<List<PubServiceBean>> responseCallback) {
        // Passes null instead of a map, so this request carries no parameters at all, not even
        // access_token.
        return new HttpRequest(null, "http://app.clinicapp.example/api/service/list", responseCallback).sendPostRequest();
    }

    /**
     * doctor_id	int	是	医生ID
     * realname           否	真实姓名，字符串
     * title	                否	职称
     * hospital	        否	所在医院：字符串
     * descriptions	    否	个人简述/个人介绍：字符串
     * projects	            否	专业领域：多个以逗号隔开
     * enabled	               否	执业状态：-1已解约，0待执业，1执业中
     * publish	           否	是否开放执业：0否，1是
     * country	            否	国家：字符串
     * province	            否	省份：字符串
     * city	                否	城市：字符串
     * district	            否	区：字符串
     * address	           否	地址：字符串
     * latitude	            否	纬度:数字
     * longitude	        否	经度:数字
     * superioritys	        否	服务优势：多个以逗号隔开
     * winning	            否	服务项目：多个以逗号隔开
     */
    public HttpRequest setDoctorUpdateInfo(String token, String doctor_id, String realname, String title, String hospital, String description, String projects, String enabled,
                                           String publish, String country, String province, String city, String district, String address, String latitude, String longitude,
                                           String superiority, String winning, ResponseCallback<DoctorBean> responseCallback) {
        // Each argument is put under its own key. Null arguments are stored as null map values
        // rather than dropped, so HttpRequest's handling of nulls decides what the server
        // receives.
        HashMap<String, String> params = getParams();
        params.put("doctor_id", doctor_id);
        params.put("realname", realname);
        params.put("title", title);
        params.put("hospital", hospital);
        // The Java parameter is description, but it is sent under the plural key descriptions.
        params.put("descriptions", description);//个人简述/个人介绍：字符串
        params.put("projects", projects);
        params.put("enabled", enabled);
        params.put("publish", publish);
        params.put("country", country);
        params.put("province", province);
        params.put("city", city);
        params.put("district", district);
        params.put("address", address);
        // Latitude and longitude arrive as strings and are sent exactly as given, with no numeric
        // check.
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        // The parameter superiority is sent under the key superioritys.
        params.put("superioritys", superiority);
        params.put("winning", winning);
        return new HttpRequest(params, "http://app.clinicapp.example/api/doctor/edit", responseCallback).sendPostRequest();
    }

    /**
     * 创建礼品地址
     */
    public HttpRequest createGift(int id, int type, String name, String mobile, String country, String province, String city, String district, String address, String code, String descriptions, ResponseCallback<GiftDetailsBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // id and type are ints converted to text. The remaining address and contact fields are
        // passed through as given.
        params.put("id", id + "");
        params.put("type", type + "");
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("country", country);
        params.put("province", province);
        params.put("city", city);
        params.put("district", district);
        params.put("address", address);
        // code and descriptions complete the address record. Like the other String fields, a null
        // is kept as a null map value.
        params.put("code", code);
        params.put("descriptions", descriptions);
        return new HttpRequest(params, "http://app.clinicapp.example/api/gift/create", responseCallback).sendPostRequest();
    }

    /**
     * 更新服务信息
     */
    public HttpRequest updateDoctorService(ServiceBean serviceBean, String token, ResponseCallback<ServiceBean> responseCallback) {
        // Starts from the map JsonBeanUtil.toMap returns for the bean instead of from getParams,
        // so the logged-in token is not added automatically.
        HashMap<String, String> params = JsonBeanUtil.toMap(serviceBean);
        // Sets or replaces access_token with the caller's token, which is the only token this
        // request carries.
        params.put("access_token", token);
        return new HttpRequest(params, "http://app.clinicapp.example/api/doctor/service/edit", responseCallback).sendPostRequest();
    }

    /**
     * 获取邀请链接
     * <p>
     * clinic_id	 否	诊所ID：数字
     * type	     是	类型：0微信邀请经纪人，1APP邀请经纪人，2微信邀请 医生，3APP邀请医生
     * other_id	 否	邀请医生时，为经纪人ID：数字
     */
    public HttpRequest getInviteLink(String clinic_id, String type, String other_id, ResponseCallback<InviteLinkBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // All three values are passed through as strings. The javadoc marks only type as required,
        // so clinic_id and other_id may be null and end up as null map values.
        params.put("clinic_id", clinic_id);
        params.put("type", type);
        params.put("other_id", other_id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/invite/link", responseCallback).sendPostRequest();
    }

    /**
     * 添加服务
     */
    public HttpRequest addDoctorService(int doctor_id, int clinicId, int serviceId, ResponseCallback<ServiceBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // The three ids are ints and are always sent, converted to text.
        params.put("doctor_id", doctor_id + "");
        params.put("clinic_id", clinicId + "");
        params.put("service_id", serviceId + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/doctor/service/create", responseCallback).sendPostRequest();
    }

    /**
     * 获取签约信息
     */
    public HttpRequest getAuthenticationInfo(int doctor_id, ResponseCallback<List<AuthenticationInfoBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // The doctor id selects whose qualification records come back as a list.
        params.put("doctor_id", doctor_id + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/user/qualification", responseCallback).sendPostRequest();
    }

    /**
     * 获取诊所认证资料
     *
     * @param responseCallback
     * @return
     */
    public HttpRequest getClinicQualification(HashMap<String, String> params, ResponseCallback<List<AuthenticationInfoBean>> responseCallback) {
        // Uses the caller's map as it is, like getClinicInfo.
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/qualification", responseCallback).sendPostRequest();
    }

    /**
     * @param doctor_id
     * @param imgPath
     * @param type      证件类型
     * @param responseCallback
     * @return
     */
    public HttpRequest doAuthentication(int doctor_id, String imgPath, int type, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // The image location is sent under img_href, and type is the numeric document type the
        // javadoc mentions.
        params.put("doctor_id", doctor_id + "");
        params.put("img_href", imgPath);
        params.put("type", type + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/user/apply-verfity", responseCallback).sendPostRequest();
    }

    /**
     * 验证身份信息是否加入认证信息列表
     * doctor_id	int	是	医生ID
     * id_number	string	是	身份证号
     *
     * @param responseCallback
     * @return
     */
    public HttpRequest doAuthentiIdnumber(int doctor_id, String idnumber, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("doctor_id", doctor_id + "");
        // The ID number goes under id_number, which differs from the Java parameter name idnumber.
        params.put("id_number", idnumber);
        return new HttpRequest(params, "http://app.clinicapp.example/api/user/setidcard", responseCallback).sendPostRequest();
    }

    /**
     * 诊所图片认证
     * file_type	是	类型
     * file	    是	文件url  : string   图片url
     *
     * @param imgPath
     * @param type
     * @param responseCallback
     * @return
     */
    public HttpRequest ClinicQualification(String imgPath, int type, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // clinic_id comes from the application's current clinicBean, not from an argument, so a
        // clinic must be selected before this is called. When clinicBean is null, getId() throws a
        // NullPointerException here.
        params.put("clinic_id", MyApplication.getInstance().clinicBean.getId() + "");
        params.put("file", imgPath);
        params.put("file_type", type + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/verify", responseCallback).sendPostRequest();
    }

    /**
     * 获取医生信息
     */
    public HttpRequest getDoctorInfo(String token, ResponseCallback<DoctorBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // Takes no id, so the access token alone picks the doctor record the server returns. The
        // overload taking an int below queries a doctor by id instead.
        return new HttpRequest(params, "http://app.clinicapp.example/api/doctor/info", responseCallback).sendPostRequest();
    }

    /**
     * 获取分成比例
     */
    public HttpRequest getDivider(String token, ResponseCallback<DivideBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // Token-only request; the result is parsed into a DivideBean.
        return new HttpRequest(params, "http://app.clinicapp.example/api/dividend/percentage", responseCallback).sendPostRequest();
    }

    /**
     * 获取指定医生的信息
     */
    public HttpRequest getDoctorInfo(int doctor_id, ResponseCallback<DoctorBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // The id is sent under the key id, not doctor_id, and to a different endpoint than the
        // token-only overload.
        params.put("id", doctor_id + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/doctor/info-for-id", responseCallback).sendPostRequest();
    }

    /**
     * 获取礼品详情
     */
    public HttpRequest getGiftInfo(int id, int type, ResponseCallback<GiftDetailsBean> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("id", id + "");
        params.put("type", type + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/gift/details", responseCallback).sendPostRequest();
    }

    /**
     * 经纪人信息.
     */
    public HttpRequest getBroersInfo(String token, ResponseCallback<BrokersBean> responseCallback) {
        // Builds a bare map instead of calling getParams, so only the caller's token is sent and
        // there is no empty-string fallback. A null token is stored as a null value.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", token);
        return new HttpRequest(params, "http://app.clinicapp.example/api/manager/info", responseCallback).sendPostRequest();
    }

    /**
     * 更新诊所信息
     */
    public HttpRequest updateClinic(ClinicBean clinicBean, String token, ResponseCallback<ClinicBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // The clinic id comes from the application's current clinicBean, not from the clinicBean
        // argument, so both must refer to the same clinic. A null current clinicBean throws here.
        params.put("clinic_id", MyApplication.getInstance().clinicBean.getId() + "");
        // The bean's project list is turned into one comma-separated string of ids.
        List<Project> projects = clinicBean.getProjects();
        StringBuffer sb = new StringBuffer();
        // A null or empty list leaves the buffer empty, which leads to project being sent as an
        // empty string below.
        if (projects != null && projects.size() > 0) {
            for (Project project : projects) {
                // Each id is followed by a comma, so project ids 3 and 7 leave the buffer holding
                // "3,7,".
                sb.append(project.getId() + ",");
            }
        }
        // 去掉末尾的逗号
        if (sb.length() > 0) {
            // Drops the trailing comma, so "3,7," becomes "3,7". The length check above keeps
            // substring from running on an empty buffer, where the end index would be -1 and it
            // would throw.
            params.put("project", sb.toString().substring(0, sb.length() - 1));
        } else {
            // An explicit empty string keeps the project key present even when the clinic has no
            // projects.
            params.put("project", "");
        }

        //诊所头像
        params.put("avatar", textOf(clinicBean.getAvatar()));
        //诊所名称
        params.put("name", textOf(clinicBean.getName()));
        //诊所电话
        params.put("phone", textOf(clinicBean.getPhone()));
        //诊所描述
        params.put("descriptions", textOf(clinicBean.getDescriptions()));
        //诊所环境
        params.put("physical", textOf(clinicBean.getPhysical()));
        //国家
        params.put("country", textOf(clinicBean.getCountry()));
        //省
        params.put("province", textOf(clinicBean.getProvince()));
        //城市
        params.put("city", textOf(clinicBean.getCity()));
        //纬度
        params.put("latitude", textOf(clinicBean.getLatitude()));
        //经度
        params.put("longitude", textOf(clinicBean.getLongitude()));
        // District and address go through textOf like the other fields, so missing values are sent
        // as empty strings.
        params.put("district", textOf(clinicBean.getDistrict()));
        params.put("address", textOf(clinicBean.getAddress()));
        //诊所状态 -1删除
        params.put("enabled", textOf(clinicBean.getEnabled()));
        //是否公开
        params.put("publish", textOf(clinicBean.getPublish()));
        // This variant sends publish but not admin_count. updateClinicProject posts to the same
        // edit endpoint with the opposite choice.
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/edit", responseCallback).sendPostRequest();
    }

    /**
     * Converts a field value into request text. null becomes "", and anything else becomes its
     * String.valueOf form, so an Integer 1 becomes "1". This way optional bean fields are sent as
     * empty values rather than nulls.
     */
    private static String textOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 更新诊所信息
     */
    public HttpRequest updateClinicProject(ClinicBean clinicBean, String project, String token, ResponseCallback<ClinicBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // Here the id comes from the bean argument, unlike updateClinic, which reads the
        // application's current clinic.
        params.put("clinic_id", clinicBean.getId() + "");
        //诊所头像
        params.put("avatar", textOf(clinicBean.getAvatar()));
        // The project string is sent as given, without textOf. The caller supplies the
        // already-joined ids, and a null stays a null map value.
        params.put("project", project);
        //诊所名称
        params.put("name", textOf(clinicBean.getName()));
        //诊所电话
        params.put("phone", textOf(clinicBean.getPhone()));
        //诊所描述
        params.put("descriptions", textOf(clinicBean.getDescriptions()));
        //诊所环境
        params.put("physical", textOf(clinicBean.getPhysical()));
        //国家
        params.put("country", textOf(clinicBean.getCountry()));
        //省
        params.put("province", textOf(clinicBean.getProvince()));
        //城市
        params.put("city", textOf(clinicBean.getCity()));
        //纬度
        params.put("latitude", textOf(clinicBean.getLatitude()));
        //经度
        params.put("longitude", textOf(clinicBean.getLongitude()));
        // District and address are made null-tolerant through textOf, as in updateClinic.
        params.put("district", textOf(clinicBean.getDistrict()));
        params.put("address", textOf(clinicBean.getAddress()));
        //诊所状态 -1删除
        params.put("enabled", textOf(clinicBean.getEnabled()));
        //经纪人个数
        params.put("admin_count", clinicBean.getAdmin_count() + "");
        // Same edit endpoint as updateClinic, but sends admin_count instead of publish and takes
        // the caller's project string instead of joining the bean's list.
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/edit", responseCallback).sendPostRequest();
    }


    /**
     * 获取排班列表
     */
    public HttpRequest getTimesList(ResponseCallback<List<WeekBean>> responseCallback) {
        // Token-only request; the response is a list of WeekBean entries.
        HashMap<String, String> params = getParams();
        return new HttpRequest(params, "http://app.clinicapp.example/api/times/list", responseCallback).sendPostRequest();
    }

    /**
     * 获取订单
     */
    public HttpRequest getClinicOrders(int pageIndex, int pageSize, int state, int type, int doctor_id, int clinic_id, ResponseCallback<PagingJsonBean<List<OrderBean>>> responseCallback) {
        HashMap<String, String> params = getParams();
        // All six values are always sent, because ints cannot be absent. The caller has to pass
        // explicit values for the state, type, doctor and clinic filters as well as for paging.
        params.put("clinic_id", clinic_id + "");
        params.put("doctor_id", doctor_id + "");
        params.put("type", type + "");
        params.put("page_index", pageIndex + "");
        params.put("page_size", pageSize + "");
        params.put("state", state + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/order/clinic/clinic-list", responseCallback).sendPostRequest();
    }

    /**
     * 获取订单列表
     */
    public HttpRequest getDoctorOrderList(int pageIndex, int pageSize, int state, int clinic_id, ResponseCallback<PagingJsonBean<List<OrderBean>>> responseCallback) {
        HashMap<String, String> params = getParams();
        // Page index and size are sent as text with the state and clinic filters, and the result
        // comes back wrapped in a PagingJsonBean.
        params.put("page_index", pageIndex + "");
        params.put("page_size", pageSize + "");
        params.put("state", state + "");
        params.put("clinic_id", clinic_id + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/order/doctor/list", responseCallback).sendPostRequest();
    }

    /**
     * 标记消息已读
     */
    public HttpRequest markReadMessage(String order_id, ResponseCallback responseCallback) {
        // The callback is a raw ResponseCallback, so no bean type is declared for the response.
        HashMap<String, String> params = getParams();
        params.put("order_id", order_id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/message/read-message", responseCallback).sendPostRequest();
    }

    /**
     * 设置系统消息为已读
     */
    public HttpRequest informationRead(String id, ResponseCallback responseCallback) {
        // The message id is sent under id. informationRead marks system messages, while
        // markReadMessage works by order_id.
        HashMap<String, String> params = getParams();
        params.put("id", id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/information/read", responseCallback).sendPostRequest();
    }


    /**
     * 医生添加诊断信息
     *
     * @param token
     * @param order_id
     * @param diagnosis
     * @param medical
     * @param images    图片资源用逗号地址连接
     */
    public HttpRequest servaDoctorComments(String token, String order_id, String diagnosis, String medical, String images, ResponseCallback<OrderMessage> responseCallback) {
        HashMap<String, String> params = getParams();
        // diagnosis is sent as content, medical as advice, and the comma-joined image addresses as
        // img_hrefs. servaManagerComments builds the same keys for the manager endpoint.
        params.put("order_id", order_id);
        params.put("content", diagnosis);
        params.put("advice", medical);
        params.put("img_hrefs", images);
        return new HttpRequest(params, "http://app.clinicapp.example/api/message/doctor", responseCallback).sendPostRequest();
    }

    /**
     * 经纪人添加诊断信息
     *
     * @param token
     * @param order_id
     * @param diagnosis
     * @param medical
     * @param images    图片地址用逗号连接
     */
    public HttpRequest servaManagerComments(String token, String order_id, String diagnosis, String medical, String images, ResponseCallback<OrderMessage> responseCallback) {
        HashMap<String, String> params = getParams();
        // Same keys and value mapping as servaDoctorComments; only the endpoint path differs.
        params.put("order_id", order_id);
        params.put("content", diagnosis);
        params.put("advice", medical);
        params.put("img_hrefs", images);
        return new HttpRequest(params, "http://app.clinicapp.example/api/message/manager", responseCallback).sendPostRequest();
    }

    /**
     * 拒绝退款
     *
     * @param order_id
     */
    public HttpRequest doctorRejectBackPay(String order_id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // Rejecting and accepting a refund send the identical order_id key to different paths.
        params.put("order_id", order_id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/order/reject-back-pay", responseCallback).sendPostRequest();
    }

    /**
     * 同意退款
     */
    public HttpRequest doctorAcceptBackPay(String order_id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // Mirror of doctorRejectBackPay; the path alone selects acceptance.
        params.put("order_id", order_id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/order/accept-back-pay", responseCallback).sendPostRequest();
    }

    /**
     * 二维码解析
     *
     * @param qr_code
     */
    public HttpRequest qrcodedetailsLogin(String qr_code, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // Posted to a different host than most methods in this class, with the scanned code passed
        // through unchanged.
        params.put("qr_code", qr_code);
        return new HttpRequest(params, "http://i.clinicapp.example/api/qr-login", responseCallback).sendPostRequest();
    }

    /**
     * 医生确认服务完成
     *
     * @param order_id
     */
    public HttpRequest doctorConfirmOrderFinish(String order_id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // confirm-service here, confirm in doctorConfirmOrder and cancel in doctorCancelOrder all
        // send only order_id. Choosing the wrong method changes the order action, not the request
        // shape.
        params.put("order_id", order_id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/order/doctor/confirm-service", responseCallback).sendPostRequest();
    }

    /**
     * 医生确认订单
     */
    public HttpRequest doctorConfirmOrder(String order_id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("order_id", order_id);
        // Confirms the order itself, as distinct from confirming that the service is finished.
        return new HttpRequest(params, "http://app.clinicapp.example/api/order/doctor/confirm", responseCallback).sendPostRequest();
    }

    /**
     * 医生取消订单
     *
     * @param order_id
     */
    public HttpRequest doctorCancelOrder(String order_id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // Posts to the shared order cancel path, not a doctor-specific one.
        params.put("order_id", order_id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/order/cancel", responseCallback).sendPostRequest();
    }

    /**
     * 获取银行列表
     */
    public HttpRequest getBankCardList(ResponseCallback<List<BankCardBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // Token-only request that returns the user's saved bank cards.
        return new HttpRequest(params, "http://app.clinicapp.example/api/account/list-bankcard", responseCallback).sendPostRequest();
    }


    /**
     * 删除邀请
     */
    public HttpRequest deleteInvite(int invite_id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // Deleting and resending (reInvite) use the same invite_id key against different clinic
        // doctor paths.
        params.put("invite_id", invite_id + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/doctor/delete-invite", responseCallback).sendPostRequest();
    }

    /**
     * 重新发送邀请
     */
    public HttpRequest reInvite(int invite_id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // Same key as deleteInvite; the repeat-invite path makes the server send the invitation
        // again.
        params.put("invite_id", invite_id + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/doctor/repeat-invite", responseCallback).sendPostRequest();
    }

    /**
     * doctor_service_id	int	是	ID:医生服务ID
     * realname	string	是	姓名
     * mobile	string	是	手机号码
     *
     * @param responseCallback
     * @return
     */
    public HttpRequest addPartners(String doctor_service_id, String realname, String mobile, ResponseCallback<PartnerBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // All three values are strings passed through as given. The response is parsed into the
        // created PartnerBean.
        params.put("doctor_service_id", doctor_service_id);
        params.put("realname", realname);
        params.put("mobile", mobile);
        return new HttpRequest(params, "http://app.clinicapp.example/api/dividend/invite", responseCallback).sendPostRequest();
    }

    /**
     * 获取医生服务的分成合作医生列表
     */
    public HttpRequest getDividendList(String doctor_service_id, ResponseCallback<List<PartnerBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // The doctor service id picks whose dividend partners are listed.
        params.put("doctor_service_id", doctor_service_id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/dividend/list", responseCallback).sendPostRequest();
    }

    /**
     * dividend_id	int	是	ID:分成ID
     *
     * @param dividend_id
     * @param responseCallback
     * @return
     */
    public HttpRequest deletePartners(String dividend_id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // Only the dividend id is sent besides the token.
        params.put("dividend_id", dividend_id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/dividend/delete", responseCallback).sendPostRequest();
    }

    /**
     * 修改合作医生分成比例
     * user_ids	string	是	医生ID:多个用逗号分隔
     * percents	string	是	分成比例:多个用逗号分隔
     *
     * @return
     */
    public HttpRequest editPartnersproportion(String doctor_service_id, String user_ids, String percent, ResponseCallback<List<PartnerBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("doctor_service_id", doctor_service_id);
        // user_ids and the percentages are each sent as a single comma-separated string, as the
        // javadoc describes. The Java parameter percent goes under the key percents.
        params.put("user_ids", user_ids);
        params.put("percents", percent);
        return new HttpRequest(params, "http://app.clinicapp.example/api/dividend/edit", responseCallback).sendPostRequest();
    }

    /**
     * 登录
     *
     * @param type             type=2    医生端
     *                         其他      经纪人端
     * @param username         用户名
     * @param grant_type       password
     * @param responseCallback
     * @return
     */
    public HttpRequest login(int type, String username, String grant_type, String password, ResponseBack<LoginBean> responseCallback) {

        // Starts from getParams, so before login the access_token key is present with an empty
        // value.
        HashMap<String, String> params = getParams();
        params.put("username", username);
        params.put("grant_type", grant_type);
        params.put("password", password);
        // Only type 2 selects the doctor client credentials. Every other value, including 0 and 1,
        // falls through to the manager pair.
        if (type == 2) {
            params.put("client_secret", "DOCTOR_CLIENT_SECRET");
            params.put("client_id", "DOCTOR_CLIENT_ID");
        } else {
            params.put("client_secret", "MANAGER_CLIENT_SECRET");
            params.put("client_id", "MANAGER_CLIENT_ID");
        }

        // The callback type is ResponseBack rather than ResponseCallback; login is the only method
        // here that uses it.
        return new HttpRequest(params, "http://app.clinicapp.example/oauth/auth", responseCallback).sendPostRequest();
    }

    /**
     * 保存时间段
     *
     * @param token
     * @param timeId
     * @param responseCallback
     */
    public HttpRequest saveTimeInfo(String token, String timeId, ResponseCallback responseCallback) {
        HashMap<String, String> params = getParams();
        // Replaces the access_token that getParams put in, so the caller's token wins over the
        // logged-in one.
        params.put("access_token", token);
        params.put("time_id", timeId);
        return new HttpRequest(params, "http://app.clinicapp.example/api/imtime/editimtime", responseCallback).sendPostRequest();
    }

    /**
     * 获取接诊时间段
     *
     * @param responseCallback
     */
    public HttpRequest getTimeInfo(String token, ResponseCallback<GetTimeIdInfoBean> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("access_token", token);
        // One of the few requests sent with sendGetRequest instead of POST. Here, too, the
        // caller's token replaces the logged-in one.
        return new HttpRequest(params, "http://app.clinicapp.example/api/imtime/imtime", responseCallback).sendGetRequest();
    }

    /**
     * realname	String	是	持卡人姓名,字符串
     * bank_code	String	是	银行代码,字符串
     * bank_card	String 	是	银行账号:字符串
     * money	String	是	提现金额
     *
     * @return
     */
    public HttpRequest mention(String realname, String bank_code, String bank_card, String money, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // Card holder, bank code, card number and amount are all strings passed through unchanged.
        // No amount check is made before sending.
        params.put("realname", realname);
        params.put("bank_code", bank_code);
        params.put("bank_card", bank_card);
        params.put("money", money);
        return new HttpRequest(params, "http://app.clinicapp.example/api/account/mention", responseCallback).sendPostRequest();
    }

    /**
     * 获取订单期间的医生列表(下单分派医生)
     *
     * @param clinic_id
     * @param responseCallback
     */
    public HttpRequest getOrderDoctorList(int clinic_id, ResponseCallback<List<DoctorScreeningBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // The clinic id selects which doctors can be assigned to an order.
        params.put("clinic_id", clinic_id + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/order/doctor-list", responseCallback).sendPostRequest();
    }

    /**
     * 上报DeviceId
     *
     * @param device_id
     * @param responseCallback
     */
    public HttpRequest setDeviceId(String device_id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("device_id", device_id);
        // device_type is always sent as "0", whatever device id is reported.
        params.put("device_type", "0");
        return new HttpRequest(params, "http://app.clinicapp.example/api/user/set-device-id", responseCallback).sendPostRequest();
    }

    /**
     * 获取账户收益细分信息
     *
     * @param responseCallback
     */
    public HttpRequest getAccountIncome(String token, ResponseCallback<List<UserRevenueBreakdownBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // Token-only request returning a list of revenue breakdown entries.
        return new HttpRequest(params, "http://app.clinicapp.example/api/account/income", responseCallback).sendPostRequest();
    }

    /**
     * 获取账户收益细分信息
     *
     * @param responseCallback
     */
    public HttpRequest getDocAccountIncome(String token, int resource, int page_index, int page_size, ResponseCallback<UserWaiRevenueBreakDownBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // The resource filter and the paging values are ints, always sent as text.
        params.put("resource", resource + "");
        params.put("page_index", page_index + "");
        params.put("page_size", page_size + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/income/docincomes", responseCallback).sendPostRequest();
    }

    /**
     * 获取合作项目列表
     */
    public HttpRequest getPartnersServiceList(String token, ResponseCallback<List<CooperativeBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // Token-only request for the cooperative project list.
        return new HttpRequest(params, "http://app.clinicapp.example/api/cooperative/list", responseCallback).sendPostRequest();
    }

    /**
     * 获取礼品列表
     */
    public HttpRequest getGiftList(ResponseCallback<List<GiftBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // Token-only request for the gift list; details come from getGiftInfo by id and type.
        return new HttpRequest(params, "http://app.clinicapp.example/api/gift/list", responseCallback).sendPostRequest();
    }

    /**
     * page_index	int	是	分页参数：页码
     * page_size	int	是	分页参数：记录数
     * name	string	否    医生名称，模糊查询.可空
     */
    public HttpRequest getVermicelliList(String name, int page_index, int page_size, ResponseCallback<VermicelliPagingJsonBean<List<VermicelliBean>>> responseCallback) {
        HashMap<String, String> params = getParams();
        // The javadoc allows name to be empty. A null name is stored as a null map value rather
        // than omitted.
        params.put("name", name);
        params.put("page_index", page_index + "");
        params.put("page_size", page_size + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/attention/doctor/list", responseCallback).sendPostRequest();
    }

    /**
     * 转诊获取医生列表
     */
    public HttpRequest getReferralDoctorList(String name, ResponseCallback<List<ReferralDoctorBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // The name filter is passed as given, like getVermicelliList.
        params.put("name", name);
        return new HttpRequest(params, "http://app.clinicapp.example/api/referral/doctor", responseCallback).sendPostRequest();
    }

    /**
     * 获取系统消息(所有系统消息)
     * page_index	int	否    分页参数：页码  默认1
     * page_size	int	否    分页参数：记录数默认20
     * type	int	否    类型：0系统通知，1通知订单，2最新活动，3新服务推出，4医院通知，5充值提现默认系统通知
     */
    public HttpRequest getInformationList(int page_index, int page_size, String type, ResponseCallback<VermicelliPagingJsonBean<List<MessagerecordBean>>> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("page_index", page_index + "");
        params.put("page_size", page_size + "");
        // type is taken as a String here while the paging values are ints. The javadoc lists
        // numeric types from 0 to 5.
        params.put("type", type);
        return new HttpRequest(params, "http://app.clinicapp.example/api/information/list", responseCallback).sendPostRequest();
    }

    /**
     * 获取项目列表
     */
    public HttpRequest getProjectList(ResponseCallback<List<Project>> responseCallback) {
        HashMap<String, String> params = getParams();
        // Token-only request for the project list. Project ids from it are what updateClinic joins
        // with commas.
        return new HttpRequest(params, "http://app.clinicapp.example/api/project/list", responseCallback).sendPostRequest();
    }

    /**
     * 退出登录
     */
    public HttpRequest userLogOut(String token, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // Sends only the token from getParams. The caller's token argument plays no part in the
        // request.
        return new HttpRequest(params, "http://app.clinicapp.example/api/user/logout", responseCallback).sendPostRequest();
    }

    /**
     * 诊所获取订单详情参数
     */
    public HttpRequest getOrderDetail(String access_token, String order_id, ResponseCallback<AppointmentBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // The order id is sent with the logged-in token; the result is parsed into an
        // AppointmentBean.
        params.put("order_id", order_id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/order/details", responseCallback).sendPostRequest();
    }

    /**
     * 获取用户信息.
     */
    public HttpRequest judgeUser(ResponseCallback<JudgeBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // Token-only request whose result is a JudgeBean.
        return new HttpRequest(params, "http://app.clinicapp.example/api/user/judge", responseCallback).sendPostRequest();
    }

    /**
     * 创建医生
     */
    public HttpRequest createDoctor(String access_token, String realname, ResponseCallback<DoctorBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // createDoctor and createClinic both send realname under the same key; only the endpoint
        // path differs.
        params.put("realname", realname);
        return new HttpRequest(params, "http://app.clinicapp.example/api/doctor/create", responseCallback).sendPostRequest();
    }

    /**
     * 创建诊所
     */
    public HttpRequest createClinic(String access_token, String realname, ResponseCallback<ClinicBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // Same shape as createDoctor, but the response is parsed into a ClinicBean.
        params.put("realname", realname);
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/create", responseCallback).sendPostRequest();
    }

    /**
     * 获取诊所列表.
     */
    public HttpRequest getClinicList(ResponseCallback<List<ClinicListBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // Token-only request for the manager's clinic list.
        return new HttpRequest(params, "http://app.clinicapp.example/api/manager/clinic-list", responseCallback).sendPostRequest();
    }

    /**
     * 经纪人列表
     */
    public HttpRequest getManagerList(HashMap<String, String> params, ResponseCallback<List<ManagerBean>> responseCallback) {
        // The caller supplies the whole map, token included.
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/admin-list", responseCallback).sendPostRequest();
    }

    /**
     * 添加管理员
     */
    public HttpRequest addManager(String clinic_id, String name, String mobile, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // clinic_id, name and mobile are passed through as strings.
        params.put("clinic_id", clinic_id);
        params.put("name", name);
        params.put("mobile", mobile);
        return new HttpRequest(params, "http://app.clinicapp.example/api/manager/add", responseCallback).sendPostRequest();
    }

    /**
     * 删除管理员
     *
     * @param clinic_id
     * @param manager_id
     * @param responseCallback
     * @return
     */
    public HttpRequest deleteManager(String clinic_id, String manager_id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // Both ids are strings, so a null is stored as a null map value.
        params.put("clinic_id", clinic_id);
        params.put("manager_id", manager_id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/manager/delete", responseCallback).sendPostRequest();
    }

    /**
     * 发送邀请
     */
    public HttpRequest getInviteAdmin(String clinic_id, String name, String mobile, ResponseCallback<InviteLinkBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // Same keys as addManager but a different endpoint, and the response is parsed into an
        // InviteLinkBean.
        params.put("clinic_id", clinic_id);
        params.put("name", name);
        params.put("mobile", mobile);
        return new HttpRequest(params, "http://app.clinicapp.example/api/manager/invite-admin", responseCallback).sendPostRequest();
    }

    /**
     * 获取医院列表
     */
    public HttpRequest getHospitals(String name, ResponseCallback<List<HospitalBean>> responseCallback) {
        // Uses a fresh map without getParams, so the hospital search sends no access token at all.
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        return new HttpRequest(params, "http://app.clinicapp.example/api/hospital/search", responseCallback).sendPostRequest();
    }

    /**
     * 转诊详情
     */
    public HttpRequest getReferralDetails(String id, ResponseCallback<ReferralOrderDetailsBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // The id argument is sent under the key order_id.
        params.put("order_id", id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/referral/details", responseCallback).sendPostRequest();
    }

    /**
     * 转诊历史
     */

    public HttpRequest getReferralHistory(String clinic_id, String doctor_id, String service_id, ResponseCallback<List<ReferralHistoryBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // History and income (getReferralIncomeDetails) send the same three filter keys; only the
        // path and the result type differ.
        params.put("clinic_id", clinic_id);
        params.put("doctor_id", doctor_id);
        params.put("service_id", service_id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/referral/history", responseCallback).sendPostRequest();
    }

    /**
     * 转诊收入详情
     */
    public HttpRequest getReferralIncomeDetails(String clinic_id, String doctor_id, String service_id, ResponseCallback<List<ReferralIncomeBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // Same filters as getReferralHistory; the result is a list of ReferralIncomeBean.
        params.put("clinic_id", clinic_id);
        params.put("doctor_id", doctor_id);
        params.put("service_id", service_id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/referral/income", responseCallback).sendPostRequest();
    }

    /**
     * 创建转诊
     */
    public HttpRequest getCreateReferral(String doctor_service_id, String member_id, String target_doctor_id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // The service, the member and the target doctor ids are all strings passed through
        // unchanged.
        params.put("doctor_service_id", doctor_service_id);
        params.put("member_id", member_id);
        params.put("target_doctor_id", target_doctor_id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/referral/create", responseCallback).sendPostRequest();
    }


    /**
     * Posts just the order id with the logged-in token. The graphic start path alone selects the
     * action.
     */
    public HttpRequest setGraphicStart(String order_id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("order_id", order_id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/graphic/start", responseCallback).sendPostRequest();
    }

    /**
     * 获取好友邀请列表
     */
    public HttpRequest getFriendInviteList(ResponseCallback<List<FriendInvitationBean>> responseCallback) {
        // Token-only request; getFriendPendInviteList is the same call against the pend-invite
        // path.
        HashMap<String, String> params = getParams();
        return new HttpRequest(params, "http://app.clinicapp.example/api/friend/invite", responseCallback).sendPostRequest();
    }

    /**
     * 扫码二维码加朋友
     */
    public HttpRequest getFriendQrcodeAdd(String href, ResponseCallback<MemberBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // The scanned href is passed unchanged, and the matched member comes back as a MemberBean.
        params.put("href", href);
        return new HttpRequest(params, "http://app.clinicapp.example/api/friend/qrcode-add", responseCallback).sendPostRequest();
    }

    /**
     * 查看与自己有服务联系的手机用户.
     */
    public HttpRequest getServiceMobileCommunication(String name, String mobile, ResponseCallback<List<ServiceMobileCommunicationBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // Both name and mobile are sent, even when one of them is null.
        params.put("name", name);
        params.put("mobile", mobile);
        return new HttpRequest(params, "http://app.clinicapp.example/api/friend/match", responseCallback).sendPostRequest();
    }

    /**
     * 批准医生请求加为联系人
     */
    public HttpRequest AgreeFriend(String id, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // The id argument is sent under the key invite_id.
        params.put("invite_id", id);
        return new HttpRequest(params, "http://app.clinicapp.example/api/friend/agree", responseCallback).sendPostRequest();
    }

    /***
     * 主动添加朋友
     */
    public HttpRequest AddFriend(String mobile, String remark, ResponseCallback<Object> responseCallback) {
        HashMap<String, String> params = getParams();
        // Sends the mobile number with a free-text remark. FriendSearch looks up the same mobile
        // key first.
        params.put("mobile", mobile);
        params.put("remark", remark);
        return new HttpRequest(params, "http://app.clinicapp.example/api/friend/add", responseCallback).sendPostRequest();
    }

    /***
     * 查看要添加为朋友的医生信息
     */
    public HttpRequest FriendSearch(String mobile, ResponseCallback<MemberBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // Looks up a member by mobile number alone.
        params.put("mobile", mobile);
        return new HttpRequest(params, "http://app.clinicapp.example/api/friend/search", responseCallback).sendPostRequest();
    }

    /**
     * 查看医生信息从环信ID
     */
    public HttpRequest getFriendEasemob(String easemob_username, ResponseCallback<MemberBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // Looks up a member by the messaging user name given.
        params.put("easemob_username", easemob_username);
        return new HttpRequest(params, "http://app.clinicapp.example/api/friend/easemob", responseCallback).sendPostRequest();
    }

    /**
     * 获取文章列表
     */
    public HttpRequest getArticleList(int type_id, String public_time, int num, ResponseCallback<List<ArticleBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("type_id", type_id + "");
        // public_time is already a String, so concatenating "" changes nothing except turning a
        // null into the text "null".
        params.put("public_time", public_time + "");
        params.put("num", num + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/article/list", responseCallback).sendPostRequest();
    }

    /**
     * 消息提示
     */
    public HttpRequest getSystemMsgList(String type, ResponseCallback<SystemMsgBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // The type string picks which message count the server returns as a SystemMsgBean.
        params.put("type", type);
        return new HttpRequest(params, "http://app.clinicapp.example/api/information/count", responseCallback).sendPostRequest();
    }

    /**
     * 资讯频道列表
     */
    public HttpRequest getChannellsit(ResponseCallback<List<InformationChannelBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        // Token-only request for the information channel list.
        return new HttpRequest(params, "http://app.clinicapp.example/api/channel/list", responseCallback).sendPostRequest();
    }

    /**
     * Lists article types for the given type. The caller's token replaces the one getParams added.
     */
    public HttpRequest getChannellsit2(String token, String type, ResponseCallback<List<ArticleTypeBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("access_token", token);
        params.put("type", type);
        return new HttpRequest(params, "http://app.clinicapp.example/api/article/type-list", responseCallback).sendPostRequest();
    }

    /**
     * Same shape as getFriendInviteList, but on the pend-invite path.
     */
    public HttpRequest getFriendPendInviteList(ResponseCallback<List<FriendInvitationBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        return new HttpRequest(params, "http://app.clinicapp.example/api/friend/pend-invite", responseCallback).sendPostRequest();
    }


    /**
     * 邀请信息
     */
    public HttpRequest getMeetingInfo(String request_token, ResponseCallback<MeetingBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // The meeting calls (status, agree, reject, end) all go to a second host and identify the
        // meeting only by request_token.
        params.put("request_token", request_token);
        return new HttpRequest(params, "http://i.clinicapp.example/clinicapp/meeting/meeting-status", responseCallback).sendPostRequest();
    }

    /**
     * 同意
     */
    public HttpRequest agreeMeeting(String request_token, ResponseCallback responseCallback) {
        HashMap<String, String> params = getParams();
        // Raw callback type, so the response carries no declared bean type.
        params.put("request_token", request_token);
        return new HttpRequest(params, "http://i.clinicapp.example/clinicapp/meeting/agree", responseCallback).sendPostRequest();
    }

    /**
     * 拒绝
     */
    public HttpRequest rejectMeeting(String request_token, ResponseCallback responseCallback) {
        HashMap<String, String> params = getParams();
        // Same key as agreeMeeting; the path alone makes this a rejection.
        params.put("request_token", request_token);
        return new HttpRequest(params, "http://i.clinicapp.example/clinicapp/meeting/reject", responseCallback).sendPostRequest();
    }

    /**
     * 历史建议
     */
    public HttpRequest getAdviceList(ResponseCallback<List<String>> responseCallback) {
        HashMap<String, String> params = getParams();
        // Token-only request; the result is a plain list of strings.
        return new HttpRequest(params, "http://i.clinicapp.example/clinicapp/advice/list", responseCallback).sendPostRequest();
    }

    /***
     * 添加建议
     */
    public HttpRequest addAdvice(String content, String medicines, String numbers, String company, String request_token, ResponseCallback responseCallback) {
        // company is sent under the plural key companys. Content, medicines and numbers are passed
        // through as given.
        HashMap<String, String> params = getParams();
        params.put("content", content);
        params.put("medicines", medicines);
        params.put("numbers", numbers);
        params.put("companys", company);
        params.put("request_token", request_token);
        return new HttpRequest(params, "http://i.clinicapp.example/clinicapp/advice/add", responseCallback).sendPostRequest();
    }


    /***
     * 添加建议
     */
    public HttpRequest addAdviceForAudio(String content, String medicines, String numbers, String company, String voice_id, ResponseCallback responseCallback) {
        // Same fields as addAdvice, except that voice_id takes the place of request_token and the
        // request goes to the add-voice path.
        HashMap<String, String> params = getParams();
        params.put("content", content);
        params.put("medicines", medicines);
        params.put("numbers", numbers);
        params.put("companys", company);
        params.put("voice_id", voice_id);
        return new HttpRequest(params, "http://i.clinicapp.example/clinicapp/advice/add-voice", responseCallback).sendPostRequest();
    }

    /***
     * 药品分类
     */
    public HttpRequest getMedicineType(String tenant_id, ResponseCallback<MedicineMergeBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // Only the tenant id is added; the result is parsed into a MedicineMergeBean.
        params.put("tenant_id", tenant_id);
        return new HttpRequest(params, "http://i.clinicapp.example/clinicapp/medicine/type", responseCallback).sendPostRequest();
    }

    /**
     * 结束
     */
    public HttpRequest endMeeting(String request_token, ResponseCallback responseCallback) {
        HashMap<String, String> params = getParams();
        // Ends the meeting identified by request_token, on the same host as the other meeting
        // calls.
        params.put("request_token", request_token);
        return new HttpRequest(params, "http://i.clinicapp.example/clinicapp/meeting/end", responseCallback).sendPostRequest();
    }

    /**
     * 结束
     */
    public HttpRequest endAudio(String token, String voice_id, int voice_type, ResponseCallback responseCallback) {
        HashMap<String, String> params = getParams();
        // The caller's token replaces the one from getParams.
        params.put("access_token", token);
        // voice_id is already a String, so appending "" only turns a null into "null". voice_type
        // is an int converted to text.
        params.put("voice_id", voice_id + "");
        params.put("voice_type", voice_type + "");
        return new HttpRequest(params, "http://i.clinicapp.example/api/request/end-voice", responseCallback).sendPostRequest();
    }


    /**
     * Token-only request for the available clinic types.
     */
    public HttpRequest getClinicTypes(ResponseCallback<List<ClinicTypeBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/type-list", responseCallback).sendPostRequest();
    }

    /**
     * Sends both the chosen type's id and its name along with the clinic id.
     */
    public HttpRequest setClinicType(int clinic_id, int type_id, String type_name, ResponseCallback<ClinicBean> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("clinic_id", clinic_id + "");
        params.put("type_id", type_id + "");
        params.put("type_name", type_name);
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/edit-type", responseCallback).sendPostRequest();
    }

    /**
     * projects is sent as one string under the plural key projects, unlike the project key used by
     * updateClinic.
     */
    public HttpRequest setClinicProjects(int clinic_id, String projects, ResponseCallback<List<Project>> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("clinic_id", clinic_id + "");
        params.put("projects", projects);
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/edit-project", responseCallback).sendPostRequest();
    }

    /**
     * Clinic-level counterpart of getDoctorServiceList, keyed only by clinic_id.
     */
    public HttpRequest getClinicServiceList(int clinic_id, ResponseCallback<List<ServiceBean>> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("clinic_id", clinic_id + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/service/list", responseCallback).sendPostRequest();
    }

    /**
     * Clinic-level counterpart of addDoctorService, without a doctor id.
     */
    public HttpRequest addClinicService(int clinicId, int serviceId, ResponseCallback<ServiceBean> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("clinic_id", clinicId + "");
        params.put("service_id", serviceId + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/service/create", responseCallback).sendPostRequest();
    }

    /**
     * Same pattern as updateDoctorService. The map comes from the bean, and the caller's token is
     * the only one sent.
     */
    public HttpRequest updateClinicService(ServiceBean serviceBean, String token, ResponseCallback<ServiceBean> responseCallback) {
        HashMap<String, String> params = JsonBeanUtil.toMap(serviceBean);
        params.put("access_token", token);
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/service/edit", responseCallback).sendPostRequest();
    }

    /**
     * The service record id is sent under the key id.
     */
    public HttpRequest getClinicServiceDetail(int id, ResponseCallback<ServiceBean> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("id", id + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/service/details", responseCallback).sendPostRequest();
    }

    /**
     * Same id key as getClinicServiceDetail, posted to the delete path with a raw callback.
     */
    public HttpRequest deleteClinicService(int id, ResponseCallback responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("id", id + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/clinic/service/delete", responseCallback).sendPostRequest();
    }

    /**
     * 心跳接口
     */
    public HttpRequest doHeat(ResponseCallback responseCallback) {
        // Heartbeat that sends only the token. markerOnLine posts to the same path and adds type
        // "1".
        HashMap<String, String> params = getParams();
        return new HttpRequest(params, "http://app.clinicapp.example/api/heart/add", responseCallback).sendPostRequest();
    }

    /**
     * 标记在线
     */
    public HttpRequest markerOnLine(ResponseCallback responseCallback) {
        HashMap<String, String> params = getParams();
        // This fixed type value is the only difference from doHeat.
        params.put("type", "1");
        return new HttpRequest(params, "http://app.clinicapp.example/api/heart/add", responseCallback).sendPostRequest();
    }

    /**
     * Uses ResponseCallback163 instead of ResponseCallback and is sent with sendGetRequest.
     */
    public HttpRequest getVideoNotice(ResponseCallback163<MeetingBean> responseCallback) {
        HashMap<String, String> params = getParams();
        return new HttpRequest(params, "http://app.clinicapp.example/api/clientrequest/notice", responseCallback).sendGetRequest();
    }

    /**
     * The caller's token replaces the logged-in one. voice_id and call_id are passed through as
     * given.
     */
    public HttpRequest getAudioInfo(String token, String voice_id, String call_id, ResponseCallback<AudioBean> responseCallback) {
        HashMap<String, String> params = getParams();
        params.put("access_token", token);
        params.put("voice_id", voice_id);
        params.put("call_id", call_id);
        return new HttpRequest(params, "http://i.clinicapp.example/api/request/talk-response", responseCallback).sendPostRequest();
    }


    /**
     * 经纪人统计的医生列表
     *
     * @param server_type      类型：0图文，1会诊，2电话，3视频
     * @param page_index       分页参数：页码
     * @param page_size        分页参数：记录数
     * @param start_time       时间戳：排除开始时间之前的记录
     * @param responseCallback
     * @return
     */
    public HttpRequest getDocChooseList(int server_type, int page_index, int page_size, String start_time,
                                        ResponseCallback<VermicelliPagingJsonBean<List<MyincomeBean>>> responseCallback) {
        HashMap<String, String> params = getParams();
        // server_type takes the values listed in the javadoc, from 0 to 3, and is sent as text.
        params.put("server_type", server_type + "");
        params.put("page_index", page_index + "");
        params.put("page_size", page_size + "");
        // start_time is already a String, so appending "" only turns a null into the text "null".
        params.put("start_time", start_time + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/income/doclist", responseCallback).sendPostRequest();
    }

    /***
     * 执业第三方获取医生列表
     * clinic_id             诊所 ID
     * user_type             0经纪人，1医生
     * */
    public HttpRequest getDoNameandIncome(int clinic_id, int user_type, ResponseCallback<DoctorAllIncomeBeam> responseCallback) {
        // Sent with sendGetRequest, so these parameters presumably travel in the query rather than
        // in a form body.
        HashMap<String, String> params = getParams();
        params.put("clinic_id", clinic_id + "");
        params.put("user_type", user_type + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/income/doctor", responseCallback).sendGetRequest();
    }

    /***
     * 查看个人收入
     * user_type             0经纪人，1医生
     * */
    public HttpRequest getDoNameandIncome2(int user_type, ResponseCallback<DoctorAllIncomeBeam> responseCallback) {
        // Same endpoint and GET method as getDoNameandIncome, but without clinic_id.
        HashMap<String, String> params = getParams();
        params.put("user_type", user_type + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/income/doctor", responseCallback).sendGetRequest();
    }

    /***
     * 医生收入根据经纪人 Id
     * clinic_id        诊所 ID
     * server_type      类型：0图文，1会诊
     * page_index       分页参数：页码
     * page_size        分页参数：记录数
     * start_time       时间戳：排除开始时间之前的记录
     * */
    public HttpRequest getbrokerIncome(int user_id, int clinic_id, int server_type, int page_index, int page_size, String start_time, ResponseCallback<VermicelliPagingJsonBean<List<GetBrokerIncomeBean>>> responseCallback) {
        HashMap<String, String> params = getParams();
        // The broker's user id and clinic id select whose income records are paged.
        params.put("user_id", user_id + "");
        params.put("clinic_id", clinic_id + "");
        params.put("server_type", server_type + "");
        params.put("server_type", server_type + "");
        params.put("page_index", page_index + "");
        params.put("page_size", page_size + "");
        params.put("start_time", start_time + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/income/index", responseCallback).sendPostRequest();
    }

    /***
     * 收入详情
     * order_id    订单 ID
     * type 0订单，1优惠卷，2转诊，3礼品，4邀请，5入驻
     * */
    public HttpRequest getIncomeDetail(String order_id, int type, ResponseCallback<MyIncomeDetailBean> responseCallback) {
        HashMap<String, String> params = getParams();
        // order_id is a string, and type is an int whose values the javadoc lists from 0 to 5.
        params.put("order_id", order_id);
        params.put("type", type + "");
        return new HttpRequest(params, "http://app.clinicapp.example/api/income/detail", responseCallback).sendPostRequest();
    }


    /**
     * Prepends the main host to a path, so buildURL("/api/x") yields that host followed by
     * "/api/x". No slash is inserted, so the path must start with one. A StringBuilder is returned
     * so callers can keep appending before calling toString.
     */
    public static StringBuilder buildURL(String apiMethordUrl) {
        return new StringBuilder("http://app.clinicapp.example").append(apiMethordUrl);
    }

    /**
     * General form of every method above: any url and map, sent by POST. Nothing is added to
     * params, so callers must include the token themselves.
     */
    public <T> HttpRequest doPost(String url, HashMap<String, String> params, ResponseCallback<T> responseCallback) {
        return new HttpRequest(params, url, responseCallback).sendPostRequest();
    }

}
