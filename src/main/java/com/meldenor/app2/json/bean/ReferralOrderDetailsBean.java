/*
 * Serializable referral order record with the same fields as an order: id, title, amount, status,
 * creation time, user, items and a message count. getTitleByStatus builds its text only from the
 * first item's type, handling type 3 (referral) and type 2. The constants name referral status
 * codes.
 */
package com.meldenor.app2.json.bean;

import com.meldenor.app2.R;
import com.meldenor.app2.yjk.utils.Res;

import java.io.Serializable;
import java.util.List;

public class ReferralOrderDetailsBean implements Serializable {

    /**
     * PAYCANCEL and AGREEREFERRAL share 6, so a switch can name only one of them.
     */
    public static final int BACKSTAGEREFUSE = 0;             //后台拒绝该转诊单
    public static final int CREATEREFERRALORDER = 2;         //生成转诊订单
    public static final int REFUSEREFERRAL = 4;              //拒绝转诊
    public static final int PAYCANCEL = 6;
    public static final int AGREEREFERRAL = 6;
    public static final int BACKSTAGECONFIRMATION = 8;       //后台接单
    public static final int PAYCONFIRMATION = 12;
    public static final int BACKSTAGECONFIRMATIONDOCKING = 14;        //后台已和对接医院确认

    private String id;
    private String title;
    private double amount;
    private int status;
    private String created_at;
    private MemberBean user;
    private List<OrderItemBean> order_item; //转诊信息
    private int messagecount;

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

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMessagecount() {
        return messagecount;
    }

    public void setMessagecount(int messagecount) {
        this.messagecount = messagecount;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public MemberBean getUser() {
        return user;
    }

    public void setUser(MemberBean user) {
        this.user = user;
    }

    public List<OrderItemBean> getOrder_item() {
        return order_item;
    }

    public void setOrder_item(List<OrderItemBean> order_item) {
        this.order_item = order_item;
    }

    // 按首个订单项的类型生成描述文字
    public String getTitleByStatus() {
        // Requires order_item non-null and non-empty because get(0) is read unchecked; the status
        // is not consulted at all.
        String string = "";

        // Type 3 needs getUser() non-null; when the item has no doctor, a fixed platform name
        // replaces the doctor's real name.
        if (getOrder_item().get(0).getType() == 3) {
                string = "您已将" + getUser().getRealname() + "的转诊申请提交给"
                        + (getOrder_item().get(0).getDoctor() != null ?
                        getOrder_item().get(0).getDoctor().getRealname() : "安心医平台")
                        + "，您可以在此查看转诊进程。";
        } else if (getOrder_item().get(0).getType() == 2) {
            string = Res.getInstance().getString(R.string.str_OrderDes_userPays);
        }
        // Types other than 2 and 3 return "".
        return string;
    }
}
