/*
 * Carries a single serviceNum string, which is null until setServiceNum is called.
 */
package com.lorlaren.decoration.bean;

public class FreeServiceInfo {
    private String serviceNum;

    public String getServiceNum() {
        return serviceNum;
    }

    public void setServiceNum(String serviceNum) {
        this.serviceNum = serviceNum;
    }
}
