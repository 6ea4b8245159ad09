/*
 * Plain public-field holder for one face-entry record.
 */
package com.example.arclibrary.bean;

public class EnteringFace {

    public String userId;
    public String userType;
    public String faceInfo;
    public String faceUrl;
    public String sdkType;
}
