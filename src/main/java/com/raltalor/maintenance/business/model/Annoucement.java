/*
 * Holds an announcement count, the data part of AnnoucementResults.
 */
package com.raltalor.maintenance.business.model;

/**
 * 公告
 */
public class Annoucement {

    public int num;               /* 公告总数*/
}
