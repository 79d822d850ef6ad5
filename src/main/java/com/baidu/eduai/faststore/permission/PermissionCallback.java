/*
 * Single-method callback that takes permission names and returns a boolean.
 */
package com.baidu.eduai.faststore.permission;

public interface PermissionCallback {
    boolean onRequestPermission(String[] permissions);
}
