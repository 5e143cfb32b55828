package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * Credit status; status 6 means open, code names the provider.
 */
public class DianRongStatusItem {

    public int status;
    public Step step;
    public String status_text;
    public ArrayList<String> tips;
    public String status_tips;//（string, optional): 认证展示文案 ,
    public String code;//（string, optional): 认证方code ,
    public String code_name;//（string, optional): 认证方名称 ,
    public double total_bal;//（decimal, optional): 总额度 ,
    public double available_bal;//（decimal, optional): 可用额度 ,
    public double spending_bal;//（decimal, optional): 待使用额度 ,
    public String inte;//（string, optional): 利率 ,
    public String limit;//（string, optional): 期限 ,
    public String apply_url;

    public boolean isOpen() {
        return status == 6;
    }

    /**
     * True only for the exact code "ximu".
     */
    public boolean isXiMu() {
        return "ximu".equals(code);
    }

    public static class Step {
        public int status;
        public boolean marry_state;
    }
}
