package com.torsalix.school.custom.contact;

/**
 * Class for holding contact's information
 * 联系人数据类
 */
public class ContactBase implements java.io.Serializable {
    /**
     * All fields start as empty strings, not null.
     */
    public String label = ""; // 标签
    public String value = ""; // 常规值
    public String extra = ""; // 附加信息
}
