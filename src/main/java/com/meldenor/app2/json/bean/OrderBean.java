/*
 * Serializable order record holding id, title, amount, status, creation time, the ordering user, a
 * message count and a list of order items. getStringAmount formats the amount for display, and
 * getTitleByStatus builds a description from the first order item's type and status, taking
 * localized text from Res or fixed Chinese strings. The status constants are the numeric codes
 * those switches compare against, and their meaning depends on which item type is being read.
 */
package com.meldenor.app2.json.bean;

import com.meldenor.app2.R;
import com.meldenor.app2.yjk.utils.Res;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class OrderBean implements Serializable {
    /**
     * Several codes share a value (1, 2, 4, 6, 8 and 18 each have two names), so one switch can
     * list only one of each pair, since Java rejects duplicate case labels.
     */
    public static final int DOCTORREFUSE = 4;
    public static final int USERCANCEL = 10;
    public static final int DOCTORAGREE = 6;
    public static final int DOCTORCANCEL = 6;
    public static final int ENDORDER = 4;//医生完成订单或医生拒单或用户取消订单
    public static final int DOCTORCONFIRM = 8;//医生接单或用户拨打视频
    public static final int VIDEOEND = 8;
    public static final int USERPAY = 12;
    public static final int ORDERFINISH = 22;//系统结算
    public static final int ORDERCLOSE = 24;//管理员关闭 或支付完成系统关闭
    public static final int USERAPPLYBACKPAY = 16;//(退款中)
    public static final int BACKPAYSUCCESS = 18;//退款成功
    public static final int BACKPAYFAIL = 20;//退款失败
    public static final int CANCEL_ORDER = 18;//取消订单(退款成功)
    public static final int NEWORDER = 1;
    public static final int NONPAYMENT = 2;
    public static final int WAITDOCTORCONFIRM = 2;//等待医生确认
    public static final int STAYSERVICE = 3;
    public static final int WAIT_USER_PAY = 1;//等待用户支付
    public static final int DOCTORCONFIRMFINISH = 14;//医生确认服务完成，等待用户确认
    private int user_id;
    private String id;
    private String title;
    private double amount;
    /**
     * Order-level status; getTitleByStatus ignores it and reads the first item's status instead.
     */
    private int status;
    private String created_at;
    /**
     * Only the first element drives getTitleByStatus.
     */
    private List<OrderItemBean> order_item;
    private MemberBean user;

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

    /**
     * The pattern "0.00" always gives two decimals and no grouping, so 12.5 becomes "12.50" and
     * 1234.5 becomes "1234.50"; the decimal symbol follows the default locale.
     */
    public String getStringAmount() {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(amount);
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

    public MemberBean getUser() {
        return user;
    }

    public void setUser(MemberBean user) {
        this.user = user;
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

    // 按首个订单项的类型和状态生成描述文字
    public String getTitleByStatus() {
        // Requires order_item to be non-null and non-empty, because get(0) runs before any check
        // and would otherwise throw.
        String string = "";
        // For type 1, the item status picks a localized resource string. For example, 14 matches
        // DOCTORCONFIRMFINISH, while an unlisted code such as 3 falls to the default and gives "".
        if (getOrder_item().get(0).getType() == 1) {
            switch (getOrder_item().get(0).getStatus()) {
                case WAITDOCTORCONFIRM:
                    string = Res.getInstance().getString(R.string.str_OrderDes_userSubmitOrder);
                    break;
                case DOCTORREFUSE:
                    string = Res.getInstance().getString(R.string.str_OrderDes_docRefuseThisOrder);
                    break;
                case DOCTORCANCEL:
                    string = Res.getInstance().getString(R.string.str_OrderDes_docCancelOrder);
                    break;
                case DOCTORCONFIRM:
                    string = Res.getInstance().getString(R.string.str_OrderDes_docAcceptThisOrder);
                    break;
                case USERCANCEL:
                    string = Res.getInstance().getString(R.string.str_OrderDes_userCancelOrder);
                    break;
                case USERPAY:
                    string = Res.getInstance().getString(R.string.str_OrderDes_userPay);
                    break;
                case USERAPPLYBACKPAY:
                    string = Res.getInstance().getString(R.string.str_OrderDes_userApplyBackPay);
                    break;
                case BACKPAYSUCCESS:
                    string = Res.getInstance().getString(R.string.str_OrderDes_backPaySuccess);
                    break;
                case BACKPAYFAIL:
                    string = Res.getInstance().getString(R.string.str_OrderDes_backPayFail);
                    break;
                case ORDERFINISH:
                    string = Res.getInstance().getString(R.string.str_OrderDes_orderEnd);
                    break;
                case ORDERCLOSE:
                    string = Res.getInstance().getString(R.string.str_OrderDes_orderClose);
                    break;
                case DOCTORCONFIRMFINISH:
                    string = Res.getInstance().getString(R.string.str_OrderDes_docConfirmServiceFinish);
                    break;
                default:
                    string = "";
                    break;
            }

        } else if (getOrder_item().get(0).getType() == 2) {
            // Type 2 yields one fixed resource string whatever the item status.
            string = Res.getInstance().getString(R.string.str_OrderDes_userPays);
        } else if (getOrder_item().get(0).getType() == 3) {
            // Type 3 needs getUser() non-null for the real name; when the item has no doctor, a
            // fixed platform name fills the recipient slot.
            string = "您已将" + getUser().getRealname() + "的转诊申请提交给"
                    + (getOrder_item().get(0).getDoctor() != null ? getOrder_item().get(0).getDoctor().getRealname() : "安心医平台")
                    + "，您可以在此点击查看转诊进程。";
        } else if (getOrder_item().get(0).getType() == 5
                || getOrder_item().get(0).getType() == 6) {
            // Types 5 and 6 read the same codes differently from type 1. Here 6 and 8 both give
            // the completed-order text, and 4, 10 and 12 all give the refund-requested text. Codes
            // not listed, such as 3, leave the string "".
            switch (getOrder_item().get(0).getStatus()) {
                case NEWORDER:
                    string = "您接到一笔新订单，等待用户付款。";
                    break;
                case NONPAYMENT:
                    string = "该订单用户已付款，请您为其提供服务。";
                    break;
                case DOCTORCANCEL:
                    string = "订单已完成，收益将自动打到您的账户，请查收！";
                    break;
                case DOCTORCONFIRM:
                    string = "订单已完成，收益将自动打到您的账户，请查收！";
                    break;
                case ENDORDER:
                    string = "服务未完成，用户申请了退款";
                    break;
                case USERCANCEL:
                    string = "服务未完成，用户申请了退款";
                    break;
                case BACKPAYSUCCESS:
                    string = "订单已取消。";
                    break;
                case USERPAY:
                    string = "服务未完成，用户申请了退款";
                    break;
            }
        }
        // Any item type other than 1, 2, 3, 5 or 6 returns the initial "".
        return string;
    }
}
