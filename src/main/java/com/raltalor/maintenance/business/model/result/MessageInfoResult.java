/*
 * Response that carries the message list along with the shared code and msg.
 */
package com.raltalor.maintenance.business.model.result;

import com.raltalor.maintenance.business.model.MessageInfo;

import java.util.List;

public class MessageInfoResult extends BaseResult {
    public List<MessageInfo> data;
}
