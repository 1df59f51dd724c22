// Plain stand-in for the outside library com.umeng.socialize (share SDK), written from this app's calls.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

/**
 * 按描述符取分享服务；同一描述符总是得到同一个服务。
 */
public class UMServiceFactory {
    private static final Map<String, UMSocialService> sServices = new HashMap<>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = sServices.get(descriptor);
        if (service == null) {
            service = new UMSocialService(descriptor);
            sServices.put(descriptor, service);
        }
        return service;
    }
}
