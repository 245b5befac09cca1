/*
 * Server reply wrapper whose data carries the Annoucement count.
 */
package com.raltalor.maintenance.business.model.result;

import com.raltalor.maintenance.business.model.Annoucement;

public class AnnoucementResults extends BaseResult {


    public Annoucement data;
}
