package com.dorlebex.msdx.entity;

/**
 * Reply of upgrade. Java on purpose: isInApproval and isCurrentVersion are read both as fields
 * (Kotlin property syntax) and as methods, and only a Java class gives both with int values.
 */
public class VersionBean {

    /**
     * 1 while the version is under review.
     */
    public int isInApproval;
    /**
     * 0 when the client is not the current version.
     */
    public int isCurrentVersion;
    /**
     * Gson fills fields by name, private ones too. A key the reply lacks leaves the field null or
     * 0, and 0 in isCurrentVersion reads as not current.
     */
    private String versionNumber;
    /**
     * 1 means a forced update.
     */
    private int updateTypeCode;
    private String versionUploadUrl;
    private String versionNotes;

    public int isInApproval() {
        return isInApproval;
    }

    public int isCurrentVersion() {
        return isCurrentVersion;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public int getUpdateTypeCode() {
        return updateTypeCode;
    }

    public String getVersionUploadUrl() {
        return versionUploadUrl;
    }

    public String getVersionNotes() {
        return versionNotes;
    }
}
