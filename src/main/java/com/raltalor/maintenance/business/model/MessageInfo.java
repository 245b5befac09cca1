/*
 * A message from the server, plus a local flag for selection in the delete list.
 */
package com.raltalor.maintenance.business.model;

/**
 * 消息
 */
public class MessageInfo {
    public int     id;
    public String  title;
    public String  content;
    public long    sendTime;  //发送时间(秒)
    public boolean isChecked;   //选中删除
}
