/*
 * Serializable profile of the logged-in staff member, with nested province and seller records; the
 * seller's extend holds the account balances. Every nested class is also Serializable, so the
 * whole profile can be serialized in one piece, for example into an Intent extra.
 */
package com.raltalor.maintenance.business.model;

import java.io.Serializable;

/**
 * 员工信息
 */
public class StaffInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int                id;             //员工编号
    public String             name;           //姓名
    public String             mobile;         //手机号
    public String             avatar;         //头像
    public Region             province;       //所在省份
    public Seller             seller;         //所属商家

    /**
     * 地区
     */
    public static class Region implements Serializable {
        private static final long serialVersionUID = 1L;
        public int                id;
        public String             name;
    }

    /**
     * 商家, type 1 有账户余额
     */
    public static class Seller implements Serializable {
        private static final long serialVersionUID = 1L;
        public int                type;
        /**
         * Holds the total, withdrawable and frozen balances of the seller account.
         */
        public SellerExtend       extend;
    }

    /**
     * 商家账户
     */
    public static class SellerExtend implements Serializable {
        private static final long serialVersionUID = 1L;
        public double             totalMoney;     //账户余额
        public double             withdrawMoney;  //可提现余额
        public double             frozenMoney;    //冻结余额
    }
}
