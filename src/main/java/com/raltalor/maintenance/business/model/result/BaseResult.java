package com.raltalor.maintenance.business.model.result;

/**
 * 接口返回结果, code 0 为成功
 */
public class BaseResult {
    /**
     * Only 0 means success; check it before reading data in subclasses.
     */
    public int    code;
    public String msg;
}
