/*
 * Mutable bean carrying an organization's URL, name, orginRegisterUrl, description and an integer
 * operatingType, each read and written through a plain getter and setter with no checks. Unset
 * strings stay null and operatingType reads 0 until a setter is called.
 */
package com.dorlebex.msdx.module.mine.apply;

public class OrganizationInfo {

    private String organizationUrl;
    private String organizationName;
    private String orginRegisterUrl;
    private String organizationDesc;
    /**
     * A plain int, so an operating type that was never set cannot be told apart from an explicit
     * 0.
     */
    private int operatingType;

    public String getOrganizationUrl() {
        return organizationUrl;
    }

    public void setOrganizationUrl(String organizationUrl) {
        this.organizationUrl = organizationUrl;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getOrginRegisterUrl() {
        return orginRegisterUrl;
    }

    public void setOrginRegisterUrl(String orginRegisterUrl) {
        this.orginRegisterUrl = orginRegisterUrl;
    }

    public String getOrganizationDesc() {
        return organizationDesc;
    }

    public void setOrganizationDesc(String organizationDesc) {
        this.organizationDesc = organizationDesc;
    }

    public int getOperatingType() {
        return operatingType;
    }

    public void setOperatingType(int operatingType) {
        this.operatingType = operatingType;
    }
}
