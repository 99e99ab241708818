package com.norlevex.wistomapp.widget.photopicker.internal.entity;

/**
 * Where a camera shot goes: the shared Pictures folder (isPublic) or the app's own, handed to
 * the camera through the FileProvider of the given authority.
 */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
