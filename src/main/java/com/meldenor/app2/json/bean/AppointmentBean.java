/*
 * Carries one appointment order as parsed data, each value behind a getter and setter, plus two
 * groups of int status codes: one running 1 to 4 and one running in even steps from 4 to 24.
 * getStringAmount formats the amount for display. getTitleByStatus chooses a description from the
 * type and status of the first order item and fetches localized text through Res. That call needs
 * a non-empty order_item, and a set user when the first item has type 3.
 */
package com.meldenor.app2.json.bean;

import com.meldenor.app2.R;
import com.meldenor.app2.yjk.utils.Res;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class AppointmentBean implements Serializable{

	
	
	/**预约单ID*/
	private String id;
	/**
	 * getTitleByStatus declares a local variable of the same name, so it never reads or changes
	 * this field.
	 */
	private String title;
	/**金额*/
	private double amount;
	/**状态*/
	private int status;
	/**用户ID*/
	private int user_id;
	/**创建时间*/
	private String created_at;
	/**更新时间*/
	private String upodated_at;
	/**
	 * The three comment objects are independent of each other; one that is never set stays null
	 * and its getter returns null.
	 */
	private CommentBean clinic_comment;
	private CommentBean doctor_comment;
	private CommentBean service_comment;
	/**
	 * A null user makes getTitleByStatus throw NullPointerException for type 3 items.
	 */
	private MemberBean user;
	private List<OrderMessage> common_message;
	private List<OrderMessage> advice_message; 
	/**
	 * In getTitleByStatus a null list throws NullPointerException and an empty one throws
	 * IndexOutOfBoundsException.
	 */
	private List<OrderItemBean> order_item;
	private int read_count;
	
	public  static final int NEWORDER = 1;//新的预约单
	public static final int WAITDOCTORCONFIRM = 2; //等待医生接单
	public static final int STAYSERVICE = 3; //等待上门
	public static final int ENDORDER = 4; //成功结束
	
	
	/**
	 * DOCTORREFUSE has the value 4, the same as ENDORDER, so code comparing a status against 4
	 * matches both names.
	 */
	public static final int DOCTORREFUSE = 4;//我的预约单 ， 医生拒绝
	public static final int DOCTORCANCEL = 6;//我的预约单 ， 医生取消
	public static final int DOCTORCONFIRM = 8;//我的预约单  医生确认接单
	public static final int USERCANCEL = 10;//我的预约单 ， 用户取消
	public static final int USERPAY = 12;//我的预约单  用户付款
	public static final int DOCTORCONFIRMFINISH = 14;//我的预约单  医生完成 等待用户确认付款
	public static final int USERAPPLYBACKPAY = 16;//我的预约单 用户申请退款
	public static final int BACKPAYSUCCESS = 18;//我的预约单 用户退款成功
	public static final int BACKPAYFAIL = 20;//我的预约单 用户退款失败
	public static final int ORDERFINISH = 22;//我的预约单  预约成功
	public static final int ORDERCLOSE = 24;//我的预约单  预约关闭

	

	

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public double getAmount() {
		return amount;
	}
	
	
	/**
	 * Prints exactly two decimals with no grouping: 12.5 gives "12.50", 3.456 gives "3.46" and 0
	 * gives "0.00". The decimal separator follows the default locale.
	 */
	public String getStringAmount(){
		
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(this.amount);
		
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getUpodated_at() {
		return upodated_at;
	}
	public void setUpodated_at(String upodated_at) {
		this.upodated_at = upodated_at;
	}
	
	
	public CommentBean getClinic_comment() {
		return clinic_comment;
	}
	public void setClinic_comment(CommentBean clinic_comment) {
		this.clinic_comment = clinic_comment;
	}
	public CommentBean getDoctor_comment() {
		return doctor_comment;
	}
	public void setDoctor_comment(CommentBean doctor_comment) {
		this.doctor_comment = doctor_comment;
	}
	public CommentBean getService_comment() {
		return service_comment;
	}
	public void setService_comment(CommentBean service_comment) {
		this.service_comment = service_comment;
	}
	public MemberBean getUser() {
		return user;
	}
	public void setUser(MemberBean user) {
		this.user = user;
	}
	public List<OrderMessage> getCommon_message() {
		return common_message;
	}
	public void setCommon_message(List<OrderMessage> common_message) {
		this.common_message = common_message;
	}
	public List<OrderMessage> getAdvice_message() {
		return advice_message;
	}
	public void setAdvice_message(List<OrderMessage> advice_message) {
		this.advice_message = advice_message;
	}
	
	
	public int getMessagecount() {
		return messagecount;
	}
	
	
	public List<OrderItemBean> getOrder_item() {
		return order_item;
	}
	public void setOrder_item(List<OrderItemBean> order_item) {
		this.order_item = order_item;
	}
	public void setMessagecount(int messagecount) {
		this.messagecount = messagecount;
	}
	/**
	 * Declared after its accessors, which Java allows; it is independent of read_count and stays 0
	 * when not set.
	 */
	private int messagecount;
	
	
	
	public int getRead_count() {
		return read_count;
	}
	public void setRead_count(int read_count) {
		this.read_count = read_count;
	}
	public String getTitleByStatus(){
		
		String title = "";
		
		
		// Each branch test fetches the first item again, so that item alone decides the branch.
		// Types other than 1, 2 or 3 fall through and return the empty string.
		if(getOrder_item().get(0).getType() == 1){
			
			
			
			// The switch reads the first item's status, not this bean's status field. An item
			// status of 12 selects the USERPAY text, while 1, 3 or any unlisted code leaves title
			// empty.
			switch(this.order_item.get(0).getStatus()) {
		    
		    case  USERCANCEL: //我的预约单 ， 用户取消
		    	
		    		title = Res.getInstance().getString(R.string.str_OrderDes_userCancelOrder);
		    	
		            break;
		            
		            
		            
		    case  USERAPPLYBACKPAY: //我的预约单 用户申请退款

		    	  title = Res.getInstance().getString(R.string.str_OrderDes_userApplyBackPay);
		    		
		            break;    
		            
		            
		    case  BACKPAYFAIL: //我的预约单 用户退款失败
		    	
		    	  title = Res.getInstance().getString(R.string.str_OrderDes_backPayFail);
		    		
		            break;
		            
		            
		    case  BACKPAYSUCCESS: //我的预约单 用户退款成功

		    	  title = Res.getInstance().getString(R.string.str_OrderDes_backPaySuccess);
		    		
		            break;     
		            
		            
		            
		    case  DOCTORCANCEL: //我的预约单 ， 医生取消

		    	  title = Res.getInstance().getString(R.string.str_OrderDes_docCancelOrder);
		            break; 
		            
		            
		    case  DOCTORREFUSE: //我的预约单 ， 医生拒绝

		    	  title = Res.getInstance().getString(R.string.str_OrderDes_docRefuseThisOrder);
		            break; 
		            
		    case  DOCTORCONFIRM: //我的预约单  医生确认接单

		    	  title = Res.getInstance().getString(R.string.str_OrderDes_docAcceptThisOrder);
		            break; 
		            
		            
		    case  USERPAY: //我的预约单  用户付款

		    	  title = Res.getInstance().getString(R.string.str_OrderDes_userPay);
		    		
		            break; 
		            
		    case  DOCTORCONFIRMFINISH: //我的预约单  医生完成 等待用户确认付款

		    	  title = Res.getInstance().getString(R.string.str_OrderDes_docConfirmServiceFinish);
		    		
		            break; 
		    case  ORDERFINISH: //我的预约单  预约成功

		    	  title = Res.getInstance().getString(R.string.str_OrderDes_orderEnd);
		            break; 
		            
		    case  ORDERCLOSE: //我的预约单  预约关闭

		    	  title = Res.getInstance().getString(R.string.str_OrderDes_orderClose);
		    		
		            break; 
		            
		            
		    // This is the only case taken from the first constant group; its value is 2.
		    case  WAITDOCTORCONFIRM: //新预约单  等待医生接单

		    	  title = Res.getInstance().getString(R.string.str_OrderDes_userSubmitOrder);
		            break;      
			
			
			
		 	
			}
			
		}else if(getOrder_item().get(0).getType() == 2){
			
			// Type 2 gives one fixed text whatever the item's status.
			title = Res.getInstance().getString(R.string.str_OrderDes_userPays);
			
		}else if(getOrder_item().get(0).getType() == 3){
			
			// With user name A and doctor name B this reads 您已将A的转诊申请提交给B，您可以在此查看转诊进程。 When the
			// doctor is null, a fixed platform name takes the place of B.
			title = "您已将"+this.user.getRealname()+"的转诊申请提交给"+
		(this.getOrder_item().get(0).getDoctor()== null? "义大夫平台" : this.getOrder_item().get(0).getDoctor().getRealname())
			+"，您可以在此查看转诊进程。";
			
		}
		
		
		
		return title;
		
		
	}
	
	
	

}
