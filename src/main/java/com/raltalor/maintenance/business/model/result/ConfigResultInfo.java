/*
 * Startup response that adds a token, a key and the system configuration to code and msg.
 */
package com.raltalor.maintenance.business.model.result;

import com.raltalor.maintenance.business.model.ConfigInfo;

public class ConfigResultInfo extends BaseResult {
    public String     token;
    public String     key;
    public ConfigInfo data;
}
