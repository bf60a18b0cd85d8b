/*
 * Mutable bean holding businesslience, businessLicenseImage, name and date as strings, each read
 * and written through a plain getter and setter with no checks.
 */
package com.dorlebex.msdx.module.mine.apply;

public class OrganizationVerified {

    private String businesslience;
    private String businessLicenseImage;
    private String name;
    /**
     * Kept as text; nothing here parses or validates the date's format.
     */
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusinesslience() {
        return businesslience;
    }

    public void setBusinesslience(String businesslience) {
        this.businesslience = businesslience;
    }

    public String getBusinessLicenseImage() {
        return businessLicenseImage;
    }

    public void setBusinessLicenseImage(String businessLicenseImage) {
        this.businessLicenseImage = businessLicenseImage;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
