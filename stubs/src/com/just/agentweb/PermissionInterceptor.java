// Stand-in for AgentWeb's PermissionInterceptor: asked before a page is given a permission; true means the app handles it.
package com.just.agentweb;

public interface PermissionInterceptor {

    boolean intercept(String url, String[] permissions, String action);
}
